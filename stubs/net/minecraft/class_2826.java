package net.minecraft;

import java.util.Arrays;

/** Stand-in for Minecraft's ChunkSection (class_2826): 16x16x16 block states. */
public class class_2826 {
    /**
     * A flat array starting all air, unlike the game's paletted storage.
     */
    private final class_2680[] states = new class_2680[4096];
    private int nonAir;

    class_2826() { Arrays.fill(states, class_2246.AIR.method_9564()); }

    /** isEmpty: only air */
    public boolean method_38292() { return nonAir == 0; }

    /** getBlockState, local coordinates 0..15 */
    public class_2680 method_12254(int x, int y, int z) { return states[(y << 8) | (z << 4) | x]; }

    class_2680 set(int x, int y, int z, class_2680 state) {
        int i = (y << 8) | (z << 4) | x;
        class_2680 old = states[i];
        states[i] = state;
        nonAir += (state.method_26215() ? 0 : 1) - (old.method_26215() ? 0 : 1);
        return old;
    }
}
