package net.minecraft;

/** Stand-in for Minecraft's Biome (class_1959): only named through its registry key here. */
public final class class_1959 {
    private class_1959() {}
}
