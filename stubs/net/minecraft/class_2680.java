package net.minecraft;

/** Stand-in for Minecraft's BlockState (class_2680): each block here has one state, its default. */
public class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) { this.block = block; }

    /** isAir */
    public boolean method_26215() { return block.air; }

    /** getFluidState */
    public class_3610 method_26227() { return block.fluid; }

    /** isIn */
    public boolean method_26164(class_6862<class_2248> tag) { return block.tags.contains(tag); }

    /** isOpaque */
    public boolean method_26225() { return block.opaque; }

    /** getBlock */
    public class_2248 method_26204() { return block; }
}
