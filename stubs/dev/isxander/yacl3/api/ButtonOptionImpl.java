/*
 * A button option that is never changed and applies nothing; where YACL uses an ActionController,
 * this one only formats the label and refuses a typed value.
 */
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.controller.Controller;
import dev.isxander.yacl3.gui.YACLScreen;

import java.util.function.BiConsumer;

import net.minecraft.class_2561;

/** Stand-in for YACL v3's button option implementation: never changed, nothing to apply. */
final class ButtonOptionImpl implements ButtonOption {
    private final class_2561 name;
    private final class_2561 text;
    private final OptionDescription description;
    private final BiConsumer<YACLScreen, ButtonOption> action;
    private final Controller<BiConsumer<YACLScreen, ButtonOption>> controller;

    ButtonOptionImpl(class_2561 name, class_2561 text, OptionDescription description,
                     BiConsumer<YACLScreen, ButtonOption> action) {
        this.name = name;
        this.text = text;
        this.description = description;
        this.action = action;
        this.controller = new Controller<>() {
            @Override
            public BiConsumer<YACLScreen, ButtonOption> parse(String input) {
                throw new IllegalArgumentException("a button has no value to set; press it");
            }

            @Override
            public String format(BiConsumer<YACLScreen, ButtonOption> value) { return text.getString(); }
        };
    }

    @Override
    public class_2561 name() { return name; }

    @Override
    public class_2561 text() { return text; }

    @Override
    public OptionDescription description() { return description; }

    @Override
    public BiConsumer<YACLScreen, ButtonOption> action() { return action; }

    @Override
    public Controller<BiConsumer<YACLScreen, ButtonOption>> controller() { return controller; }

    @Override
    public BiConsumer<YACLScreen, ButtonOption> pendingValue() { return action; }

    @Override
    public void requestSet(BiConsumer<YACLScreen, ButtonOption> value) {
        throw new UnsupportedOperationException("a button has no value to set");
    }

    @Override
    public boolean changed() { return false; }

    @Override
    public boolean applyValue() { return false; }

    @Override
    public void forgetPendingValue() {}
}
