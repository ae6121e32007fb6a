package net.minecraft;

import java.util.function.Predicate;

/** Stand-in for Minecraft's Heightmap (class_2902): the heightmap types and what each counts. */
public class class_2902 {
    private class_2902() {}

    /** Stand-in for Heightmap.Type. */
    public enum class_2903 {
        /** WORLD_SURFACE: any block but air */
        field_13202(state -> !state.method_26215()),
        /** MOTION_BLOCKING_NO_LEAVES: blocks movement or holds a fluid, and is not leaves */
        field_13203(state -> (state.method_26204().blocksMovement || !state.method_26227().method_15769())
                && !state.method_26164(class_3481.field_15503));

        final Predicate<class_2680> counts;

        class_2903(Predicate<class_2680> counts) { this.counts = counts; }
    }
}
