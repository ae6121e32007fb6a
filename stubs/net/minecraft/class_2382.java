package net.minecraft;

/** Stand-in for Minecraft's Vec3i (class_2382): integer coordinates. */
public class class_2382 {
    int x;
    int y;
    int z;

    public class_2382(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX */
    public int method_10263() { return x; }

    /** getY */
    public int method_10264() { return y; }

    /** getZ */
    public int method_10260() { return z; }
}
