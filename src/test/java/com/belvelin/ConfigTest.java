/*
 * These tests check how config/belvelin.json is read at start, how the config screen shows, takes
 * and saves values, and what its buttons do. A file is written with Client.config before a run,
 * and screen text, warnings and the saved file are then read back. A file that exists but fails is
 * left as it was, since a save happens only when there is no file. One test also watches the scan
 * threads by name, to see that saving rebuilds the engine.
 */
package com.belvelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The config file, the config screen and its buttons, in the stand-in client. */
class ConfigTest {

    @Test
    void editedFileIsInForceAtTheNextStart(@TempDir Path dir) throws Exception {
        // A density of 0 should give no motes at all, while the fields absent from the file keep
        // their defaults.
        Client.config(dir, "{\"particleDensity\": 0}");
        String out = Client.run(dir, Client.EXAMPLE_WORLD, "config", "join demo 20 41 9", "tick 60", "particles");

        // Detection Range shows its default 3, since the file sets only particleDensity.
        assertTrue(out.contains("Particle Density = 0.0 ") && out.contains("Detection Range = 3 "), out);
        assertTrue(out.contains("particles: 0 live"), out);
    }

    @Test
    void fileThatCannotBeReadIsReportedAndTheDefaultsStay(@TempDir Path dir) throws Exception {
        // The trailing comma and the missing brace make the JSON fail to parse.
        Client.config(dir, "{ \"particleDensity\": 0,");
        String broken = Client.run(dir, "config");
        assertTrue(broken.contains("WARN belvelin - BelveLin: could not read config"), broken);
        assertTrue(broken.contains("Particle Density = 0.75 "), broken);
        // The broken file is not replaced by defaults, so the edit is still there to correct.
        assertEquals("{ \"particleDensity\": 0,", Files.readString(dir.resolve("config/belvelin.json")));

        Files.delete(dir.resolve("config/belvelin.json"));
        // A folder at the file's path exists, so no defaults are written, yet opening it as a
        // reader throws an IOException, the second failure path.
        Files.createDirectory(dir.resolve("config/belvelin.json"));
        String unreadable = Client.run(dir, "config");
        assertTrue(unreadable.contains("WARN belvelin - BelveLin: could not read config"), unreadable);
        assertTrue(unreadable.contains("Particle Density = 0.75 "), unreadable);
    }

    @Test
    void screenShowsTranslatedOptionsHoldsValuesAndSaves(@TempDir Path dir) throws Exception {
        // The count is taken first, since other threads of that name may already be running.
        long before = initThreads();
        String out = Client.run(dir, Client.EXAMPLE_WORLD, "join demo 20 41 9", "tick 5", "config",
                "set belvelin.config.particleDensity 7", "set belvelin.config.maxBfsDistance 1234",
                "set belvelin.config.detectionRange abc", "set belvelin.config.enabled maybe",
                "set belvelin.config.initThreads 1", "save", "/belvelin recompute", "tick 20");

        String screen = out.substring(out.indexOf("> config"), out.indexOf("> set"));
        // Options are lines indented by two or more spaces and starting with "option ", and the
        // screen shows 27 of them.
        assertEquals(27, screen.split("\n  +option ").length - 1, screen);
        assertTrue(screen.contains("button Delete This World's Cache (Delete)"), screen);
        // Every name and tooltip is translated: only the keys in brackets are raw.
        assertFalse(screen.replaceAll("\\[belvelin\\.config\\.\\w+]", "").contains("belvelin.config"), screen);
        assertTrue(screen.contains("a relative path is taken from the game folder"), screen);
        // A density of 7 is held at 3.0, and a distance of 1234 is stored as 1250.
        assertTrue(out.contains("pending belvelin.config.particleDensity = 3.0"), out);
        assertTrue(out.contains("pending belvelin.config.maxBfsDistance = 1250"), out);
        // A non-number and a word that is not a boolean are refused, so those fields keep their
        // old values.
        assertTrue(out.contains("refused belvelin.config.detectionRange"), out);
        assertTrue(out.contains("refused belvelin.config.enabled"), out);
        String saved = Files.readString(dir.resolve("config/belvelin.json"));
        // The saved file holds the adjusted values, and detectionRange stays 3 after its refusal.
        assertTrue(saved.contains("\"particleDensity\": 3.0") && saved.contains("\"maxBfsDistance\": 1250")
                && saved.contains("\"initThreads\": 1") && saved.contains("\"detectionRange\": 3"), saved);
        // The engine was reconfigured: its old scan threads stopped and one new one serves the rescan.
        long deadline = System.currentTimeMillis() + 3000;
        while (initThreads() != before + 1 && System.currentTimeMillis() < deadline) Thread.sleep(50);
        // The old threads stop asynchronously, so the count is polled for up to 3 seconds before
        // the final check.
        assertEquals(before + 1, initThreads());
    }

    private static long initThreads() {
        // Threads are matched by their exact name, across every live thread of the JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("BelveLin-ChunkInit")).count();
    }

    @Test
    void deleteButtonClearsThisWorldsCacheOnlyInAWorld(@TempDir Path dir) throws Exception {
        Path cache = Files.createDirectories(dir.resolve("cache/belvelin/sp/demo/minecraft_overworld"));
        Files.writeString(cache.resolve("note.txt"), "kept until deleted");
        Files.createDirectories(dir.resolve("saves/demo"));
        String out = Client.run(dir, Client.EXAMPLE_WORLD, "config", "press belvelin.config.deleteCacheCurrent", "close",
                "join demo 20 41 9", "tick 110", "config", "press belvelin.config.deleteCacheCurrent", "close",
                "/belvelin stats", "tick 20", "/belvelin stats");

        String title = out.substring(out.indexOf("> press"), out.indexOf("> join"));
        // The first press comes before any world is joined, so it posts nothing and deletes
        // nothing.
        assertFalse(title.contains("[chat]") || title.contains("deleted"), title);
        assertTrue(out.contains("[chat] [BelveLin] Current world cache cleared."), out);
        // The delete removes the whole world folder, including a file the flow code never wrote.
        assertFalse(Files.exists(cache.resolve("note.txt")));
        // After the delete, the flow is rebuilt to the same 4 sections within 20 ticks.
        assertEquals(4, Client.number(out, "tick 20", "cached: (\\d+)"));
        // The flushes wrote the flow before the press; after the delete, the stop writes every chunk's file again.
        for (String chunk : new String[] {"0_0", "1_0", "2_0"}) assertTrue(Files.exists(cache.resolve(chunk + ".cfd.gz")), chunk);
    }

    @Test
    void cacheDirectorySettingMovesTheCacheAndItsCleanUp(@TempDir Path dir) throws Exception {
        Client.config(dir, "{\"cacheDirectory\": \"mycache\"}");
        Path orphan = Files.createDirectories(dir.resolve("mycache/sp/gone"));
        Path elsewhere = Files.createDirectories(dir.resolve("cache/belvelin/sp/gone"));
        // The relative path is resolved against the game folder, and the clean-up at start only
        // runs there.
        Client.run(dir, Client.EXAMPLE_WORLD, "join demo 20 41 9", "tick 105");

        assertFalse(Files.exists(orphan));
        // The orphan under the default location survives, as that folder is no longer the cache.
        assertTrue(Files.exists(elsewhere));
        assertTrue(Files.exists(dir.resolve("mycache/sp/demo/minecraft_overworld/1_0.cfd.gz")));
    }
}
