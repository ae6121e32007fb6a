package net.minecraft;

/** Stand-in for Minecraft's FluidState (class_3610): empty, water or lava. */
public final class class_3610 {
    static final class_3610 EMPTY = new class_3610();
    static final class_3610 FLUID = new class_3610();

    private class_3610() {}

    /** isEmpty */
    public boolean method_15769() { return this == EMPTY; }
}
