/*
 * Drives the client-side flow computation from game events. The end-of-tick callback feeds the
 * player's position, movement speed and config into FlowEngine, activates loaded chunks within
 * detectionRange + 2 of the player's chunk, and sets the per-tick work budget from the frame rate.
 * Chunk load and unload events add chunks to the engine and remove them, and block changes
 * invalidate the engine cell and the chunk's disk cache. Chunks whose flow changed collect in a
 * shared dirty set; a two-thread pool drains it to disk every 100 ticks, and shutdown writes what
 * is left synchronously. Nothing reacts to events until register has run.
 */
package com.belvelin.flow;

import com.belvelin.BelveLin;
import com.belvelin.config.BelveLinConfig;
import com.belvelin.config.ConfigManager;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2818;
import net.minecraft.class_310;
import net.minecraft.class_4076;
import net.minecraft.class_638;
import net.minecraft.class_746;

public final class FlowManager {
    private FlowManager() {}

    /**
     * Radius of the sphere around the player's block whose flow cells are marked visited each
     * tick; 6 covers offsets with dx² + dy² + dz² ≤ 36.
     */
    private static final int VISIT_RADIUS_BLOCKS = 6;

    /**
     * Two daemon threads at minimum priority carry the disk deletes and chunk writes, so they
     * never keep the JVM alive. Once shutdown has run, both submit paths return without queuing
     * anything.
     */
    private static final ExecutorService IO_POOL =
            Executors.newFixedThreadPool(2, r -> {
                Thread t = new Thread(r, "BelveLin-IO");
                t.setDaemon(true);
                t.setPriority(Thread.MIN_PRIORITY);
                return t;
            });

    /**
     * Keys of chunks whose flow must be written, packed by class_1923.method_8331. The set is
     * concurrent because IO threads re-add keys after a failed write while the tick thread adds
     * and removes them.
     */
    private static final Set<Long> DIRTY_CHUNKS = ConcurrentHashMap.newKeySet();
    /**
     * Scheduled flushes happen at most once per 100 counted ticks.
     */
    private static final int FLUSH_EVERY_TICKS = 100;

    private static int tickCounter = 0;
    /**
     * Starts at 0, so the first tick whose dimension hash is not 0 also runs invalidateAll.
     */
    private static int lastDimensionHash = 0;
    private static int lastFlushTick = 0;
    private static long lastDebugFlushTick = 0;

    /**
     * Chunk the player stood in at the last activation; MIN_VALUE forces activation on the next
     * tick after invalidateAll.
     */
    private static int lastActivationCx = Integer.MIN_VALUE;
    private static int lastActivationCz = Integer.MIN_VALUE;

    /**
     * NaN until the first tick, so the first speed check is skipped instead of measuring from the
     * origin.
     */
    private static double lastPlayerX = Double.NaN;
    private static double lastPlayerZ = Double.NaN;

    /**
     * The pause message appears once, after 60 consecutive ticks below the pause threshold.
     * fpsPaused stops further counting and repeat messages until the frame rate recovers.
     */
    private static boolean fpsPaused = false;
    private static int fpsLowTicks = 0;
    private static final int FPS_LOW_TICKS_REQUIRED = 60;

    /**
     * Hooks the tick and chunk events, runs the cache cleanup once, passes the thread and queue
     * limits to FlowEngine, then seeds the engine from chunks already loaded around the player.
     */
    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(FlowManager::onTick);

        ClientChunkEvents.CHUNK_LOAD.register((world, chunk) -> {
            class_310 mc = class_310.method_1551();
            // Loads from another world, or before a player exists, are ignored.
            if (mc == null || mc.field_1687 != world || mc.field_1724 == null) return;
            BelveLinConfig cfg = ConfigManager.get();
            int pCx = mc.field_1724.method_31477() >> 4;
            int pCz = mc.field_1724.method_31479() >> 4;
            // Only chunks within a square of detectionRange + 2 chunks are submitted. With range
            // 8, a chunk 11 chunks away on either axis is skipped; activateChunksInRange submits
            // it later if the player comes near.
            int maxDist = cfg.detectionRange + 2;
            if (Math.abs(chunk.method_12004().field_9181 - pCx) > maxDist ||
                Math.abs(chunk.method_12004().field_9180 - pCz) > maxDist) return;
            submitChunkLoad(world, chunk, cfg);
        });

        ClientChunkEvents.CHUNK_UNLOAD.register((world, chunk) -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 != world) return;
            // An unloaded chunk has no flow left to write, so it is no longer dirty.
            DIRTY_CHUNKS.remove(class_1923.method_8331(chunk.method_12004().field_9181, chunk.method_12004().field_9180));
            FlowEngine.onChunkUnload(chunk.method_12004().field_9181, chunk.method_12004().field_9180);
        });

        FlowCacheCleanup.runOnce();

        BelveLinConfig cfg = ConfigManager.get();
        // These three values are read once here; this class passes later changes to them on to
        // nowhere.
        FlowEngine.configure(cfg.initThreads, cfg.maxQueueSize, cfg.maxBatchesPerTick);

        invalidateAll();
    }

    /**
     * The pool stops taking work and the writes already queued finish (for up to 10 seconds), then
     * the chunks still dirty are written synchronously on the calling thread. Any error is
     * swallowed.
     */
    public static void shutdown() {
        IO_POOL.shutdown();
        try { IO_POOL.awaitTermination(10, TimeUnit.SECONDS); } catch (InterruptedException ignored) {}
        try { flushAllDirty(); } catch (Throwable ignored) {}
    }

    /** Called for each chunk whose flow changed; the flushes write only these chunks. */
    static void markDirty(long chunkKey) { DIRTY_CHUNKS.add(chunkKey); }

    /**
     * Wipes engine state and pending writes; dirty chunks are dropped, not flushed. It then
     * resubmits each loaded chunk in the (2·(detectionRange+2)+1)² square around the player, for
     * example 21 × 21 = 441 positions for range 8.
     */
    public static void invalidateAll() {
        FlowEngine.clear();
        DIRTY_CHUNKS.clear();
        lastActivationCx = Integer.MIN_VALUE;
        lastActivationCz = Integer.MIN_VALUE;

        class_310 mc = class_310.method_1551();
        // Without a world or player only the reset happens. The MIN_VALUE markers then make the
        // next tick activate chunks.
        if (mc == null || mc.field_1687 == null || mc.field_1724 == null) return;

        class_638 world = mc.field_1687;
        BelveLinConfig cfg = ConfigManager.get();
        int pCx = mc.field_1724.method_31477() >> 4;
        int pCz = mc.field_1724.method_31479() >> 4;
        int radius = cfg.detectionRange + 2;

        for (int dz = -radius; dz <= radius; dz++) {
            for (int dx = -radius; dx <= radius; dx++) {
                class_2818 chunk = world.method_2935().method_21730(pCx + dx, pCz + dz);
                if (chunk != null) submitChunkLoad(world, chunk, cfg);
            }
        }
    }

    /**
     * >> 4 turns block coordinates into chunk coordinates, rounding negatives down (x = -1 gives
     * chunk -1). The chunk's cache file is deleted asynchronously, not rewritten.
     */
    public static void onBlockChanged(class_2338 pos) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1687 == null) return;
        FlowEngine.invalidateBlock(mc.field_1687, pos);
        int cx = pos.method_10263() >> 4;
        int cz = pos.method_10260() >> 4;
        invalidateChunkOnDisk(cx, cz);
    }

    /**
     * Deletion comes before invalidateAll so that the init threads cannot reload the old files.
     */
    public static boolean deleteCurrentWorldCache() {
        // The cache directory goes first, so the chunks invalidateAll hands to the init threads
        // can't reload the old files. In-memory state is cleared either way. The method returns
        // false when there is no cache directory, and nothing on disk is touched then.
        Path dir = WorldKey.currentDir();
        if (dir != null) {
            FlowCacheCleanup.deleteTree(dir);
            BelveLin.LOGGER.info("BelveLin: deleted cache directory {}", dir);
        }
        invalidateAll();
        return dir != null;
    }

    /**
     * Scans every stored section and keeps those whose section X and Z match, counting cells with
     * flow and, among those, settled cells. The cost grows with the whole store, not with one
     * chunk.
     */
    public static String describeChunk(int cx, int cz) {
        int sections = 0, cells = 0, settled = 0;
        for (Map.Entry<Long, FlowSection> e : FlowStore.entries()) {
            long k = e.getKey();
            if (class_4076.method_18686(k) != cx || class_4076.method_18690(k) != cz) continue;
            sections++;
            FlowSection s = e.getValue();
            for (int i = 0; i < FlowSection.CELLS; i++) {
                if (s.hasFlow(i)) { cells++; if (s.isSettled(i)) settled++; }
            }
        }
        return String.format("chunk(%d,%d) sections=%d cellsWithFlow=%d settled=%d queueSize=%d (near=%d far=%d)",
                cx, cz, sections, cells, settled, FlowEngine.queueSize(),
                FlowEngine.nearQueueSize(), FlowEngine.farQueueSize());
    }

    private static void onTick(class_310 mc) {
        BelveLinConfig cfg = ConfigManager.get();
        if (!cfg.enabled) return;

        class_638 world = mc.field_1687;
        class_746 player = mc.field_1724;
        if (world == null || player == null) return;

        // In unsupported dimensions nothing runs and lastDimensionHash keeps its value.
        if (!CaveDetector.isSupportedDimension(world)) return;

        // A dimension change drops all flow data and rebuilds around the player
        int dh = world.method_27983().method_29177().hashCode();
        if (dh != lastDimensionHash) {
            lastDimensionHash = dh;
            fpsLowTicks = 0;
            fpsPaused = false;
            invalidateAll();
        }
        // Only ticks that pass the checks above are counted, so the flush, eviction and debug
        // intervals measure active ticks.
        tickCounter++;

        int pCx = player.method_31477() >> 4;
        int pCz = player.method_31479() >> 4;

        // Horizontal displacement per tick is compared in squared form. With fastMoveSpeed 0.5,
        // moving 0.3 on X and 0.4 on Z gives 0.25, which is not above 0.25, so the player is not
        // fast.
        boolean fast = false;
        if (!Double.isNaN(lastPlayerX)) {
            double vx = player.method_23317() - lastPlayerX;
            double vz = player.method_23321() - lastPlayerZ;
            double threshold = cfg.fastMoveSpeed;
            fast = vx * vx + vz * vz > threshold * threshold;
        }
        lastPlayerX = player.method_23317();
        lastPlayerZ = player.method_23321();

        FlowEngine.setMovingFast(fast);
        // Engine work reaches detectionRange + 6 chunks, wider than the activation radius (+2) and
        // the eviction radius (+3).
        FlowEngine.setMaxActiveRadius(cfg.detectionRange + 6);
        // These setters run before processTick, so each tick's processing sees this tick's
        // position, bounds and settings.
        FlowEngine.setPlayerChunk(pCx, pCz);
        FlowEngine.setDepthBounds(cfg.minCaveDistance, cfg.maxBfsDistance);
        FlowEngine.setTunnelCurrents(cfg.tunnelCurrents);

        // Activation runs only when the player enters another chunk, or after invalidateAll.
        if (pCx != lastActivationCx || pCz != lastActivationCz) {
            activateChunksInRange(world, pCx, pCz, cfg);
            lastActivationCx = pCx;
            lastActivationCz = pCz;
        }

        // The configured Y range is narrowed to the world's bounds.
        int minY = Math.max(cfg.minComputeY, world.method_31607());
        int maxY = Math.min(cfg.maxComputeY, world.method_31600());

        int fps = mc.method_47599();
        int pause = cfg.fpsPauseThreshold;
        int throt = cfg.fpsThrottleThreshold;
        int budget = cfg.bfsBudgetPerTick;

        // Below the pause threshold no work is done; between pause and throttle the budget scales linearly
        if (!mc.method_1569()) {
            // When mc.method_1569() is false no work is done, and the low-FPS state resets.
            budget = 0;
            fpsLowTicks = 0;
            fpsPaused = false;
        } else if (fps > 0 && fps < pause) {
            // A reading of 0 fps skips this branch and the throttle, so the full budget is used.
            budget = 0;
            if (!fpsPaused) {
                fpsLowTicks++;
                if (fpsLowTicks >= FPS_LOW_TICKS_REQUIRED && player != null) {
                    player.method_7353(
                            class_2561.method_43470("[BelveLin] Cave flow paused (low FPS)").method_27692(class_124.field_1054),
                            false);
                    fpsPaused = true;
                }
            }
        } else {
            if (fps > 0 && fps < throt) {
                // Linear scale: with pause 20, throttle 40, budget 1000 and fps 30, the budget
                // becomes 1000 × 10 / 20 = 500. Multiplying first keeps integer precision, and
                // Math.max avoids a zero divisor when both thresholds are equal.
                budget = budget * (fps - pause) / Math.max(1, throt - pause);
            }
            fpsLowTicks = 0;
            fpsPaused = false;
        }

        FlowEngine.processTick(budget, minY, maxY);
        FlowEngine.tryRunSkyPathfind(
                player.method_31477(), player.method_31478(), player.method_31479());
        // Runs after processTick, so cells that gained flow this tick can be marked visited at
        // once.
        markVisitedNearPlayer(player.method_24515());

        // Every evictIntervalTicks ticks (at least 1), chunks at a Chebyshev distance above
        // detectionRange + 3 are evicted. Their dirty keys are dropped unwritten, and activation
        // then runs even if the player has not moved.
        if (tickCounter % Math.max(1, cfg.evictIntervalTicks) == 0) {
            FlowEngine.evictFarChunks(pCx, pCz, cfg.detectionRange + 3);
            DIRTY_CHUNKS.removeIf(k -> FlowEngine.chebDist(class_1923.method_8325(k), class_1923.method_8332(k), pCx, pCz)
                    > cfg.detectionRange + 3);
            activateChunksInRange(world, pCx, pCz, cfg);
        }

        // Nothing is written while persistFlowToDisk is off, but dirty keys keep collecting.
        if (cfg.persistFlowToDisk && tickCounter - lastFlushTick >= FLUSH_EVERY_TICKS) {
            lastFlushTick = tickCounter;
            scheduleDirtyFlush();
        }

        // Debug stats go to chat every 20 counted ticks.
        if (FlowDebugRenderer.isEnabled() && tickCounter - lastDebugFlushTick >= 20) {
            flushDebugStats(mc);
            lastDebugFlushTick = tickCounter;
        }
    }

    /**
     * Submits only chunks the engine does not know and the client has loaded. Positions without a
     * loaded chunk are tried again at the next activation.
     */
    private static void activateChunksInRange(class_638 world, int pCx, int pCz, BelveLinConfig cfg) {
        int radius = cfg.detectionRange + 2;
        for (int dz = -radius; dz <= radius; dz++) {
            for (int dx = -radius; dx <= radius; dx++) {
                int ncx = pCx + dx;
                int ncz = pCz + dz;
                if (FlowEngine.isChunkKnown(ncx, ncz)) continue;
                class_2818 chunk = world.method_2935().method_21730(ncx, ncz);
                if (chunk != null) submitChunkLoad(world, chunk, cfg);
            }
        }
    }

    /**
     * >> 4 turns the Y range into section indices (Y -64 gives section -4). The cache directory is
     * looked up only when persistence is on, and is null otherwise.
     */
    private static void submitChunkLoad(class_638 world, class_2818 chunk, BelveLinConfig cfg) {
        int minSy = Math.max(cfg.minComputeY >> 4, world.method_31607() >> 4);
        int maxSy = Math.min(cfg.maxComputeY >> 4, (world.method_31600() >> 4));
        boolean persist = cfg.persistFlowToDisk;
        Path cacheDir = persist ? WorldKey.currentDir() : null;
        FlowEngine.onChunkLoad(world, chunk, minSy, maxSy, persist, cacheDir);
    }

    /**
     * Visits each block of the sphere. World coordinates split into a section index (>> 4) and a
     * local offset 0..15 (& 15); for example x = -17 gives section -2, local 15. Sections missing
     * from the store are skipped. A newly visited cell marks its chunk dirty so that the flag is
     * saved.
     */
    private static void markVisitedNearPlayer(class_2338 center) {
        int r = VISIT_RADIUS_BLOCKS;
        int r2 = r * r;
        for (int dy = -r; dy <= r; dy++) {
            int wy = center.method_10264() + dy;
            int sy = wy >> 4;
            int ly = wy & 15;
            for (int dz = -r; dz <= r; dz++) {
                int wz = center.method_10260() + dz;
                int sz = wz >> 4;
                int lz = wz & 15;
                for (int dx = -r; dx <= r; dx++) {
                    if (dx * dx + dy * dy + dz * dz > r2) continue;
                    int wx = center.method_10263() + dx;
                    int sx = wx >> 4;
                    int lx = wx & 15;
                    FlowSection sec = FlowStore.get(sx, sy, sz);
                    if (sec == null) continue;
                    int i = FlowSection.idx(lx, ly, lz);
                    if (sec.hasFlow(i) && !sec.isVisited(i)) {
                        sec.markVisited(i);
                        DIRTY_CHUNKS.add(class_1923.method_8331(sx, sz));
                    }
                }
            }
        }
    }

    /**
     * The directory is resolved when the task runs, not when it is submitted.
     */
    private static void invalidateChunkOnDisk(int cx, int cz) {
        BelveLinConfig cfg = ConfigManager.get();
        if (!cfg.persistFlowToDisk) return;
        if (IO_POOL.isShutdown()) return;
        IO_POOL.submit(() -> {
            Path dir = WorldKey.currentDir();
            if (dir != null) FlowCacheIO.deleteChunk(dir, cx, cz);
        });
    }

    private static void scheduleDirtyFlush() {
        if (IO_POOL.isShutdown()) return;
        Path dir = WorldKey.currentDir();
        if (dir == null) return;

        // Section keys are reduced to the keys of dirty chunks, so each changed chunk is written at
        // most once per flush.
        Set<Long> chunkKeys = ConcurrentHashMap.newKeySet();
        // Only dirty chunks that still have sections in the store are queued. Dirty keys with no
        // stored sections stay in the set.
        for (Map.Entry<Long, FlowSection> e : FlowStore.entries()) {
            long k = e.getKey();
            long ck = class_1923.method_8331(class_4076.method_18686(k), class_4076.method_18690(k));
            if (DIRTY_CHUNKS.contains(ck)) chunkKeys.add(ck);
        }
        // At most 64 chunk writes are queued per flush; the rest stay dirty for the next one. A key
        // leaves the set before its write, so a change made meanwhile marks the chunk again. The
        // directory is captured when the flush is scheduled, not when each write runs.
        int batch = 64;
        for (Long key : chunkKeys) {
            if (batch-- <= 0) break;
            DIRTY_CHUNKS.remove(key);
            int cx = class_1923.method_8325(key);
            int cz = class_1923.method_8332(key);
            IO_POOL.submit(() -> writeChunkSafe(dir, cx, cz, key));
        }
    }

    /**
     * Writes on the calling thread with no batch limit, removing each key before its write. Keys
     * with no stored sections get their file deleted by writeChunkSafe.
     */
    private static void flushAllDirty() {
        Path dir = WorldKey.currentDir();
        if (dir == null || !ConfigManager.get().persistFlowToDisk) return;
        for (long key : DIRTY_CHUNKS) {
            DIRTY_CHUNKS.remove(key);
            int cx = class_1923.method_8325(key);
            int cz = class_1923.method_8332(key);
            writeChunkSafe(dir, cx, cz, key);
        }
    }

    /**
     * Gathers the chunk's sections keyed by section Y. An empty map deletes the chunk's file;
     * otherwise the sections are written together with the engine's hash for the chunk. Any
     * failure is logged and the key is added back, so a later flush tries again.
     */
    private static void writeChunkSafe(Path dir, int cx, int cz, long key) {
        try {
            Map<Integer, FlowSection> sectionsBySy = new LinkedHashMap<>();
            for (Map.Entry<Long, FlowSection> e : FlowStore.entries()) {
                long k = e.getKey();
                if (class_4076.method_18686(k) != cx || class_4076.method_18690(k) != cz) continue;
                sectionsBySy.put(class_4076.method_18689(k), e.getValue());
            }
            if (sectionsBySy.isEmpty()) {
                FlowCacheIO.deleteChunk(dir, cx, cz);
            } else {
                long hash = FlowEngine.getChunkHash(cx, cz);
                FlowCacheIO.writeChunk(dir, cx, cz, sectionsBySy, hash);
            }
        } catch (IOException e) {
            BelveLin.LOGGER.warn("BelveLin: write failed ({},{}): {} \u2014 will retry", cx, cz, e.toString());
            DIRTY_CHUNKS.add(key);
        } catch (Throwable t) {
            BelveLin.LOGGER.warn("BelveLin: write failed ({},{}): {}", cx, cz, t.toString());
            DIRTY_CHUNKS.add(key);
        }
    }

    /**
     * The counts are read on the calling thread. The chat message is posted through mc.execute and
     * is skipped if the player is gone by the time it runs.
     */
    private static void flushDebugStats(class_310 mc) {
        int cached = FlowStore.size();
        int near = FlowEngine.nearQueueSize();
        int far = FlowEngine.farQueueSize();
        final String msg = String.format("[BelveLin] sections=%d near=%d far=%d", cached, near, far);
        mc.execute(() -> {
            if (mc.field_1724 != null) {
                mc.field_1724.method_7353(class_2561.method_43470(msg).method_27692(class_124.field_1063), false);
            }
        });
    }
}
