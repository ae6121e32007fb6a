package net.minecraft;

/** Stand-in for Minecraft's Camera (class_4184): its position is private, as in the game. */
public class class_4184 {
    /** pos */
    private class_243 field_18712;

    /** setPos */
    protected void method_19327(class_243 pos) { this.field_18712 = pos; }
}
