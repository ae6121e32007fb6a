package net.minecraft;

/** Stand-in for Minecraft's OverlayTexture (class_4608). */
public class class_4608 {
    private class_4608() {}

    /** DEFAULT_UV: packUv(0, 10) */
    public static final int field_21444 = 10 << 16;
}
