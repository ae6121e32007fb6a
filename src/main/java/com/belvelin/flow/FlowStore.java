/*
 * Keeps flow sections in a process-wide concurrent map keyed by a long built from section
 * coordinates, plus a second map from a chunk-column key to a deque of the section keys added in
 * that column. getOrCreate and put add a key to its column's deque only when they insert a new
 * section, so dropChunk and evictOutsideRadius can remove a column's sections without scanning
 * every section. drop changes only the section map; clear empties both maps.
 */
package com.belvelin.flow;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import net.minecraft.class_1923;
import net.minecraft.class_4076;

/**
 * Thread-safe store for section data, indexed by chunk column (X,Z) for eviction.
 */
public final class FlowStore {

    private static final ConcurrentHashMap<Long, FlowSection> SECTIONS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Long, ConcurrentLinkedDeque<Long>> CHUNK_INDEX = new ConcurrentHashMap<>();

    private FlowStore() {}

    public static FlowSection get(int sx, int sy, int sz) {
        return SECTIONS.get(class_4076.method_18685(sx, sy, sz));
    }

    /**
     * computeIfAbsent runs the lambda only for a missing key, so concurrent callers for one
     * section share one instance and one index entry.
     */
    public static FlowSection getOrCreate(int sx, int sy, int sz) {
        long key = class_4076.method_18685(sx, sy, sz);
        return SECTIONS.computeIfAbsent(key, k -> {
            indexSection(sx, sy, sz, k);
            return new FlowSection();
        });
    }

    public static void put(int sx, int sy, int sz, FlowSection sec) {
        long key = class_4076.method_18685(sx, sy, sz);
        // Replacing an existing section keeps its old index entry, so the key is indexed only when
        // nothing was mapped before.
        FlowSection prev = SECTIONS.put(key, sec);
        if (prev == null) indexSection(sx, sy, sz, key);
    }

    private static void indexSection(int sx, int sy, int sz, long key) {
        long cc = class_1923.method_8331(sx, sz);
        CHUNK_INDEX.computeIfAbsent(cc, k -> new ConcurrentLinkedDeque<>()).add(key);
    }

    // Erase section from store
    public static void drop(long sectionKey) {
        // The key stays listed in its column's deque.
        SECTIONS.remove(sectionKey);
    }

    public static boolean has(int sx, int sy, int sz) {
        return SECTIONS.containsKey(class_4076.method_18685(sx, sy, sz));
    }

    public static void clear() {
        SECTIONS.clear();
        CHUNK_INDEX.clear();
    }

    public static int size() {
        return SECTIONS.size();
    }

    public static void dropChunk(int cx, int cz) {
        long cc = class_1923.method_8331(cx, cz);
        // Removing the deque first detaches the column; a column with no indexed sections returns
        // null and nothing happens.
        ConcurrentLinkedDeque<Long> keys = CHUNK_INDEX.remove(cc);
        if (keys == null) return;
        for (long key : keys) {
            SECTIONS.remove(key);
        }
    }

    /** Evicts everything beyond chunk-radius of center. */
    public static void evictOutsideRadius(int centerCx, int centerCz, int chunkRadius) {
        CHUNK_INDEX.entrySet().removeIf(e -> {
            long cc = e.getKey();
            int cx = class_1923.method_8325(cc);
            int cz = class_1923.method_8332(cc);
            // Columns are kept by Chebyshev distance: with center (0,0) and radius 2, column
            // (2,-2) stays, while (3,-1) gives max(3,1)=3 and is evicted along with its sections.
            if (Math.max(Math.abs(cx - centerCx), Math.abs(cz - centerCz)) <= chunkRadius) return false;
            for (long key : e.getValue()) SECTIONS.remove(key);
            return true;
        });
    }

    /** Live view of the stored sections. */
    public static Iterable<Map.Entry<Long, FlowSection>> entries() {
        // Iteration over a ConcurrentHashMap view is weakly consistent, so concurrent changes may
        // or may not be seen.
        return SECTIONS.entrySet();
    }
}
