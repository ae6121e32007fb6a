package net.minecraft;

/** Stand-in for Minecraft's ParticleEffect (class_2394). */
public interface class_2394 {
}
