package net.minecraft;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Minecraft's ClientWorld (class_638): a dimension's chunks, biomes, heightmaps and sky light. */
public class class_638 extends class_1937 {
    private static final class_6880<class_1959> PLAINS = biome("minecraft:plains");

    private final class_5321<class_1937> key;
    /** Every chunk of the dimension; the client has loaded those in chunkManager. */
    final Map<Long, class_2818> chunks = new ConcurrentHashMap<>();
    final class_631 chunkManager = new class_631();
    /** Biomes per 4x4x4 cell, keyed by packed cell position; plains elsewhere. */
    private final Map<Long, class_6880<class_1959>> biomes = new ConcurrentHashMap<>();

    class_638(class_5321<class_1937> key) { this.key = key; }

    static class_6880<class_1959> biome(String id) {
        class_5321<class_1959> key = class_5321.of("worldgen/biome", id);
        return () -> Optional.of(key);
    }

    void setBiome(int x, int y, int z, class_6880<class_1959> biome) {
        biomes.put(class_4076.method_18685(x >> 2, y >> 2, z >> 2), biome);
    }

    /** getChunkManager */
    public class_631 method_2935() { return chunkManager; }

    /** getBlockState: void air outside the height range or in a chunk not loaded */
    public class_2680 method_8320(class_2338 pos) {
        class_2818 chunk = chunkManager.method_21730(pos.method_10263() >> 4, pos.method_10260() >> 4);
        if (chunk == null) return class_2246.VOID_AIR.method_9564();
        return chunk.getBlockState(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    /** getRegistryKey */
    public class_5321<class_1937> method_27983() { return key; }

    /** getTopY(type, x, z): one above the highest block the type counts; bottom Y if the chunk is not loaded */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        class_2818 chunk = chunkManager.method_21730(x >> 4, z >> 4);
        return chunk == null ? method_31607() : chunk.method_12005(type, x, z) + 1;
    }

    /** getBiome */
    public class_6880<class_1959> method_23753(class_2338 pos) {
        return biomes.getOrDefault(class_4076.method_18685(pos.method_10263() >> 2, pos.method_10264() >> 2,
                pos.method_10260() >> 2), PLAINS);
    }

    /** getLightLevel: sky light 15 at or above the column's surface, 0 below; no block light */
    public int method_8314(class_1944 type, class_2338 pos) {
        if (type != class_1944.field_9284) return 0;
        return pos.method_10264() >= method_8624(class_2902.class_2903.field_13202, pos.method_10263(), pos.method_10260()) ? 15 : 0;
    }

    /** getTopYInclusive */
    public int method_31600() { return 319; }

    /** getBottomY */
    public int method_31607() { return -64; }
}
