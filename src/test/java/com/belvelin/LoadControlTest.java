package com.belvelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Focus, frame rate, distance and dimension limit the flow work. */
class LoadControlTest {

    private static final String PAUSED = "[chat] [BelveLin] Cave flow paused (low FPS)";

    @Test
    void focusFpsDistanceAndDimensionLimitTheWork(@TempDir Path dir) throws Exception {
        // 2000 cells a tick flood this cave in one tick; at 45 FPS, half way between the pause (30)
        // and throttle (60) thresholds, the budget is halved and one tick is not enough.
        Client.config(dir, "{\"bfsBudgetPerTick\": 2000, \"evictIntervalTicks\": 50}");
        String out = Client.run(dir, Client.EXAMPLE_WORLD, "fill 20 40 12 30 43 20 air",
                "focus off", "join demo 20 41 9", "tick 20", "/belvelin status",
                "fps 45", "focus on", "tick 1", "/belvelin status",
                "/belvelin recompute", "focus off", "tick 20", "fps 60", "focus on", "tick 1", "/belvelin status",
                "fps 20", "tick 59", "/belvelin stats", "tick 61",
                "fps 60", "tp 130 41 9", "tick 1", "/belvelin status 0 0", "tick 50", "/belvelin status 0 0",
                "join hell 20 41 9 minecraft:the_nether", "fill 0 30 0 47 62 47 stone", "fill 4 40 4 7 60 7 air",
                "tick 20", "/belvelin stats");

        assertEquals(0, Client.number(out, "focus off", "cellsWithFlow=(\\d+)"));
        assertTrue(Client.number(out, "fps 45", "queueSize=(\\d+)") > 0, out);
        assertEquals(0, Client.number(out, "fps 60", "queueSize=(\\d+)"));
        // Below the pause threshold: one warning, after 60 ticks.
        assertEquals(out.indexOf(PAUSED), out.lastIndexOf(PAUSED));
        assertTrue(out.indexOf(PAUSED) > out.indexOf("> /belvelin stats"), out);
        // Chunk 0 stays loaded 8 chunks away, but the next eviction pass drops it beyond 3 + 3.
        assertEquals(2, Client.number(out, "tp 130 41 9", "sections=(\\d+)"));
        assertEquals(0, Client.number(out, "tick 50", "sections=(\\d+)"));
        assertEquals(0, Client.number(out, "join hell", "sections cached: (\\d+)"));
    }
}
