package net.minecraft;

/** Stand-in for Minecraft's ClientPlayerEntity (class_746): position and chat. */
public class class_746 {
    double x, y, z;

    class_746(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX */
    public final double method_23317() { return x; }

    /** getY */
    public final double method_23318() { return y; }

    /** getZ */
    public final double method_23321() { return z; }

    /** getBlockX */
    public int method_31477() { return (int) Math.floor(x); }

    /** getBlockY */
    public int method_31478() { return (int) Math.floor(y); }

    /** getBlockZ */
    public int method_31479() { return (int) Math.floor(z); }

    /** getBlockPos */
    public class_2338 method_24515() { return new class_2338(method_31477(), method_31478(), method_31479()); }

    /** sendMessage: a chat line, or the action bar when overlay is true */
    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println((overlay ? "[action bar] " : "[chat] ") + message.getString());
    }
}
