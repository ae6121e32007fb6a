/*
 * Declares a button option built from a name and an action; unlike YACL's, its builder has no
 * available setter, so availability can't be set.
 */
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.gui.YACLScreen;

import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.class_2561;

/** Stand-in for YACL v3's ButtonOption: an option whose "value" is an action run when pressed. */
public interface ButtonOption extends Option<BiConsumer<YACLScreen, ButtonOption>> {
    BiConsumer<YACLScreen, ButtonOption> action();

    /** The label on the button. */
    class_2561 text();

    static Builder createBuilder() {
        return new Builder();
    }

    final class Builder {
        private class_2561 name;
        private class_2561 text = class_2561.method_43470("");
        private OptionDescription description;
        private BiConsumer<YACLScreen, ButtonOption> action;

        private Builder() {}

        public Builder name(class_2561 name) {
            this.name = Objects.requireNonNull(name, "name");
            return this;
        }

        public Builder text(class_2561 text) {
            this.text = Objects.requireNonNull(text, "text");
            return this;
        }

        public Builder description(OptionDescription description) {
            this.description = Objects.requireNonNull(description, "description");
            return this;
        }

        public Builder action(BiConsumer<YACLScreen, ButtonOption> action) {
            this.action = Objects.requireNonNull(action, "action");
            return this;
        }

        public ButtonOption build() {
            if (name == null) {
                throw new IllegalStateException("button has no name");
            }
            if (action == null) {
                throw new IllegalStateException("button " + name.getString() + " has no action");
            }
            return new ButtonOptionImpl(name, text, description, action);
        }
    }
}
