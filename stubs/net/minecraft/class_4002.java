package net.minecraft;

/** Stand-in for Minecraft's SpriteProvider (class_4002). */
public interface class_4002 {
    /** getFirst */
    class_1058 method_74304();
}
