package com.belvelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Flow field, block changes and the sky walk, in the stand-in client. */
class FlowTest {

    @Test
    void flowGrowsAwayFromTheOpeningAndPointsBackToIt(@TempDir Path dir) throws Exception {
        Client.config(dir, "{\"particleDensity\": 3}");
        String out = Client.run(dir, Client.EXAMPLE_WORLD, "join demo 10 41 9", "tick 40",
                "/belvelin status", "particles", "/belvelin status 0 0",
                "tp 30 41 9", "tick 1", "/belvelin status",
                "tp 5 56 5", "tick 1", "/belvelin status",
                "tp 5 54 5", "tick 1", "/belvelin status",
                "tp 300 41 9", "tick 1", "/belvelin status 0 0");

        int near = Client.number(out, "/belvelin status", "dist=(\\d+)");
        int far = Client.number(out, "tp 30 41 9", "dist=(\\d+)");
        assertTrue(far > near, out);
        // Cells nearer the opening than minCaveDistance (6) get no direction.
        assertTrue(out.contains("cell(5,56,5) block=Block{minecraft:air} airPassable=true hasFlow=no"), out);
        assertTrue(out.contains("cell(5,54,5) block=Block{minecraft:air} airPassable=true hasFlow=YES dist=6"), out);
        // Motes leave along the flow: west, up and north, toward the shaft and its opening.
        List<double[]> motes = Client.motes(out, "tick 40");
        assertTrue(motes.size() > 0, out);
        for (double[] m : motes) {
            if (m[0] < 30) assertTrue(m[3] <= 0 && m[4] > 0 && m[5] <= 0, out);
        }
        // Sections are kept per chunk and dropped when the chunk unloads.
        assertEquals(2, Client.number(out, "/belvelin status 0 0", "sections=(\\d+)"));
        assertEquals(0, Client.number(out, "tp 300 41 9", "sections=(\\d+)"));
    }

    @Test
    void flatSpotsSettleOrCarryTheCurrentAroundThem(@TempDir Path dir) {
        // A 1x1 tunnel between two shafts has a flat middle between opposing flows: it settles. A
        // cell between two shafts that both rise carries their common upward current. Each lies in
        // one chunk, so both sides of it are flooded in the same tick.
        String out = Client.run(dir, List.of("fill 0 -64 0 47 62 47 stone", "fill 0 63 0 47 63 47 grass_block",
                        "fill 17 40 6 17 60 6 air", "fill 27 40 6 27 60 6 air", "fill 18 40 6 26 40 6 air",
                        "fill 20 58 19 24 60 21 air", "fill 21 40 20 21 57 20 air", "fill 23 40 20 23 57 20 air",
                        "setblock 22 40 20 air"),
                "join demo 22 40 6", "tick 40", "/belvelin debug", "render",
                "config", "set belvelin.config.tunnelCurrents false", "save", "close",
                "/belvelin recompute", "tick 40", "render");

        String before = out.substring(out.indexOf("> render"), out.indexOf("> config"));
        assertEquals(List.of(1, 1), List.of(Client.drawn(before, "yellow_concrete"), Client.drawn(before, "purple_concrete")));
        String after = out.substring(out.lastIndexOf("> render"));
        assertEquals(List.of(2, 0), List.of(Client.drawn(after, "yellow_concrete"), Client.drawn(after, "purple_concrete")));
    }

    @Test
    void blockChangesReshapeTheFlow(@TempDir Path dir) {
        String out = Client.run(dir, Client.EXAMPLE_WORLD, "fill 20 40 13 24 43 16 air", "join demo 21 41 14",
                "tick 105", "/belvelin status",
                "setblock 5 50 5 cave_air",
                "setblock 21 41 12 air", "tick 20", "/belvelin status",
                "tp 20 41 9", "setblock 20 41 9 stone", "tick 5", "/belvelin status",
                "config", "set belvelin.config.persistFlowToDisk false", "save");

        // The second chamber is sealed, then dug into.
        assertTrue(out.contains("cell(21,41,14) block=Block{minecraft:air} airPassable=true hasFlow=no"), out);
        assertTrue(out.contains("cell(21,41,14) block=Block{minecraft:air} airPassable=true hasFlow=YES"), out);
        assertTrue(out.contains("cell(20,41,9) block=Block{minecraft:stone} airPassable=false hasFlow=no"), out);
        // Air for air asks for nothing, so that chunk's cache stays; the dug chunk's is dropped (and,
        // with persisting off, not written anew at the stop).
        Path cache = dir.resolve("cache/belvelin/sp/demo/minecraft_overworld");
        assertTrue(Files.exists(cache.resolve("0_0.cfd.gz")));
        assertFalse(Files.exists(cache.resolve("1_0.cfd.gz")));
    }

    @Test
    void skyWalkSeedsTheOpeningAboveUnreachedAir(@TempDir Path dir) {
        // Without focus the flood does not run: the probe's 16 seeds wait in the queue, and the walk
        // climbs from the player up the shaft and adds its own (within 60 ticks, even if its first
        // try found the shaft's chunk not yet in the flow and had to wait out its 40-tick cooldown).
        String out = Client.run(dir, Client.EXAMPLE_WORLD, "focus off", "join demo 20 41 9", "tick 60",
                "/belvelin status", "focus on", "tick 5", "/belvelin status");

        assertTrue(out.contains("queueSize=17 (near=17 far=0)"), out);
        assertTrue(out.contains("cell(20,41,9) block=Block{minecraft:air} airPassable=true hasFlow=YES"), out);
    }
}
