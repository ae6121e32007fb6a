package net.minecraft;

/** Stand-in for Minecraft's Registries (class_7923): the particle-type registry. */
public final class class_7923 {
    private class_7923() {}

    /** PARTICLE_TYPE */
    public static final class_2378<class_2396<?>> field_41180 = new class_2370<>();
}
