package net.minecraft;

/** Stand-in for Minecraft's ChunkSectionPos (class_4076): packing of section coordinates. */
public final class class_4076 {
    private class_4076() {}

    /** asLong: x 22 bits at 42, z 22 bits at 20, y 20 bits at 0 */
    public static long method_18685(int x, int y, int z) {
        return ((x & 0x3FFFFFL) << 42) | (y & 0xFFFFFL) | ((z & 0x3FFFFFL) << 20);
    }

    /** unpackX */
    public static int method_18686(long packed) { return (int) (packed >> 42); }

    /** unpackY */
    public static int method_18689(long packed) { return (int) (packed << 44 >> 44); }

    /** unpackZ */
    public static int method_18690(long packed) { return (int) (packed << 22 >> 42); }
}
