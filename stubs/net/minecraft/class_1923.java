package net.minecraft;

/** Stand-in for Minecraft's ChunkPos (class_1923): chunk coordinates and their packed long. */
public class class_1923 {
    /** x */
    public final int field_9181;
    /** z */
    public final int field_9180;

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    /** toLong */
    public static long method_8331(int chunkX, int chunkZ) {
        return (chunkX & 0xFFFFFFFFL) | ((chunkZ & 0xFFFFFFFFL) << 32);
    }

    /** getPackedX */
    public static int method_8325(long pos) { return (int) (pos & 0xFFFFFFFFL); }

    /** getPackedZ */
    public static int method_8332(long pos) { return (int) (pos >>> 32); }
}
