package net.minecraft;

/** Stand-in for Minecraft's GameRenderer (class_757): owns the main camera. */
public class class_757 {
    private final class_4184 camera = new class_4184();

    /** getCamera */
    public class_4184 method_19418() { return camera; }
}
