package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

/** Stand-in for YACL v3's BooleanControllerBuilder: an on/off toggle that takes "true" or "false". */
public final class BooleanControllerBuilder implements ControllerBuilder<Boolean> {
    private BooleanControllerBuilder() {}

    public static BooleanControllerBuilder create(Option<Boolean> option) {
        return new BooleanControllerBuilder();
    }

    @Override
    public Controller<Boolean> build() {
        return new Controller<>() {
            @Override
            public Boolean parse(String text) {
                return switch (text.trim()) {
                    case "true" -> true;
                    case "false" -> false;
                    default -> throw new IllegalArgumentException("'" + text + "' is not true or false");
                };
            }

            @Override
            public String format(Boolean value) { return String.valueOf(value); }
        };
    }
}
