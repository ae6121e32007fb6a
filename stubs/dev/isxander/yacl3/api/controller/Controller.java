package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

/** Stand-in for YACL v3's Controller: an option's widget as text: parses typed text, formats a value. */
public interface Controller<T> {
    /** The value the widget would hold for this text; IllegalArgumentException with a reason if none. */
    T parse(String text);

    String format(T value);
}
