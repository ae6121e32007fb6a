/*
 * Each test starts the client in a temporary game folder through Client.run and then inspects the
 * per-chunk files it leaves under cache/belvelin, in one folder per save (sp) or server (mp) and
 * per dimension, named x_z.cfd.gz. Every Client.run is a fresh start over the same folder, so
 * files one run writes are what the next run loads. FlowCacheIO is called directly to plant
 * edited, corrupt or truncated files, and the dist that /belvelin status prints shows whether a
 * file was reused or the flow was computed again.
 */
package com.belvelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvelin.flow.FlowCacheIO;
import com.belvelin.flow.FlowSection;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The flow cache on disk and its clean-up at start, in the stand-in client. */
class CacheTest {

    @Test
    void chunkFilesAreWrittenAndReusedWhileTheAirMatches(@TempDir Path dir) throws Exception {
        // The example tunnel runs from x 4 to 40, so it touches chunks 0 (x 0..15), 1 (16..31) and
        // 2 (32..47); exactly those three files are expected.
        Client.run(dir, Client.EXAMPLE_WORLD, "join demo 10 41 9", "tick 105");
        Path world = dir.resolve("cache/belvelin/sp/demo/minecraft_overworld");
        try (Stream<Path> files = Files.list(world)) {
            assertEquals(Set.of("0_0.cfd.gz", "1_0.cfd.gz", "2_0.cfd.gz"),
                    files.map(f -> f.getFileName().toString()).collect(Collectors.toSet()));
        }

        // Same air, other distances: the next start takes the file as it is.
        FlowCacheIO.LoadedChunk loaded = FlowCacheIO.readChunk(world, 0, 0);
        Map<Integer, FlowSection> sections = new HashMap<>();
        loaded.sections().forEach(s -> sections.put(s.sy(), s.section()));
        // Cell (10,41,9) sits in section 41 >> 4 = 2 at local y 41 & 15 = 9; 99 is a value the
        // flood never yields here, where it computes 24.
        sections.get(2).setDist(FlowSection.idx(10, 41 & 15, 9), (short) 99);
        // Writing with the loaded hash keeps the file matching the world's air, so only the
        // distance differs.
        FlowCacheIO.writeChunk(world, 0, 0, sections, loaded.hash());
        // Reading dist=99 back proves the file was taken as stored rather than recomputed.
        String reused = Client.run(dir, Client.EXAMPLE_WORLD, "join demo 10 41 9", "tick 20", "/belvelin status");
        assertTrue(reused.contains("cell(10,41,9) block=Block{minecraft:air} airPassable=true hasFlow=YES dist=99"), reused);

        // Other air in that chunk: the file is ignored and the flow computed anew.
        String changed = Client.run(dir, Client.EXAMPLE_WORLD, "fill 12 50 4 13 51 5 air",
                "join demo 10 41 9", "tick 20", "/belvelin status");
        // The fill digs new air at x 12..13, z 4..5, inside chunk 0, so its hash no longer matches
        // and the computed 24 returns in place of 99.
        assertTrue(changed.contains("cell(10,41,9) block=Block{minecraft:air} airPassable=true hasFlow=YES dist=24"), changed);
    }

    @Test
    void everyChangedChunkIsWrittenByTheFlushesOrAtTheStop(@TempDir Path dir) throws Exception {
        // Stopped before the first flush: the changed chunks are written at the stop.
        Client.run(dir, Client.EXAMPLE_WORLD, "join demo 10 41 9", "tick 20");
        try (Stream<Path> files = Files.list(dir.resolve("cache/belvelin/sp/demo/minecraft_overworld"))) {
            // Three files, one per chunk the tunnel and shaft touch, even though 20 ticks end
            // before any flush.
            assertEquals(3, files.count());
        }
        // 81 chunks with flow under a roof, more than the 64 one flush writes.
        Client.config(dir, "{\"minComputeY\": 48}");
        // The stone roof spans x and z 0..143, which is 144 / 16 = 9 chunks a side, so 9 * 9 = 81
        // chunk files.
        Client.run(dir, "fill 0 62 0 143 62 143 stone", "join big 72 60 72", "tick 105");
        try (Stream<Path> files = Files.list(dir.resolve("cache/belvelin/sp/big/minecraft_overworld"))) {
            assertEquals(81, files.count());
        }
    }

    @Test
    void badFilesAreReportedAndTheFlowComputedAnew(@TempDir Path dir) throws Exception {
        Path world = Files.createDirectories(dir.resolve("cache/belvelin/sp/demo/minecraft_overworld"));
        Files.createDirectories(dir.resolve("saves/demo"));
        // A valid gzip stream whose content lacks the expected header, so the reader reports bad
        // magic.
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(world.resolve("0_0.cfd.gz")))) {
            out.write("NOPE and more".getBytes());
        }
        FlowCacheIO.writeChunk(world, 1, 0, Map.of(2, new FlowSection()), 1L);
        byte[] whole = Files.readAllBytes(world.resolve("1_0.cfd.gz"));
        // Keeping half of a valid file cuts the gzip stream short, which fails the read instead of
        // the header check.
        Files.write(world.resolve("1_0.cfd.gz"), Arrays.copyOf(whole, whole.length / 2));

        String out = Client.run(dir, Client.EXAMPLE_WORLD, "join demo 10 41 9", "tick 20", "/belvelin status");
        assertTrue(out.contains("WARN belvelin - BelveLin: bad magic in "), out);
        assertTrue(out.contains("WARN belvelin - BelveLin: failed to read cache "), out);
        // Both bad files are set aside and the fresh flood gives the same dist=24 as a run with no
        // cache.
        assertTrue(out.contains("cell(10,41,9) block=Block{minecraft:air} airPassable=true hasFlow=YES dist=24"), out);
    }

    @Test
    void serversGetTheirOwnFoldersAndPersistingCanBeOff(@TempDir Path dir) throws Exception {
        Client.config(dir, "{\"persistFlowToDisk\": false}");
        // The setting is switched on through the config screen while connected, so only the
        // server's folder gets files.
        Client.run(dir, Client.EXAMPLE_WORLD, "join demo 20 41 9", "tick 105", "connect play.example.org 20 41 9",
                "tick 5", "config", "set belvelin.config.persistFlowToDisk true", "save", "close", "tick 5");

        // With persisting off during the singleplayer session, no sp folder is ever created.
        assertFalse(Files.exists(dir.resolve("cache/belvelin/sp")));
        try (Stream<Path> files = Files.list(dir.resolve("cache/belvelin/mp/play.example.org/minecraft_overworld"))) {
            assertTrue(files.anyMatch(f -> f.toString().endsWith(".cfd.gz")));
        }
    }

    @Test
    void startUpDeletesTheCachesOfGoneSavesAndServers(@TempDir Path dir) throws Exception {
        Path cache = dir.resolve("cache/belvelin");
        for (String folder : new String[] {"sp/kept", "sp/my_world", "sp/gone", "mp/listed.example.org", "mp/unlisted"}) {
            Files.createDirectories(cache.resolve(folder).resolve("minecraft_overworld"));
        }
        Files.createDirectories(dir.resolve("saves/kept"));
        // The save folder "My World" keeps the cache folder my_world, so the match to a save goes
        // through a changed name.
        Files.createDirectories(dir.resolve("saves/My World"));
        Files.writeString(dir.resolve("servers.txt"), "listed.example.org\n");

        // A run with no typed lines is just a start and stop, which is enough for the clean-up.
        String out = Client.run(dir);
        assertTrue(out.contains("pruned orphaned sp cache gone") && out.contains("pruned orphaned mp cache unlisted"), out);
        try (Stream<Path> sp = Files.list(cache.resolve("sp")); Stream<Path> mp = Files.list(cache.resolve("mp"))) {
            assertEquals(Set.of("kept", "my_world", "listed.example.org"), Stream.concat(sp, mp)
                    .map(f -> f.getFileName().toString()).collect(Collectors.toSet()));
        }
    }
}
