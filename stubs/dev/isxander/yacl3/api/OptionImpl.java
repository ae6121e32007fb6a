/*
 * Holds the bound getter and setter plus a pending value; unlike YACL's, it keeps no default,
 * availability or change listeners, so requestSet only stores.
 */
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.controller.Controller;
import dev.isxander.yacl3.api.controller.ControllerBuilder;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_2561;

/** Stand-in for YACL v3's option implementation: holds the binding and the pending value. */
final class OptionImpl<T> implements Option<T> {
    private final class_2561 name;
    private final OptionDescription description;
    private final Supplier<T> getter;
    private final Consumer<T> setter;
    private final Controller<T> controller;
    private T pendingValue;

    OptionImpl(class_2561 name, OptionDescription description, Supplier<T> getter,
               Consumer<T> setter, Function<Option<T>, ControllerBuilder<T>> controller) {
        this.name = name;
        this.description = description;
        this.getter = getter;
        this.setter = setter;
        this.pendingValue = getter.get();
        this.controller = controller.apply(this).build();
    }

    @Override
    public class_2561 name() { return name; }

    @Override
    public OptionDescription description() { return description; }

    @Override
    public Controller<T> controller() { return controller; }

    @Override
    public T pendingValue() { return pendingValue; }

    @Override
    public void requestSet(T value) { pendingValue = Objects.requireNonNull(value, "value"); }

    @Override
    public boolean changed() { return !Objects.equals(getter.get(), pendingValue); }

    @Override
    public boolean applyValue() {
        if (!changed()) {
            return false;
        }
        setter.accept(pendingValue);
        return true;
    }

    @Override
    public void forgetPendingValue() { pendingValue = getter.get(); }
}
