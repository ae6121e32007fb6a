package com.belvelin.flow;

import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3481;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_6880;

/**
 * Decides whether a given Y-level is "underground" using the heightmap.
 */
public final class CaveDetector {

    private CaveDetector() {}

    public static boolean isSupportedDimension(class_638 world) {
        class_5321<class_1937> key = world.method_27983();
        // Only the two keys field_25180 and field_25181 are rejected; every other dimension key,
        // including one not known here, counts as supported.
        return key != class_1937.field_25180 && key != class_1937.field_25181;
    }

    /**
     * Returns true if (x,y,z) is more than one block below the surface heightmap for its column.
     */
    public static boolean isUnderground(class_638 world, int x, int y, int z) {
        int top = world.method_8624(class_2902.class_2903.field_13202, x, z);
        // With top = 64, underground means y <= 62. At y = 63 a cell is neither underground nor
        // sky-exposed.
        return y < (top - 1);
    }

    /**
     * Returns true if the point is at or above the surface heightmap for its column.
     */
    public static boolean isSkyExposed(class_638 world, int x, int y, int z) {
        int top = world.method_8624(class_2902.class_2903.field_13202, x, z);
        // Uses the same heightmap as isUnderground. With top = 64, only y >= 64 is exposed.
        return y >= top;
    }

    /**
     * Strict "passable air" check:
     *   - air always passes,
     *   - any state holding a fluid is rejected,
     *   - states in either of two block tags pass,
     *   - anything else passes unless method_26225 reports it; errors count as not passable.
     */
    public static boolean isAirPassable(class_2680 state) {
        if (state.method_26215()) return true;
        // The fluid check runs before the tag checks, so a state holding a fluid is rejected even
        // if it carries one of the tags.
        if (!state.method_26227().method_15769()) return false;
        if (state.method_26164(class_3481.field_15503)) return true;
        if (state.method_26164(class_3481.field_44471)) return true;
        // Any Throwable from method_26225 makes the state count as not passable, rather than
        // letting the error escape.
        try {
            if (state.method_26225()) {
                return false;
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns true if the cell at pos is inside a cave (underground + passable).
     */
    public static boolean isInCave(class_638 world, class_2338 pos) {
        // Cheapest test first: the dimension, then one heightmap lookup, and the block state is
        // read only for underground cells.
        if (!isSupportedDimension(world)) return false;
        if (!isUnderground(world, pos.method_10263(), pos.method_10264(), pos.method_10260())) return false;
        return isAirPassable(world.method_8320(pos));
    }

    /**
     * Returns true if the current cell's biome is lush caves, dripstone caves or deep dark.
     */
    public static boolean isComplexCaveBiome(class_638 world, class_2338 pos) {
        class_6880<class_1959> biome = world.method_23753(pos);
        // Only the key's path is matched, as a substring, and the namespace is ignored. A holder
        // with no key gives false.
        return biome.method_40230().map(k -> {
            String p = k.method_29177().method_12832();
            return p.contains("lush_caves") || p.contains("dripstone_caves") || p.contains("deep_dark");
        }).orElse(false);
    }

    public static boolean isLushCave(class_638 world, class_2338 pos) {
        class_6880<class_1959> biome = world.method_23753(pos);
        return biome.method_40230().map(k -> {
            String p = k.method_29177().method_12832();
            // Besides lush_caves, this is also true for any path containing jungle or
            // mangrove_swamp.
            return p.contains("lush_caves") || p.contains("jungle") || p.contains("mangrove_swamp");
        }).orElse(false);
    }

    public static boolean isDeepDark(class_638 world, class_2338 pos) {
        class_6880<class_1959> biome = world.method_23753(pos);
        return biome.method_40230().map(k -> k.method_29177().method_12832().contains("deep_dark")).orElse(false);
    }
}
