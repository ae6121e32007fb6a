/*
 * Motes are checked by position, velocity, age, colour and alpha, as Client.motes parses them from
 * the particles command's output. The example world's air is rebuilt here as boxes so each mote
 * can be tested to lie in air. Tints are checked against one expected colour per biome, with the
 * whole area set to that biome. The debug overlay is checked by counting the block models a render
 * line reports for each marker block.
 */
package com.belvelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Dust motes, their tints, particletest, and the debug overlay, in the stand-in client. */
class ParticlesTest {

    private static boolean exampleAir(int x, int y, int z) {
        // The shaft box at x and z 4..7 covers y 40..60, so it also takes in the chamber at y
        // 58..60 above it.
        boolean shaft = x >= 4 && x <= 7 && z >= 4 && z <= 7 && y >= 40 && y <= 60;
        return shaft || x >= 4 && x <= 40 && y >= 40 && y <= 43 && z >= 8 && z <= 11;
    }

    @Test
    void motesFollowTheFlowFadeInAndOutAndStayInAir(@TempDir Path dir) throws Exception {
        Client.config(dir, "{\"particleDensity\": 3}");
        String out = Client.run(dir, Client.EXAMPLE_WORLD, "join demo 20 41 9", "tick 80", "particles");

        List<double[]> motes = Client.motes(out, "tick 80");
        assertTrue(motes.size() >= 3, out);
        for (double[] m : motes) {
            // Each coordinate is floored to its block before the air test, which also holds for
            // negative values.
            assertTrue(exampleAir((int) Math.floor(m[0]), (int) Math.floor(m[1]), (int) Math.floor(m[2])), out);
            // Alpha rises over the first 15% of the life and falls after 72%; it was set a tick ago.
            double ratio = (m[6] - 1) / m[7];
            // For example, at ratio 0.075 alpha is 0.5 while fading in, and at ratio 0.86 it is 1
            // - 0.14 / 0.28 = 0.5 while fading out.
            double alpha = ratio < 0.15 ? ratio / 0.15 : ratio > 0.72 ? 1 - (ratio - 0.72) / 0.28 : 1;
            // Math.max clamps to 0 where the ratio passes 1 and the formula goes negative; 0.006
            // leaves room for rounding in the printed value.
            assertEquals(Math.max(0, alpha), m[11], 0.006, out);
            // In the plain part of the tunnel a CAVE mote (bluish; the lush ones are green) is carried
            // at 0.12 a tick toward the opening.
            if (m[0] > 9 && m[10] > 0.7) {
                // Beyond x 9 the mote is past the shaft, and a blue channel above 0.7 selects the
                // cave tint (blue 0.86) over the lush one (0.50).
                assertEquals(0.12, Math.sqrt(m[3] * m[3] + m[4] * m[4] + m[5] * m[5]), 0.01, out);
                // Negative x and z with positive y means west, up and north, back toward the shaft
                // and its opening.
                assertTrue(m[3] < 0 && m[4] > 0 && m[5] < 0, out);
            }
        }
    }

    @Test
    void tintsFollowTheBiomeAndPauseStopsSpawning(@TempDir Path dir) throws Exception {
        Client.config(dir, "{\"particleDensity\": 3}");
        String[] biomes = {"minecraft:plains", "minecraft:lush_caves", "minecraft:mangrove_swamp", "minecraft:deep_dark"};
        // Colours are r, g, b in order of the biomes; lush caves and mangrove swamp share one
        // tint.
        double[][] tints = {{0.70, 0.76, 0.86}, {0.62, 0.84, 0.50}, {0.62, 0.84, 0.50}, {0.38, 0.33, 0.48}};
        for (int b = 0; b < biomes.length; b++) {
            // The biome covers every block from y 30 to 62, so each mote in the cave gets that
            // biome's tint.
            String out = Client.run(dir, Client.EXAMPLE_WORLD, "biome 0 30 0 47 62 47 " + biomes[b],
                    "join demo 20 41 9", "tick 40", "particles");
            List<double[]> motes = Client.motes(out, "tick 40");
            assertTrue(motes.size() > 0, out);
            for (double[] m : motes) {
                // 0.071 of slack per channel still tells apart the tints that differ by more than
                // that.
                for (int c = 0; c < 3; c++) assertEquals(tints[b][c], m[8 + c], 0.071, biomes[b] + "\n" + out);
            }
        }
        String paused = Client.run(dir, Client.EXAMPLE_WORLD, "pause on", "join demo 20 41 9", "tick 40", "particles");
        // While the game is paused no motes spawn, so none are live after 40 ticks.
        assertTrue(paused.contains("particles: 0 live"), paused);
    }

    @Test
    void particletestSpawnsAGridAroundThePlayer(@TempDir Path dir) {
        String out = Client.run(dir, Client.EXAMPLE_WORLD, "join demo 20.3 41 9.7", "/belvelin particletest",
                "tick 1", "particles");

        // A 3 x 3 grid gives 9 motes.
        assertTrue(out.contains("particles: 9 live"), out);
        List<double[]> motes = Client.motes(out, "tick 1");
        // The player stands at x 20.3, z 9.7; the grid steps one block each way, and the first
        // five motes come in order of x, then z.
        double[][] grid = {{19.3, 8.7}, {19.3, 9.7}, {19.3, 10.7}, {20.3, 8.7}, {20.3, 9.7}};
        for (int i = 0; i < grid.length; i++) {
            assertEquals(grid[i][0], motes.get(i)[0], 1e-9, out);
            // Each grid mote is placed at y 42, one block above the player's y of 41.
            assertEquals(42.0, motes.get(i)[1], 1e-9, out);
            assertEquals(grid[i][1], motes.get(i)[2], 1e-9, out);
        }
    }

    @Test
    void debugOverlayDrawsEachFlowCellOnTheStrideGridAndTheMarkers(@TempDir Path dir) {
        // Joined in the opening's chunk, so the sky walk never seeds the shaft and the counts stay fixed.
        String out = Client.run(dir, Client.EXAMPLE_WORLD, "join demo 10 41 9", "tick 40", "render",
                "/belvelin debug", "render", "/belvelin debug", "render");

        String off = out.substring(out.indexOf("> render"), out.indexOf("> /belvelin debug"));
        // With the overlay off no block models are drawn.
        assertTrue(off.contains("rendered 0 block models {}"), off);
        // Only the text between turning the overlay on and off is counted.
        String on = out.substring(out.indexOf("overlay: ON"), out.indexOf("overlay: OFF"));
        // On the stride-2 grid within 24 blocks: 60 tunnel cells and 32 shaft cells with flow.
        int bases = Client.drawn(on, "light_blue_concrete") + Client.drawn(on, "lime_concrete");
        int heads = Client.drawn(on, "redstone_block") + Client.drawn(on, "emerald_block");
        // Each drawn flow cell adds one base, one head and one white model, so all three counts
        // equal 92 (60 + 32).
        assertEquals(List.of(92, 92, 92), List.of(bases, heads, Client.drawn(on, "white_concrete")), on);
        // Both colour variants of base and head appear at least once.
        assertTrue(Client.drawn(on, "lime_concrete") > 0 && Client.drawn(on, "emerald_block") > 0, on);
        assertEquals(3, Client.drawn(on, "magenta_concrete"), on);
        assertTrue(!on.contains("matrix stack"), on);
        // After turning the overlay off, rendering draws no models again.
        assertTrue(out.substring(out.indexOf("overlay: OFF")).contains("rendered 0 block models {}"), out);
    }
}
