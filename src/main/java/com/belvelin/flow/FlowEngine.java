/*
 * Computes a distance field through air cells that lie below each column's heightmap value,
 * measured from openings near the surface, and turns it into per-cell flow directions kept in
 * FlowStore. A chunk load submits a pool task that builds air bitsets, a heightmap and a
 * structural hash into concurrent maps, then hands a SeedBatch through SCANNED to processTick.
 * processTick's finalizeChunk creates FlowSection objects, seeds openings and borders, and the
 * near and far queues are then drained under a per-tick budget. Each drained cell lowers its
 * neighbours' distances through propagate and, once deep enough, gets a direction from computeDir.
 * Block changes queue section rescans, and a throttled sky walk seeds an opening for an unreached
 * start cell. Generation numbers in CHUNK_GEN tie each background result to one load of a chunk,
 * so late results after an unload or eviction are dropped.
 */
package com.belvelin.flow;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_4076;
import net.minecraft.class_638;

public final class FlowEngine {

    // Per-chunk WORLD_SURFACE heightmap indexed by (lz * 16 + lx).
    private static final ConcurrentHashMap<Long, int[]> HEIGHTMAP = new ConcurrentHashMap<>();

    // Air-bit cache: long[64] bitset per section, keyed by the packed section position.
    private static final ConcurrentHashMap<Long, long[]> AIR = new ConcurrentHashMap<>();

    // Chunk → section keys within that chunk that were actually stored in AIR.
    private static final ConcurrentHashMap<Long, ConcurrentLinkedDeque<Long>> CHUNK_AIR_INDEX = new ConcurrentHashMap<>();

    // Packed chunk position → structural validation hash (FNV-style hash over the air bitsets in section order).
    private static final ConcurrentHashMap<Long, Long> CHUNK_HASH = new ConcurrentHashMap<>();

    /**
     * Pending BFS cells as packed positions: cells within NEAR_RADIUS chunks of the player go to
     * NEAR_QUEUE, the rest to FAR_QUEUE. Both are plain ArrayDeques, and no pool task touches
     * them; only work driven by processTick and forceComputeChunk adds to them.
     */
    private static final ArrayDeque<Long> NEAR_QUEUE    = new ArrayDeque<>(32768);
    private static final ArrayDeque<Long> FAR_QUEUE     = new ArrayDeque<>(65536);
    /**
     * Chebyshev radius in chunks, so the near zone is the 11 by 11 chunks around the player's
     * chunk.
     */
    private static final int              NEAR_RADIUS   = 5;
    /**
     * Cap per queue, not in total; enqueue and enqueueFirst silently drop cells once a queue holds
     * this many, and configure keeps it at 10000 or more.
     */
    private static       int              maxQueueSize  = 300000;

    // Incremental rescan state
    private static final ArrayDeque<Long> RESCAN_NEAR = new ArrayDeque<>();
    private static final ArrayDeque<Long> RESCAN_FAR  = new ArrayDeque<>();
    /**
     * Mirrors the keys waiting in both rescan deques, so a section is queued once however many of
     * its blocks change before it is rescanned.
     */
    private static final HashSet<Long>    RESCAN_SET  = new HashSet<>();
    /**
     * Per processTick call: up to 8 near sections and, unless moving fast, up to 2 far ones are
     * rescanned.
     */
    private static final int RESCAN_NEAR_PER_TICK = 8;
    private static final int RESCAN_FAR_PER_TICK  = 2;

    // ── Thread pool for chunk init off the main thread ─────────────────────────
    private static ThreadFactory initThreadFactory() {
        // Pool threads are daemons, so they do not keep the JVM alive, and run one step below
        // normal priority.
        return r -> {
            Thread t = new Thread(r, "BelveLin-ChunkInit");
            t.setDaemon(true);
            t.setPriority(Thread.NORM_PRIORITY - 1);
            return t;
        };
    }

    /**
     * Not final because configure replaces it; onChunkLoad submits to whichever pool is current at
     * the time.
     */
    private static ExecutorService INIT_POOL =
            Executors.newFixedThreadPool(4, initThreadFactory());

    // ── Generation sequence + SCANNED queue ────────────────────────────────────
    private static final ConcurrentHashMap<Long, Long> CHUNK_GEN     = new ConcurrentHashMap<>();
    /**
     * GEN_SEQ hands out a fresh number for every load, and CHUNK_GEN keeps the latest one per
     * packed chunk key; a background task whose number no longer matches treats its chunk as
     * unloaded or reloaded.
     */
    private static final AtomicLong                    GEN_SEQ       = new AtomicLong(0);

    // Optional preloaded carries pre-loaded sections from the disk cache.
    private record SeedBatch(int cx, int cz, int minSy, int maxSy, long gen,
                             Map<Integer, FlowSection> preloaded) {}

    /**
     * Finished background scans waiting for finalizeChunk: pool threads add, processTick polls,
     * and onChunkUnload removes batches of the unloaded chunk.
     */
    private static final ConcurrentLinkedDeque<SeedBatch> SCANNED = new ConcurrentLinkedDeque<>();
    /**
     * How many SCANNED batches processTick finalizes per call; configure keeps it at 1 or more.
     */
    private static int maxBatchesPerTick = 4;

    // ── Sky pathfind state ────────────────────────────────────────────────────
    private static final int SKY_PATHFIND_INTERVAL  = 40;
    /**
     * Frontier cells the sky walk polls per tick, counting cells that turn out not to be air.
     */
    private static final int SKY_CELLS_PER_TICK     = 8000;

    /**
     * The comparator compares b's Y with a's, so poll returns the highest cell first; cells of
     * equal Y come out in no set order.
     */
    private static final PriorityQueue<Long> SKY_FRONTIER =
            new PriorityQueue<>(1024, (a, b) -> Integer.compare(unpackY(b), unpackY(a)));
    /**
     * Every position ever added to the frontier in the current walk, so each cell enters it at
     * most once; cleared when a walk starts and when it finishes.
     */
    private static final HashSet<Long>       SKY_VISITED  = new HashSet<>(4096);
    private static       boolean             skyActive    = false;
    /**
     * Calls left before another walk may start; finishSkyPathfind sets it to SKY_PATHFIND_INTERVAL
     * and processTick lowers it by one per call.
     */
    private static       int                 skyPathfindCooldown = 0;

    /**
     * Marks a cell no source has reached; every real distance stays below it, so the largest
     * usable distance is 32766.
     */
    private static final short UNREACHED        = Short.MAX_VALUE;
    /**
     * Blocks under a column's heightmap value that count as an opening, shared by probeOpenings,
     * doRescanSection and the sky walk.
     */
    private static final int   OPENING_PROBE_DEPTH = 8;

    // FNV-1a 64-bit constants for the structural hash.
    private static final long FNV_OFFSET = 0xcbf29ce484222325L;
    private static final long FNV_PRIME  = 0x100000001b3L;

    private static       int     playerCx           = 0;
    private static       int     playerCz           = 0;
    /**
     * While true, the far queue takes no new cells and is not drained, and far rescans and SCANNED
     * finalization pause.
     */
    private static       boolean movingFast         = false;
    /**
     * Chebyshev radius in chunks around the player beyond which drainOne skips cells without
     * expanding them.
     */
    private static       int     maxActiveRadius    = 13;
    /**
     * Distance a cell needs before drainOne computes a flow direction for it.
     */
    private static       int     minCaveDistance    = 6;
    /**
     * Largest distance propagate will write; cells that would need more stay unreached.
     */
    private static       int     maxBfsDistance     = 3000;
    /**
     * Lets computeDir borrow neighbours' directions when the local gradient vanishes.
     */
    private static       boolean tunnelCurrents     = true;

    /**
     * Long.MIN_VALUE until drainOne expands its first cell, and again after clear.
     */
    private static       long    activeChunkKey     = Long.MIN_VALUE;

    /**
     * Unit steps along +x, -x, +y, -y, +z, -z, used by computeDir and doRescanSection.
     */
    private static final int[][] NEIGHBOR_DELTAS = {
        {1,0,0},{-1,0,0},{0,1,0},{0,-1,0},{0,0,1},{0,0,-1}
    };

    /**
     * No instances; all state is static and shared across every caller.
     */
    private FlowEngine() {}

    // ── Coordinate packing ────────────────────────────────────────────────────
    private static long packPos(int wx, int wy, int wz) {
        // Packs into 64 bits laid out x, z, y from high to low: x and z shifted by 30,000,000 into
        // 26 bits each, y shifted by 2048 into 12 bits. Example: (-5, 64, 10) gives px 29,999,995,
        // pz 30,000,010 and py 2112; unpackY then returns 2112 - 2048 = 64. Y outside -2048..2047
        // wraps under the mask.
        long px = (wx + 30_000_000) & 0x3FF_FFFFL;
        long pz = (wz + 30_000_000) & 0x3FF_FFFFL;
        long py = (wy + 2048) & 0xFFFL;
        return (px << 38) | (pz << 12) | py;
    }

    /**
     * Each unpack masks its field after the shift, so sign bits pulled in by the arithmetic shift
     * never reach the result.
     */
    private static int unpackX(long p) { return (int)((p >> 38) & 0x3FF_FFFFL) - 30_000_000; }
    private static int unpackZ(long p) { return (int)((p >> 12) & 0x3FF_FFFFL) - 30_000_000; }
    private static int unpackY(long p) { return (int)(p & 0xFFFL) - 2048; }

    /**
     * Routes to the near or far queue by Chebyshev chunk distance from the player's chunk at call
     * time. Example: player chunk (0,0), cell x = 100 lies in chunk 6, distance 6 > NEAR_RADIUS,
     * so it goes far, or nowhere while moving fast. >> 4 floors, so x = -1 lies in chunk -1.
     */
    private static void enqueue(long packed) {
        int cx = unpackX(packed) >> 4, cz = unpackZ(packed) >> 4;
        int dist = Math.max(Math.abs(cx - playerCx), Math.abs(cz - playerCz));
        if (dist <= NEAR_RADIUS) {
            if (NEAR_QUEUE.size() < maxQueueSize) NEAR_QUEUE.add(packed);
        } else {
            if (!movingFast && FAR_QUEUE.size() < maxQueueSize) FAR_QUEUE.add(packed);
        }
    }

    /**
     * Same routing as enqueue but at the head, so freshly seeded openings are expanded before
     * older pending cells.
     */
    private static void enqueueFirst(long packed) {
        int cx = unpackX(packed) >> 4, cz = unpackZ(packed) >> 4;
        int dist = Math.max(Math.abs(cx - playerCx), Math.abs(cz - playerCz));
        if (dist <= NEAR_RADIUS) {
            if (NEAR_QUEUE.size() < maxQueueSize) NEAR_QUEUE.addFirst(packed);
        } else {
            if (!movingFast && FAR_QUEUE.size() < maxQueueSize) FAR_QUEUE.addFirst(packed);
        }
    }

    // ── Config ────────────────────────────────────────────────────────────────
    public static void setPlayerChunk(int cx, int cz)     { playerCx = cx; playerCz = cz; }
    public static void setMovingFast(boolean fast)         { movingFast = fast; }
    public static void setMaxActiveRadius(int r)           { maxActiveRadius = r; }
    /**
     * Takes effect for cells drained afterwards; distances already written above a lowered
     * maxBfsDistance stay in place.
     */
    public static void setDepthBounds(int minCave, int maxBfs) {
        minCaveDistance = minCave;
        maxBfsDistance  = maxBfs;
    }
    public static void setTunnelCurrents(boolean v)        { tunnelCurrents = v; }
    /**
     * True from onChunkLoad until unload, eviction or clear, even while the background scan is
     * still running.
     */
    public static boolean isChunkKnown(int cx, int cz)     { return CHUNK_GEN.containsKey(class_1923.method_8331(cx, cz)); }
    /**
     * 0 when no hash has been stored for the chunk yet.
     */
    public static long getChunkHash(int cx, int cz)        { return CHUNK_HASH.getOrDefault(class_1923.method_8331(cx, cz), 0L); }
    /**
     * Counts sections waiting in both rescan deques together.
     */
    public static int  pendingRescanCount()                { return RESCAN_SET.size(); }

    /**
     * Applies the queue cap and batch rate at once, then swaps in a new pool. shutdownNow on the
     * old pool interrupts running tasks and discards queued ones without running them.
     */
    public static void configure(int threads, int queueSize, int batchesPerTick) {
        maxQueueSize     = Math.max(10000, queueSize);
        maxBatchesPerTick = Math.max(1, batchesPerTick);
        // Recreate the init pool with the configured thread count (capped at available CPUs).
        int capped = Math.max(1, Math.min(threads, Runtime.getRuntime().availableProcessors()));
        ExecutorService old = INIT_POOL;
        // Example: threads = 8 on a 4-CPU machine gives 4 threads; threads = 0 gives 1, served by
        // a single-thread executor.
        INIT_POOL = (capped == 1)
                ? Executors.newSingleThreadExecutor(initThreadFactory())
                : Executors.newFixedThreadPool(capped, initThreadFactory());
        old.shutdownNow();
    }

    /**
     * Resets every cache, queue, sky-walk state and FlowStore. Emptying CHUNK_GEN makes pending
     * pool tasks stop at their next generation check, and finalizeChunk drops any batch whose
     * generation is gone.
     */
    public static void clear() {
        CHUNK_GEN.clear();
        SCANNED.clear();
        HEIGHTMAP.clear();
        AIR.clear();
        CHUNK_AIR_INDEX.clear();
        CHUNK_HASH.clear();
        NEAR_QUEUE.clear();
        FAR_QUEUE.clear();
        RESCAN_NEAR.clear();
        RESCAN_FAR.clear();
        RESCAN_SET.clear();
        SKY_FRONTIER.clear();
        SKY_VISITED.clear();
        skyActive           = false;
        skyPathfindCooldown = 0;
        FlowStore.clear();
        activeChunkKey      = Long.MIN_VALUE;
    }

    /**
     * Drops pending BFS and rescan work but keeps air, heightmaps, hashes and FlowStore;
     * RESCAN_SET is emptied along with its deques so later block changes can queue sections again.
     */
    public static void clearQueues() {
        NEAR_QUEUE.clear();
        FAR_QUEUE.clear();
        RESCAN_NEAR.clear();
        RESCAN_FAR.clear();
        RESCAN_SET.clear();
    }

    /**
     * Drops every chunk whose Chebyshev chunk distance from (cx, cz) exceeds radius. Example:
     * radius 8 around (0,0) keeps chunk (8,-8) and drops (9,0). AIR entries are removed only
     * through CHUNK_AIR_INDEX, and SCANNED batches of evicted chunks are left for finalizeChunk to
     * reject by generation.
     */
    public static void evictFarChunks(int cx, int cz, int radius) {
        // Far generations go first, so init tasks of those chunks stop, even before a hash is stored.
        CHUNK_GEN.keySet().removeIf(k -> chebDist(class_1923.method_8325(k), class_1923.method_8332(k), cx, cz) > radius);
        HEIGHTMAP.entrySet().removeIf(e -> {
            long k = e.getKey();
            return chebDist(class_1923.method_8325(k), class_1923.method_8332(k), cx, cz) > radius;
        });
        CHUNK_AIR_INDEX.entrySet().removeIf(e -> {
            long k = e.getKey();
            if (chebDist(class_1923.method_8325(k), class_1923.method_8332(k), cx, cz) <= radius) return false;
            for (long sk : e.getValue()) AIR.remove(sk);
            return true;
        });
        CHUNK_HASH.entrySet().removeIf(e -> {
            long k = e.getKey();
            return chebDist(class_1923.method_8325(k), class_1923.method_8332(k), cx, cz) > radius;
        });
        FlowStore.evictOutsideRadius(cx, cz, radius);
    }

    /**
     * The largest axis difference; every radius test in chunk units goes through this rule.
     */
    static int chebDist(int ax, int az, int bx, int bz) {
        return Math.max(Math.abs(ax - bx), Math.abs(az - bz));
    }

    // ── Async chunk seeding — submit work to thread pool ──────────────────────
    public static void onChunkLoad(class_638 world, class_2818 chunk,
                                   int minSy, int maxSy,
                                   boolean persistToDisk, Path cacheDir) {
        // field_9181 and field_9180 serve as the chunk x and z, and the key from
        // class_1923.method_8331 indexes every per-chunk map.
        int    cx       = chunk.method_12004().field_9181;
        int    cz       = chunk.method_12004().field_9180;
        long   chunkKey = class_1923.method_8331(cx, cz);

        // Capture a generation so results can be discarded if the chunk is
        // unloaded (and possibly reloaded) before the background task finishes.
        long gen = GEN_SEQ.incrementAndGet();
        // The generation is stored before the task is submitted, so an unload that races the
        // submit still removes it and the task sees a mismatch.
        CHUNK_GEN.put(chunkKey, gen);

        // Runs on a pool thread and writes only the concurrent maps and SCANNED; FlowStore and the
        // queues are left to finalizeChunk on the processTick side.
        INIT_POOL.submit(() -> {
            // Guard: if unload fired while we were queued, gen will already be gone.
            if (!isGenValid(chunkKey, gen)) return;

            // Heightmap values from chunk.method_12005 for every column, indexed lz * 16 + lx; a
            // cell only counts as air when its y lies below its column's value.
            int[] heightmap = new int[256];
            for (int lz = 0; lz < 16; lz++)
                for (int lx = 0; lx < 16; lx++)
                    heightmap[lz * 16 + lx] = chunk.method_12005(
                            class_2902.class_2903.field_13203, lx, lz);

            // Checked again so a chunk unloaded meanwhile does not get its heightmap stored back
            // after onChunkUnload removed it.
            if (!isGenValid(chunkKey, gen)) return;
            HEIGHTMAP.put(chunkKey, heightmap);

            // sectionKeys becomes the chunk's CHUNK_AIR_INDEX entry; airBitsPerSy lets the cache
            // step and the unload cleanup find this task's own arrays.
            ConcurrentLinkedDeque<Long> sectionKeys = new ConcurrentLinkedDeque<>();
            // Collect airBits per section for cache validation.
            Map<Integer, long[]> airBitsPerSy = new HashMap<>();
            class_2826[] sections = chunk.method_12006();
            // Sections are walked by section y from method_32891 upward, one per array slot.
            int bottomSy = chunk.method_32891();

            // Every section in range mixes all 64 words in, even all-zero ones, so the hash
            // depends on which sections are in range and on their order as well as on the air.
            long hash = FNV_OFFSET; // structural hash

            for (int sy = bottomSy; sy < bottomSy + sections.length; sy++) {
                // Sections outside minSy..maxSy add nothing to the hash and get no AIR entry.
                if (sy < minSy || sy > maxSy) continue;

                // Stopping here skips the remaining sections and falls through to the cleanup
                // below.
                if (!isGenValid(chunkKey, gen)) break;

                int sIdx = sy - bottomSy;
                class_2826 cs = (sIdx >= 0 && sIdx < sections.length) ? sections[sIdx] : null;

                long[] airBits = new long[64];
                boolean hasAir = false;

                // Block states are read only for a present section for which method_38292 is
                // false; a cell below its column's value becomes air when
                // CaveDetector.isAirPassable accepts its state. Bit li lands in word li >> 6 at
                // position li & 63, e.g. li 130 is word 2, bit 2.
                if (cs != null && !cs.method_38292()) {
                    for (int ly = 0; ly < 16; ly++) {
                        int wy = (sy << 4) + ly;
                        for (int lz = 0; lz < 16; lz++)
                            for (int lx = 0; lx < 16; lx++) {
                                int ht = heightmap[lz * 16 + lx];
                                if (wy < ht && CaveDetector.isAirPassable(cs.method_12254(lx, ly, lz))) {
                                    int li = FlowSection.idx(lx, ly, lz);
                                    airBits[li >> 6] |= (1L << (li & 63));
                                    hasAir = true;
                                }
                            }
                    }
                } else {
                    // A missing section, or one where method_38292 is true, has every cell below
                    // the heightmap value marked air without reading block states, the same rule
                    // buildAirBitsFromWorld applies.
                    for (int ly = 0; ly < 16; ly++) {
                        int wy = (sy << 4) + ly;
                        for (int lz = 0; lz < 16; lz++)
                            for (int lx = 0; lx < 16; lx++) {
                                int ht = heightmap[lz * 16 + lx];
                                if (wy < ht) {
                                    int li = FlowSection.idx(lx, ly, lz);
                                    airBits[li >> 6] |= (1L << (li & 63));
                                    hasAir = true;
                                }
                            }
                    }
                }

                // Accumulate the hash over airBits for structural validation.
                for (long b : airBits) { hash ^= b; hash *= FNV_PRIME; }

                // Sections with no air bit are not stored, so AIR.get returning null means the
                // section has no air at all.
                if (hasAir) {
                    long secKey = class_4076.method_18685(cx, sy, cz);
                    AIR.put(secKey, airBits);
                    sectionKeys.add(secKey);
                    airBitsPerSy.put(sy, airBits);
                }
            }

            // A task stopped by an unload takes back the air it stored, which no index lists. After
            // a reload the newer task owns these keys, and only arrays still this task's are removed.
            if (!isGenValid(chunkKey, gen)) {
                // remove(key, value) compares by equals, which for arrays is identity, so an array
                // a newer load put under the same key stays.
                if (!CHUNK_GEN.containsKey(chunkKey))
                    airBitsPerSy.forEach((sy, bits) -> AIR.remove(class_4076.method_18685(cx, sy, cz), bits));
                return;
            }
            // Index and hash are published only after the last generation check, so onChunkUnload
            // finds them for any load that got this far.
            CHUNK_AIR_INDEX.put(chunkKey, sectionKeys);
            CHUNK_HASH.put(chunkKey, hash);

            // Cache validation — try loading precomputed flow from disk.
            if (persistToDisk && cacheDir != null) {
                // FlowCacheIO.readChunk's result is used only when its stored hash equals the one
                // just computed from the air bits.
                var cached = FlowCacheIO.readChunk(cacheDir, cx, cz);
                if (cached != null && cached.hash() == hash) {
                    // Hash matches current AIR — reuse the cached flow values.
                    Map<Integer, FlowSection> preloaded = new HashMap<>();
                    for (var ls : cached.sections()) {
                        // Only sections that have air in this load are taken; a cached section
                        // whose air vanished is ignored.
                        if (airBitsPerSy.containsKey(ls.sy())) {
                            preloaded.put(ls.sy(), ls.section());
                        }
                    }
                    // An empty preloaded map, or a generation gone stale, falls through to the
                    // plain batch below, which is checked again.
                    if (!preloaded.isEmpty() && isGenValid(chunkKey, gen)) {
                        SCANNED.add(new SeedBatch(cx, cz, minSy, maxSy, gen, preloaded));
                        return;
                    }
                }
            }

            // A null preloaded map tells finalizeChunk to build new sections and compute
            // everything by BFS.
            if (isGenValid(chunkKey, gen)) SCANNED.add(new SeedBatch(cx, cz, minSy, maxSy, gen, null));
        });
    }

    /**
     * current == gen unboxes current and compares values, since gen is a primitive long. A missing
     * entry means unloaded, evicted or cleared.
     */
    private static boolean isGenValid(long chunkKey, long gen) {
        Long current = CHUNK_GEN.get(chunkKey);
        return current != null && current == gen;
    }

    /**
     * Removing the generation first makes any running task for this chunk fail its next check and
     * take back its own AIR arrays. Batches already in SCANNED are removed here, and AIR sections
     * listed in the chunk's index are dropped; arrays a task stored but never indexed are left to
     * that task's cleanup.
     */
    public static void onChunkUnload(int cx, int cz) {
        long chunkKey = class_1923.method_8331(cx, cz);
        CHUNK_GEN.remove(chunkKey);
        CHUNK_HASH.remove(chunkKey);
        SCANNED.removeIf(sb -> sb.cx() == cx && sb.cz() == cz);
        HEIGHTMAP.remove(chunkKey);
        FlowStore.dropChunk(cx, cz);
        var secKeys = CHUNK_AIR_INDEX.remove(chunkKey);
        if (secKeys != null) for (long sk : secKeys) AIR.remove(sk);
    }

    // ── Per-tick processing ───────────────────────────────────────────────────
    public static void processTick(int budget, int minY, int maxY) {
        // Per call, in order: cooldown, near rescans, far rescans, SCANNED finalization, one slice
        // of the sky walk, then the BFS queues. Rescans and finalization run first so their seeds
        // are expanded in the same call. budget counts only cells drainOne expands; skipped
        // entries cost nothing, so the near loop may poll many more than budget entries.
        if (skyPathfindCooldown > 0) skyPathfindCooldown--;

        for (int i = 0; i < RESCAN_NEAR_PER_TICK && !RESCAN_NEAR.isEmpty(); i++) {
            Long sk = RESCAN_NEAR.poll();
            // Removed from RESCAN_SET as it is polled, so a later change in the same section
            // queues it again.
            RESCAN_SET.remove(sk);
            doRescanSection(sk);
        }
        if (!movingFast) {
            for (int i = 0; i < RESCAN_FAR_PER_TICK && !RESCAN_FAR.isEmpty(); i++) {
                Long sk = RESCAN_FAR.poll();
                RESCAN_SET.remove(sk);
                doRescanSection(sk);
            }
        }

        if (!movingFast) {
            int batches = 0;
            SeedBatch sb;
            // Finalization pauses entirely while moving fast; batches wait in SCANNED until it
            // stops.
            while (batches < maxBatchesPerTick && (sb = SCANNED.poll()) != null) {
                finalizeChunk(sb);
                batches++;
            }
        }

        if (skyActive) tickSkyPathfind();

        int processed = 0;
        Long packed;

        // drainOne returns 1 for an expanded cell and 0 for one it skipped.
        while (processed < budget && (packed = NEAR_QUEUE.poll()) != null)
            processed += drainOne(packed, minY, maxY);

        if (!movingFast) {
            // Far entries are also capped by the number polled, not just the number processed.
            int farPolled = 0;
            // Example: budget 1000 with 400 near cells expanded lets the far loop expand up to 600
            // more while polling at most 1000 entries, so a run of skipped far entries cannot hold
            // the tick.
            while (processed < budget && farPolled < budget && (packed = FAR_QUEUE.poll()) != null) {
                farPolled++;
                processed += drainOne(packed, minY, maxY);
            }
        }
    }

    // ── Per-chunk activation ──────────────────────────────────────────────────
    private static void finalizeChunk(SeedBatch sb) {
        // Turns a SeedBatch into live sections: installs FlowSection objects for sections with
        // air, seeds openings, then exchanges border distances with the six neighbouring sections
        // and the four horizontal neighbour chunks.
        int  cx       = sb.cx();
        int  cz       = sb.cz();
        long chunkKey = class_1923.method_8331(cx, cz);
        if (!isGenValid(chunkKey, sb.gen())) return;

        int[] heightmap = HEIGHTMAP.get(chunkKey);
        // Without a heightmap no opening can be probed, so the batch is dropped.
        if (heightmap == null) return;

        if (sb.preloaded() != null) {
            // Cache path — FlowSection objects are already fully populated.
            for (var e : sb.preloaded().entrySet()) {
                int sy = e.getKey();
                // Skips cached sections whose air has since been removed, e.g. by a rescan that
                // found none.
                if (!AIR.containsKey(class_4076.method_18685(cx, sy, cz))) continue;
                FlowSection loaded = e.getValue();
                // Merge visited bits from any currently live section.
                FlowSection old = FlowStore.get(cx, sy, cz);
                if (old != null) loaded.mergeVisitedFrom(old);
                // The cached object is installed with the distances and directions it was stored
                // with.
                FlowStore.put(cx, sy, cz, loaded);
            }
        } else {
            for (int sy = sb.minSy(); sy <= sb.maxSy(); sy++) {
                if (AIR.containsKey(class_4076.method_18685(cx, sy, cz))) {
                    // Built fresh for every section with air in range, replacing any live section
                    // after copying its visited bits over.
                    FlowSection newSec = new FlowSection();
                    // Merge visited bits before swapping.
                    FlowSection oldSec = FlowStore.get(cx, sy, cz);
                    if (oldSec != null) newSec.mergeVisitedFrom(oldSec);
                    FlowStore.put(cx, sy, cz, newSec);
                }
            }
        }

        // In each column, seed the topmost air cell within OPENING_PROBE_DEPTH
        // below the surface. Cached chunks probe only their preloaded sections.
        if (sb.preloaded() != null) {
            // Cached sections already hold their distances, so probing only seeds columns whose
            // opening cell is still unreached there.
            for (int sy : sb.preloaded().keySet()) {
                probeOpenings(cx, sy, cz, heightmap);
            }
        } else {
            for (int sy = sb.minSy(); sy <= sb.maxSy(); sy++) {
                probeOpenings(cx, sy, cz, heightmap);
            }
        }

        // Seed this chunk's boundary cells from its neighbors, then the neighbors' from this chunk.
        for (int sy = sb.minSy(); sy <= sb.maxSy(); sy++) {
            // Only sections of this chunk that have air take distances from all six neighbour
            // sections, including the ones above and below in the same chunk.
            if (!AIR.containsKey(class_4076.method_18685(cx, sy, cz))) continue;
            seedBorderFromNeighbor(cx, sy, cz, cx + 1, sy, cz);
            seedBorderFromNeighbor(cx, sy, cz, cx - 1, sy, cz);
            seedBorderFromNeighbor(cx, sy, cz, cx, sy + 1, cz);
            seedBorderFromNeighbor(cx, sy, cz, cx, sy - 1, cz);
            seedBorderFromNeighbor(cx, sy, cz, cx, sy, cz + 1);
            seedBorderFromNeighbor(cx, sy, cz, cx, sy, cz - 1);
        }

        int[] nDxs = {1, -1, 0,  0};
        int[] nDzs = {0,  0, 1, -1};
        for (int n = 0; n < 4; n++) {
            int nCx = cx + nDxs[n], nCz = cz + nDzs[n];
            // A neighbour chunk without a heightmap has no scan stored yet; its own finalizeChunk
            // will pull from this chunk later.
            if (!HEIGHTMAP.containsKey(class_1923.method_8331(nCx, nCz))) continue;
            for (int sy = sb.minSy(); sy <= sb.maxSy(); sy++) {
                if (!AIR.containsKey(class_4076.method_18685(cx, sy, cz))) continue;
                // Arguments swapped: this chunk's border distances lower the neighbour's cells.
                seedBorderFromNeighbor(nCx, sy, nCz, cx, sy, cz);
            }
        }
    }

    /**
     * Seeds, per column, the highest air cell of this section within OPENING_PROBE_DEPTH below the
     * heightmap value, at distance 0. Example: value 70 and section 4 (y 64..79) probe y 69 down
     * to 64; section 3 (y 48..63) probes 63 down to 62, so one column can seed in two sections.
     * The first air cell found ends the column's probe whether or not it was already reached.
     */
    private static void probeOpenings(int cx, int sy, int cz, int[] heightmap) {
        long secKey = class_4076.method_18685(cx, sy, cz);
        long[] airBits = AIR.get(secKey);
        if (airBits == null) return;
        FlowSection sec = FlowStore.get(cx, sy, cz);
        if (sec == null) return;

        for (int lz = 0; lz < 16; lz++)
            for (int lx = 0; lx < 16; lx++) {
                int hmVal = heightmap[lz * 16 + lx];
                int probeTop = Math.min((sy << 4) + 15, hmVal - 1);
                int probeBot = Math.max(sy << 4, hmVal - OPENING_PROBE_DEPTH);
                for (int wy = probeTop; wy >= probeBot; wy--) {
                    int li = FlowSection.idx(lx, wy & 15, lz);
                    if ((airBits[li >> 6] & (1L << (li & 63))) == 0) continue;
                    if (sec.getDist(li) == UNREACHED) {
                        sec.setDist(li, (short) 0);
                        enqueueFirst(packPos((cx << 4) + lx, wy, (cz << 4) + lz));
                    }
                    break;
                }
            }
    }

    /**
     * Chunk key of the cell drainOne expanded last, or Long.MIN_VALUE.
     */
    public static long getActiveChunkKey() { return activeChunkKey; }

    // ── Per-BFS-entry processing ──────────────────────────────────────────────
    private static int drainOne(long packed, int minY, int maxY) {
        // Expands one queued cell, returning 0 for entries outside minY..maxY, beyond
        // maxActiveRadius, no longer air, without a section or unreached. A cell may sit in a
        // queue several times; each expansion uses its current distance, and propagate writes only
        // strictly smaller ones, so repeats just offer the same distances again.
        int wx = unpackX(packed);
        int wy = unpackY(packed);
        int wz = unpackZ(packed);

        if (wy < minY || wy > maxY) return 0;

        int sx = wx >> 4, sy = wy >> 4, sz = wz >> 4;
        // Radius is measured from the player's chunk at drain time, so cells queued while the
        // player was elsewhere may be dropped.
        if (Math.max(Math.abs(sx - playerCx), Math.abs(sz - playerCz)) > maxActiveRadius) return 0;

        long   sectionKey = class_4076.method_18685(sx, sy, sz);
        long[] airBits    = AIR.get(sectionKey);
        if (airBits == null) return 0;

        int lx = wx & 15, ly = wy & 15, lz = wz & 15;
        int li = FlowSection.idx(lx, ly, lz);
        if ((airBits[li >> 6] & (1L << (li & 63))) == 0) return 0;

        FlowSection sec = FlowStore.get(sx, sy, sz);
        if (sec == null) return 0;

        short cd = sec.getDist(li);
        if (cd == UNREACHED) return 0;

        short nd = (short)(cd + 1);
        // Stops at 32766 so the next distance never equals the UNREACHED marker.
        if (nd == UNREACHED) return 0;

        // Neighbours are lowered before computeDir runs, so the gradient sees the distances this
        // step just wrote.
        propagate(wx + 1, wy,     wz,     nd);
        propagate(wx - 1, wy,     wz,     nd);
        propagate(wx,     wy + 1, wz,     nd);
        propagate(wx,     wy - 1, wz,     nd);
        propagate(wx,     wy,     wz + 1, nd);
        propagate(wx,     wy,     wz - 1, nd);

        // Example: with minCaveDistance 6, a cell at distance 5 spreads further but gets no
        // direction here.
        if (cd >= minCaveDistance) computeDir(wx, wy, wz, sec, li, cd);

        // This records the chunk of the most recently expanded cell for getActiveChunkKey, and
        // marks that chunk dirty for the cache flush.
        activeChunkKey = class_1923.method_8331(sx, sz);
        FlowManager.markDirty(activeChunkKey);

        return 1;
    }

    // ── Sky pathfind ──────────────────────────────────────────────────────────
    // Starts a new walk when the start cell is air but still unreached and the
    // cooldown has elapsed.
    public static void tryRunSkyPathfind(int startWx, int startWy, int startWz) {
        // Only one walk runs at a time; a walk in progress or a running cooldown ignores the
        // request.
        if (skyActive || skyPathfindCooldown > 0) return;

        int pSx = startWx >> 4, pSy = startWy >> 4, pSz = startWz >> 4;
        long[] pAirBits = AIR.get(class_4076.method_18685(pSx, pSy, pSz));
        if (pAirBits == null) return;
        int pLi = FlowSection.idx(startWx & 15, startWy & 15, startWz & 15);
        if ((pAirBits[pLi >> 6] & (1L << (pLi & 63))) == 0) return;

        FlowSection pSec = FlowStore.get(pSx, pSy, pSz);
        // A start cell that already has a distance needs no walk, since the BFS already reaches
        // it.
        if (pSec == null || pSec.getDist(pLi) != UNREACHED) return;

        SKY_FRONTIER.clear();
        SKY_VISITED.clear();
        long start = packPos(startWx, startWy, startWz);
        SKY_FRONTIER.add(start);
        SKY_VISITED.add(start);
        // tickSkyPathfind picks the walk up from the next processTick call.
        skyActive = true;
    }

    // Called every tick while skyActive; processes up to SKY_CELLS_PER_TICK cells.
    private static void tickSkyPathfind() {
        // Walks upward-first through air cells from the start until one lies within
        // OPENING_PROBE_DEPTH of its column's heightmap value, then seeds it at distance 0 so the
        // ordinary BFS spreads back down to the start. Neighbours are queued without an air test;
        // non-air and unstored cells are discarded on poll but still count as steps.
        int steps = 0;
        while (steps < SKY_CELLS_PER_TICK) {
            Long packed = SKY_FRONTIER.poll();
            // An empty frontier means no opening is reachable through stored air; the walk ends
            // and the cooldown starts.
            if (packed == null) { finishSkyPathfind(); return; }

            int wx = unpackX(packed), wy = unpackY(packed), wz = unpackZ(packed);
            int sx = wx >> 4, sy = wy >> 4, sz = wz >> 4;

            long[] airBits = AIR.get(class_4076.method_18685(sx, sy, sz));
            if (airBits == null) { steps++; continue; }
            int li = FlowSection.idx(wx & 15, wy & 15, wz & 15);
            if ((airBits[li >> 6] & (1L << (li & 63))) == 0) { steps++; continue; }

            int[] hm = HEIGHTMAP.get(class_1923.method_8331(sx, sz));
            // Air bits are only set below the heightmap value, so this passes for air within
            // OPENING_PROBE_DEPTH below the surface, where probeOpenings finds openings too. A
            // missing heightmap never ends the walk here.
            if (hm != null && wy >= hm[(wz & 15) * 16 + (wx & 15)] - OPENING_PROBE_DEPTH) {
                // Found opening floor — seed BFS and stop.
                FlowSection sec = FlowStore.get(sx, sy, sz);
                if (sec != null && sec.getDist(li) == UNREACHED) {
                    sec.setDist(li, (short) 0);
                    // Added to NEAR_QUEUE directly, without enqueue's routing or size cap.
                    NEAR_QUEUE.add(packed);
                }
                finishSkyPathfind();
                return;
            }

            // The frontier is ordered by descending Y, so exploration favours climbing.
            long nb;
            if (SKY_VISITED.add(nb = packPos(wx,   wy+1, wz  ))) SKY_FRONTIER.add(nb);
            if (SKY_VISITED.add(nb = packPos(wx+1, wy,   wz  ))) SKY_FRONTIER.add(nb);
            if (SKY_VISITED.add(nb = packPos(wx-1, wy,   wz  ))) SKY_FRONTIER.add(nb);
            if (SKY_VISITED.add(nb = packPos(wx,   wy,   wz+1))) SKY_FRONTIER.add(nb);
            if (SKY_VISITED.add(nb = packPos(wx,   wy,   wz-1))) SKY_FRONTIER.add(nb);
            if (SKY_VISITED.add(nb = packPos(wx,   wy-1, wz  ))) SKY_FRONTIER.add(nb);

            steps++;
        }
        // Budget exhausted this tick; keep going next tick.
    }

    /**
     * Ends a walk whether or not it found an opening, and starts the SKY_PATHFIND_INTERVAL
     * cooldown counted in processTick calls.
     */
    private static void finishSkyPathfind() {
        SKY_FRONTIER.clear();
        SKY_VISITED.clear();
        skyActive           = false;
        skyPathfindCooldown = SKY_PATHFIND_INTERVAL;
    }

    /**
     * Offers each face cell of section (nsx, nsy, nsz), plus one, to the touching face cell of
     * (sx, sy, sz). dx = 1 means the neighbour lies on the -x side, so its lx 15 face touches this
     * section's lx 0, with u and v running over the other two axes. Sections that are not
     * face-adjacent, the same section included, return without work.
     */
    private static void seedBorderFromNeighbor(int sx, int sy, int sz,
                                               int nsx, int nsy, int nsz) {
        FlowSection nSec = FlowStore.get(nsx, nsy, nsz);
        if (nSec == null) return;

        int dx = sx - nsx, dy = sy - nsy, dz = sz - nsz;

        for (int u = 0; u < 16; u++) {
            for (int v = 0; v < 16; v++) {
                int nLx, nLy, nLz, sLx, sLy, sLz;
                if      (dx ==  1) { nLx = 15; nLy = u; nLz = v; sLx =  0; sLy = u; sLz = v; }
                else if (dx == -1) { nLx =  0; nLy = u; nLz = v; sLx = 15; sLy = u; sLz = v; }
                else if (dy ==  1) { nLx = u; nLy = 15; nLz = v; sLx = u; sLy =  0; sLz = v; }
                else if (dy == -1) { nLx = u; nLy =  0; nLz = v; sLx = u; sLy = 15; sLz = v; }
                else if (dz ==  1) { nLx = u; nLy = v; nLz = 15; sLx = u; sLy = v; sLz =  0; }
                else if (dz == -1) { nLx = u; nLy = v; nLz =  0; sLx = u; sLy = v; sLz = 15; }
                else return;

                int nLi = FlowSection.idx(nLx, nLy, nLz);
                short nDist = nSec.getDist(nLi);
                if (nDist == UNREACHED) continue;

                short newDist = (short)(nDist + 1);
                if (newDist == UNREACHED) continue;

                // propagate applies the air, improvement and maxBfsDistance checks and queues the
                // cell.
                propagate((sx << 4) + sLx, (sy << 4) + sLy, (sz << 4) + sLz, newDist);
            }
        }
    }

    /**
     * Writes newDist into an air cell only if it is strictly lower than the stored one and not
     * above maxBfsDistance, then queues the cell so it spreads further. Cells in sections without
     * air or without a FlowSection are ignored. Example: stored 12, an offer of 12 is refused and
     * 11 is written.
     */
    private static void propagate(int wx, int wy, int wz, short newDist) {
        int sx = wx >> 4, sy = wy >> 4, sz = wz >> 4;
        long   sectionKey = class_4076.method_18685(sx, sy, sz);
        long[] airBits    = AIR.get(sectionKey);
        if (airBits == null) return;

        int lx = wx & 15, ly = wy & 15, lz = wz & 15;
        int li = FlowSection.idx(lx, ly, lz);
        if ((airBits[li >> 6] & (1L << (li & 63))) == 0) return;

        FlowSection sec = FlowStore.get(sx, sy, sz);
        if (sec == null) return;
        if (sec.getDist(li) <= newDist) return;
        if (newDist > maxBfsDistance) return;

        sec.setDist(li, newDist);
        enqueue(packPos(wx, wy, wz));
    }

    // ── Flow direction (3D gradient + no-flow settling) ───────────────────────
    private static void computeDir(int wx, int wy, int wz, FlowSection sec, int li, short cd) {
        // Derives a unit flow vector down the distance gradient, toward lower distance and so
        // toward the nearest seed. Example: dxP 10, dxN 12 give gx = -1, so fx = +1 and the flow
        // points to +x. When every axis cancels, tunnel currents may borrow an average of
        // neighbouring directions; otherwise the cell is stored settled with a zero vector.
        int dxP = safeGetDist(wx + 1, wy, wz);
        int dxN = safeGetDist(wx - 1, wy, wz);
        int dyP = safeGetDist(wx, wy + 1, wz);
        int dyN = safeGetDist(wx, wy - 1, wz);
        int dzP = safeGetDist(wx, wy, wz + 1);
        int dzN = safeGetDist(wx, wy, wz - 1);

        float gx = grad(dxP, dxN, cd);
        float gy = grad(dyP, dyN, cd);
        float gz = grad(dzP, dzN, cd);

        float fx = -gx, fy = -gy, fz = -gz;
        float mag = (float) Math.sqrt(fx * fx + fy * fy + fz * fz);
        // Below 0.0001 the direction counts as undefined, e.g. equal distances on both sides of
        // every axis.
        if (mag >= 0.0001f) {
            float inv = 1.0f / mag;
            sec.setFlow(li, fx * inv, fy * inv, fz * inv, false);
            return;
        }

        // && binds tighter than ||, so this needs tunnelCurrents and at least one axis with both
        // neighbours reached, such as a straight corridor whose two sides hold equal distances.
        if (tunnelCurrents && (dxP != Integer.MIN_VALUE && dxN != Integer.MIN_VALUE
                || dyP != Integer.MIN_VALUE && dyN != Integer.MIN_VALUE
                || dzP != Integer.MIN_VALUE && dzN != Integer.MIN_VALUE)) {
            float cfx = 0, cfy = 0, cfz = 0;
            int   count = 0;
            for (int[] d : NEIGHBOR_DELTAS) {
                int nx = wx + d[0], ny = wy + d[1], nz = wz + d[2];
                FlowSection ns = FlowStore.get(nx >> 4, ny >> 4, nz >> 4);
                if (ns == null) continue;
                int ni = FlowSection.idx(nx & 15, ny & 15, nz & 15);
                // Only neighbours with a non-settled direction are averaged; settled ones would
                // add zero vectors and shrink the average.
                if (ns.hasFlow(ni) && !ns.isSettled(ni)) {
                    cfx += ns.dirX(ni);
                    cfy += ns.dirY(ni);
                    cfz += ns.dirZ(ni);
                    count++;
                }
            }
            if (count > 0) {
                cfx /= count; cfy /= count; cfz /= count;
                float cmag = (float) Math.sqrt(cfx * cfx + cfy * cfy + cfz * cfz);
                // Borrowed directions that mostly cancel, e.g. two neighbours pointing opposite
                // ways, average below 0.1 and the cell settles instead.
                if (cmag > 0.1f) {
                    float inv = 1.0f / cmag;
                    sec.setFlowTunnel(li, cfx * inv, cfy * inv, cfz * inv);
                    return;
                }
            }
        }

        sec.setFlow(li, 0, 0, 0, true); // no-flow settle handler
    }

    // Returns Integer.MIN_VALUE for any missing or unreachable cell so that grad()
    // can detect non-existent neighbors (voids) and apply a one-sided gradient instead
    // of treating them as distance=0 and inflating the force vector.
    private static int safeGetDist(int wx, int wy, int wz) {
        // >> 4 and & 15 floor correctly for negatives: x = -1 is section -1, local 15.
        FlowSection sec = FlowStore.get(wx >> 4, wy >> 4, wz >> 4);
        if (sec == null) return Integer.MIN_VALUE;
        short d = sec.getDist(FlowSection.idx(wx & 15, wy & 15, wz & 15));
        // d & 0xFFFF leaves the non-negative distances this class writes unchanged.
        return d == UNREACHED ? Integer.MIN_VALUE : (d & 0xFFFF);
    }

    // Two-sided: average slope when both neighbors exist.
    // One-sided: slope against the center when only one neighbor exists.
    // No valid neighbors: returns 0.
    private static float grad(int plus, int minus, int center) {
        boolean hp = plus  != Integer.MIN_VALUE;
        boolean hn = minus != Integer.MIN_VALUE;
        // Example: plus 10, minus 12 gives -1; plus 10 with minus missing and center 11 also gives
        // -1, so one-sided slopes keep the same scale.
        if (hp && hn) return (plus - minus) * 0.5f;
        if (hp) return plus  - center;
        if (hn) return center - minus;
        return 0;
    }

    // ── Block change ──────────────────────────────────────────────────────────
    public static void invalidateBlock(class_638 world, class_2338 pos) {
        // Only queues the block's section for a later rescan; world is not used here, and the near
        // or far choice uses the player's chunk at call time.
        int sx = pos.method_10263() >> 4, sy = pos.method_10264() >> 4, sz = pos.method_10260() >> 4;
        long secKey = class_4076.method_18685(sx, sy, sz);
        if (RESCAN_SET.add(secKey)) {
            int dist = Math.max(Math.abs(sx - playerCx), Math.abs(sz - playerCz));
            if (dist <= NEAR_RADIUS) RESCAN_NEAR.add(secKey);
            else RESCAN_FAR.add(secKey);
        }
    }

    /**
     * Rebuilds one section from the world held by class_310.method_1551().field_1687: refreshes
     * the chunk's heightmap, recomputes air, clears cells that lost air, re-queues cells that
     * still have distances, reseeds openings and exchanges border distances with the six neighbour
     * sections. A null world or chunk leaves everything as it was.
     */
    private static void doRescanSection(long sectionKey) {
        int sx = class_4076.method_18686(sectionKey);
        int sy = class_4076.method_18689(sectionKey);
        int sz = class_4076.method_18690(sectionKey);

        class_638 world = class_310.method_1551().field_1687;
        if (world == null) return;
        class_2818 chunk = world.method_2935().method_21730(sx, sz);
        if (chunk == null) return;

        long chunkKey = class_1923.method_8331(sx, sz);
        int[] heightmap = new int[256];
        for (int lz = 0; lz < 16; lz++)
            for (int lx = 0; lx < 16; lx++)
                heightmap[lz * 16 + lx] = chunk.method_12005(class_2902.class_2903.field_13203, lx, lz);
        // Always recomputed here, so buildAirBitsFromWorld below reuses it rather than an older
        // one.
        HEIGHTMAP.put(chunkKey, heightmap);

        long[] newAirBits = buildAirBitsFromWorld(world, sx, sy, sz);
        if (newAirBits == null) return;

        boolean hasAir = false;
        for (long b : newAirBits) if (b != 0) { hasAir = true; break; }
        // The FlowSection stays in FlowStore with every cell cleared and unreached, so neighbours
        // stop taking distances from it.
        if (!hasAir) {
            AIR.remove(sectionKey);
            FlowSection sec = FlowStore.get(sx, sy, sz);
            if (sec != null) {
                for (int i = 0; i < FlowSection.CELLS; i++) {
                    sec.clear(i);
                    sec.setDist(i, UNREACHED);
                }
            }
            return;
        }

        // AIR.put returns the previous array; only a section that had none gets added to the
        // chunk's index.
        if (AIR.put(sectionKey, newAirBits) == null) {
            CHUNK_AIR_INDEX
                .computeIfAbsent(chunkKey, k -> new ConcurrentLinkedDeque<>())
                .add(sectionKey);
        }

        FlowSection sec = FlowStore.get(sx, sy, sz);
        if (sec == null) {
            sec = new FlowSection();
            FlowStore.put(sx, sy, sz, sec);
        }

        for (int i = 0; i < FlowSection.CELLS; i++) {
            // Cells that stopped being air lose their flow and distance. Cells that are still air
            // keep their distances, which can only be lowered afterwards, and spread again, so new
            // air in this section takes distances from them.
            if ((newAirBits[i >> 6] & (1L << (i & 63))) == 0 && (sec.hasFlow(i) || sec.getDist(i) != UNREACHED)) {
                sec.clear(i);
                sec.setDist(i, UNREACHED);
            } else if (sec.getDist(i) != UNREACHED) {
                // Decodes i as lx = i & 15, lz = (i >> 4) & 15, ly = i >> 8, relying on
                // FlowSection.idx using that layout. Example: i = 660 gives lx 4, lz 9, ly 2.
                enqueue(packPos((sx << 4) + (i & 15), (sy << 4) + (i >> 8), (sz << 4) + ((i >> 4) & 15)));
            }
        }

        // Re-seed the opening cells within OPENING_PROBE_DEPTH below the surface.
        for (int lz = 0; lz < 16; lz++)
            for (int lx = 0; lx < 16; lx++) {
                // Same probe as probeOpenings, but against the freshly built air bits.
                int hmVal    = heightmap[lz * 16 + lx];
                int probeTop = Math.min((sy << 4) + 15, hmVal - 1);
                int probeBot = Math.max(sy << 4, hmVal - OPENING_PROBE_DEPTH);
                for (int wy = probeTop; wy >= probeBot; wy--) {
                    int li = FlowSection.idx(lx, wy & 15, lz);
                    if ((newAirBits[li >> 6] & (1L << (li & 63))) == 0) continue;
                    if (sec.getDist(li) == UNREACHED) {
                        sec.setDist(li, (short) 0);
                        enqueueFirst(packPos((sx << 4) + lx, wy, (sz << 4) + lz));
                    }
                    break;
                }
            }

        // Re-seed border cells with neighbors
        // Seeding runs in both directions, so new air can take distances from its neighbours and
        // pass them on to them.
        for (int[] d : NEIGHBOR_DELTAS) {
            seedBorderFromNeighbor(sx, sy, sz, sx + d[0], sy + d[1], sz + d[2]);
            seedBorderFromNeighbor(sx + d[0], sy + d[1], sz + d[2], sx, sy, sz);
        }
    }

    /**
     * Recomputes one section's air bits with the same rule as onChunkLoad: below the column's
     * heightmap value, and either a missing section, method_38292 true, or a state
     * CaveDetector.isAirPassable accepts. Uses the cached heightmap when present and stores a
     * fresh one otherwise; returns null only when method_21730 gives no chunk.
     */
    private static long[] buildAirBitsFromWorld(class_638 world, int sx, int sy, int sz) {
        long chunkKey = class_1923.method_8331(sx, sz);
        int[] heightmap = HEIGHTMAP.get(chunkKey);
        class_2818 chunk = world.method_2935().method_21730(sx, sz);
        if (chunk == null) return null;
        if (heightmap == null) {
            heightmap = new int[256];
            for (int lz = 0; lz < 16; lz++)
                for (int lx = 0; lx < 16; lx++)
                    heightmap[lz * 16 + lx] = chunk.method_12005(class_2902.class_2903.field_13203, lx, lz);
            HEIGHTMAP.put(chunkKey, heightmap);
        }

        class_2826[] sections = chunk.method_12006();
        int bottomSy = chunk.method_32891();
        int sIdx = sy - bottomSy;
        class_2826 cs = (sIdx >= 0 && sIdx < sections.length) ? sections[sIdx] : null;

        long[] airBits = new long[64];
        for (int ly = 0; ly < 16; ly++) {
            int wy = (sy << 4) + ly;
            for (int lz = 0; lz < 16; lz++)
                for (int lx = 0; lx < 16; lx++) {
                    int ht = heightmap[lz * 16 + lx];
                    if (wy < ht) {
                        boolean isAir = (cs == null || cs.method_38292() || CaveDetector.isAirPassable(cs.method_12254(lx, ly, lz)));
                        if (isAir) {
                            int li = FlowSection.idx(lx, ly, lz);
                            airBits[li >> 6] |= (1L << (li & 63));
                        }
                    }
                }
        }
        return airBits;
    }

    /**
     * Re-drives the BFS for one chunk: pulls border distances from the six neighbour sections of
     * every stored air section in the chunk, then puts every reached air cell at the head of
     * NEAR_QUEUE and returns how many were queued. These direct addFirst calls skip enqueue's size
     * cap and routing, though drainOne still skips cells beyond maxActiveRadius of the player.
     * Each pass scans all AIR entries to find the chunk's sections.
     */
    public static int forceComputeChunk(int cx, int cz) {
        // Seed border cells for all loaded neighbors to force cross-chunk flow.
        for (var e : AIR.entrySet()) {
            long k = e.getKey();
            if (class_4076.method_18686(k) != cx || class_4076.method_18690(k) != cz) continue;
            int sy = class_4076.method_18689(k);
            seedBorderFromNeighbor(cx, sy, cz, cx + 1, sy, cz);
            seedBorderFromNeighbor(cx, sy, cz, cx - 1, sy, cz);
            seedBorderFromNeighbor(cx, sy, cz, cx, sy + 1, cz);
            seedBorderFromNeighbor(cx, sy, cz, cx, sy - 1, cz);
            seedBorderFromNeighbor(cx, sy, cz, cx, sy, cz + 1);
            seedBorderFromNeighbor(cx, sy, cz, cx, sy, cz - 1);
        }

        int savedCx = playerCx, savedCz = playerCz;
        playerCx = cx; playerCz = cz;
        int queued = 0;

        for (var e : AIR.entrySet()) {
            long k = e.getKey();
            if (class_4076.method_18686(k) != cx || class_4076.method_18690(k) != cz) continue;
            int sy = class_4076.method_18689(k);

            FlowSection sec = FlowStore.get(cx, sy, cz);
            if (sec == null) continue;
            long[] airBits = e.getValue();

            for (int ly = 0; ly < 16; ly++) {
                for (int lz = 0; lz < 16; lz++) {
                    for (int lx = 0; lx < 16; lx++) {
                        int li = FlowSection.idx(lx, ly, lz);
                        if ((airBits[li >> 6] & (1L << (li & 63))) != 0) {
                            if (sec.getDist(li) != UNREACHED) {
                                NEAR_QUEUE.addFirst(packPos((cx << 4) + lx, (sy << 4) + ly, (cz << 4) + lz));
                                queued++;
                            }
                        }
                    }
                }
            }
        }

        playerCx = savedCx; playerCz = savedCz;
        return queued;
    }

    /**
     * Both BFS queues together; rescan and SCANNED backlogs are not counted.
     */
    public static int queueSize()     { return NEAR_QUEUE.size() + FAR_QUEUE.size(); }
    public static int nearQueueSize() { return NEAR_QUEUE.size(); }
    public static int farQueueSize()  { return FAR_QUEUE.size(); }
}
