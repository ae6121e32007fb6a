package net.minecraft;

/** Stand-in for Minecraft's Screen (class_437): a titled screen; the stand-in client prints instead of drawing. */
public abstract class class_437 {
    /** title */
    protected final class_2561 field_22785;

    protected class_437(class_2561 title) { this.field_22785 = title; }
}
