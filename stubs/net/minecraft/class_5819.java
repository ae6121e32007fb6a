package net.minecraft;

import java.util.Random;

/** Stand-in for Minecraft's Random (class_5819). */
public interface class_5819 {
    /** nextFloat: uniform in [0, 1) */
    float method_43057();

    /** create */
    static class_5819 method_43047() {
        Random random = new Random();
        return random::nextFloat;
    }
}
