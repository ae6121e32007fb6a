package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.controller.Controller;
import dev.isxander.yacl3.api.controller.ControllerBuilder;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_2561;

/** Stand-in for YACL v3's Option: a bound value; the screen edits a pending value, Save runs the setter. */
public interface Option<T> {
    class_2561 name();

    OptionDescription description();

    Controller<T> controller();

    T pendingValue();

    void requestSet(T value);

    /** True while the pending value differs from the getter's value. */
    boolean changed();

    /** Runs the setter with the pending value if it changed; true if it did. */
    boolean applyValue();

    /** Sets the pending value back to the getter's value. */
    void forgetPendingValue();

    static <T> Builder<T> createBuilder() {
        return new Builder<>();
    }

    final class Builder<T> {
        private class_2561 name;
        private OptionDescription description;
        private Supplier<T> getter;
        private Consumer<T> setter;
        private Function<Option<T>, ControllerBuilder<T>> controller;

        private Builder() {}

        public Builder<T> name(class_2561 name) {
            this.name = Objects.requireNonNull(name, "name");
            return this;
        }

        public Builder<T> description(OptionDescription description) {
            this.description = Objects.requireNonNull(description, "description");
            return this;
        }

        public Builder<T> binding(T def, Supplier<T> getter, Consumer<T> setter) {
            Objects.requireNonNull(def, "def");
            this.getter = Objects.requireNonNull(getter, "getter");
            this.setter = Objects.requireNonNull(setter, "setter");
            return this;
        }

        public Builder<T> controller(Function<Option<T>, ControllerBuilder<T>> controller) {
            this.controller = Objects.requireNonNull(controller, "controller");
            return this;
        }

        public Option<T> build() {
            if (name == null) {
                throw new IllegalStateException("option has no name");
            }
            if (getter == null) {
                throw new IllegalStateException("option " + name.getString() + " has no binding");
            }
            if (controller == null) {
                throw new IllegalStateException("option " + name.getString() + " has no controller");
            }
            return new OptionImpl<>(name, description, getter, setter, controller);
        }
    }
}
