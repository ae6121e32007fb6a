package net.minecraft;

/** Stand-in for Minecraft's CommandSource (class_2172). */
public interface class_2172 {
}
