/*
 * A single long session is run, and each value is then found with Client.number, which searches
 * from the first line echoing a given command. Because commands like /belvelin stats repeat, later
 * readings are anchored on a distinct command typed just before them, such as /belvelin recompute
 * or tick 20.
 */
package com.belvelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /belvelin commands report the live state, and the debug overlay's stats reach chat. */
class CommandsTest {

    @Test
    void commandsReportAndChangeTheLiveState(@TempDir Path dir) throws Exception {
        String out = Client.run(dir, Client.EXAMPLE_WORLD, "join demo 10 41 9", "tick 40",
                "/belvelin stats", "/belvelin status", "/belvelin status 1 0", "/belvelin status x 1", "/belvelin stats",
                "/belvelin compute", "/belvelin status 0 0", "/belvelin clearqueue", "/belvelin status 0 0",
                "/belvelin recompute", "/belvelin stats", "tick 20", "/belvelin stats", "/belvelin debug");

        // Two sections in chunk 0, one in chunk 1 and one in chunk 2 make 4.
        assertEquals(4, Client.number(out, "/belvelin stats", "cached: (\\d+)"));
        assertTrue(out.contains("chunk(0,0) sections=2 cellsWithFlow=432 settled=0 queueSize=0"), out);
        assertTrue(out.contains("cell(10,41,9) block=Block{minecraft:air} airPassable=true hasFlow=YES dist=24"), out);
        // The tunnel crosses the whole of chunk 1: 16 x 4 x 4 = 256 cells.
        assertTrue(out.contains("chunk(1,0) sections=1 cellsWithFlow=256 settled=0 queueSize=0"), out);
        // Checked as one block of text, so the rejected argument prints only its error before the
        // next command.
        assertTrue(out.contains("> /belvelin status x 1\n[chat] Expected integer, got 'x'\n> /belvelin stats\n"
                + "[chat] BelveLin sections cached: 4"), out);
        // compute queues the chunk's 528 reached cells (chamber, shaft, tunnel); clearqueue drops them.
        assertTrue(out.contains("force-computed chunk (0,0): 528 cells in"), out);
        // Chunk 0 holds 48 chamber, 288 shaft (4 x 4 x 18) and 192 tunnel (12 x 4 x 4) cells, 528
        // in all.
        assertEquals(528, Client.number(out, "/belvelin compute", "queueSize=(\\d+)"));
        assertTrue(out.contains("BelveLin: cleared 528 queued BFS cells."), out);
        assertEquals(0, Client.number(out, "/belvelin clearqueue", "queueSize=(\\d+)"));
        assertEquals(0, Client.number(out, "/belvelin recompute", "cached: (\\d+)"));
        // The cache is filled again within 20 ticks after recompute emptied it.
        assertEquals(4, Client.number(out, "tick 20", "cached: (\\d+)"));
        assertTrue(out.contains("BelveLin debug overlay: ON"), out);
        assertTrue(Files.readString(dir.resolve("config/belvelin.json")).contains("\"debugEnabled\": true"));
    }

    @Test
    void debugOverlayPostsFlowStatsEveryTwentyTicks(@TempDir Path dir) {
        String out = Client.run(dir, Client.EXAMPLE_WORLD, "join demo 20 41 9", "tick 20", "/belvelin debug", "tick 40");

        String stats = out.substring(out.indexOf("> /belvelin debug"));
        // Splitting with limit -1 keeps trailing pieces, so the count of pieces minus one is the
        // number of posts: two in 40 ticks.
        assertEquals(2, stats.split("\\[chat] \\[BelveLin] sections=4 near=0 far=0\n", -1).length - 1, out);
    }
}
