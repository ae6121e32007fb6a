package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

/** Stand-in for YACL v3's StringControllerBuilder: a text field that takes any text. */
public final class StringControllerBuilder implements ControllerBuilder<String> {
    private StringControllerBuilder() {}

    public static StringControllerBuilder create(Option<String> option) {
        return new StringControllerBuilder();
    }

    @Override
    public Controller<String> build() {
        return new Controller<>() {
            @Override
            public String parse(String text) { return text; }

            @Override
            public String format(String value) { return value; }
        };
    }
}
