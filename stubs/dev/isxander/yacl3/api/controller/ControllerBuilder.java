package dev.isxander.yacl3.api.controller;

/** Stand-in for YACL v3's ControllerBuilder: makes the controller of one option. */
@FunctionalInterface
public interface ControllerBuilder<T> {
    Controller<T> build();
}
