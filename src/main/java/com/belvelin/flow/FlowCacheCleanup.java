/*
 * Removes cache directories left behind for worlds or servers that are gone. runOnce looks under
 * WorldKey.cacheRoot() at two folders. The sp folder keeps the subdirectories whose names match a
 * sanitized save folder name in the game's saves directory. The mp folder keeps those matching the
 * sanitized field_3761 of an entry in the list built from class_641. Every unmatched directory is
 * removed with deleteTree.
 */
package com.belvelin.flow;

import com.belvelin.BelveLin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_641;
import net.minecraft.class_642;

/**
 * One-shot cleanup: scan the cache directory and delete subdirs for worlds/servers
 * that no longer exist in the user's configuration.
 */
public final class FlowCacheCleanup {

    /**
     * Set before any work, so a run that fails part-way is not repeated by later calls.
     */
    private static volatile boolean done = false;

    private FlowCacheCleanup() {}

    public static void runOnce() {
        if (done) return;
        done = true;
        try {
            // Anything thrown by either pass is logged here instead of reaching the caller.
            Path root = WorldKey.cacheRoot();
            if (!Files.isDirectory(root)) return;
            cleanSinglePlayer(root.resolve("sp"));
            cleanMultiplayer(root.resolve("mp"));
        } catch (Throwable t) {
            BelveLin.LOGGER.warn("BelveLin cache cleanup failed: {}", t.toString());
        }
    }

    private static void cleanSinglePlayer(Path spRoot) throws IOException {
        if (!Files.isDirectory(spRoot)) return;
        Path savesDir = FabricLoader.getInstance().getGameDir().resolve("saves");
        Set<String> existingSaves = new HashSet<>();
        if (Files.isDirectory(savesDir)) {
            try (Stream<Path> s = Files.list(savesDir)) {
                s.filter(Files::isDirectory).forEach(p -> {
                    String name = p.getFileName().toString();
                    // Save folder names go through the same sanitize mapping that produced the
                    // cache directory names, so both are compared in that form.
                    existingSaves.add(sanitize(name));
                });
            }
        }
        try (Stream<Path> dirs = Files.list(spRoot)) {
            dirs.filter(Files::isDirectory).forEach(d -> {
                String key = d.getFileName().toString();
                // If the saves folder is missing, the set stays empty and every sp cache directory
                // is deleted.
                if (!existingSaves.contains(key)) {
                    deleteTree(d);
                    BelveLin.LOGGER.info("BelveLin: pruned orphaned sp cache {}", key);
                }
            });
        }
    }

    /**
     * Multiplayer cleanup defers to Minecraft's own saved server list. If reading the
     * list throws, the cleanup is skipped so no cache is deleted.
     */
    private static void cleanMultiplayer(Path mpRoot) {
        if (!Files.isDirectory(mpRoot)) return;
        // An empty server list, or a null result from class_310.method_1551(), leaves this set
        // empty, and then every mp directory is pruned.
        Set<String> knownServers = new HashSet<>();
        try {
            class_310 mc = class_310.method_1551();
            if (mc != null) {
                class_641 list = new class_641(mc);
                list.method_2981();
                for (int i = 0; i < list.method_2984(); i++) {
                    class_642 info = list.method_2982(i);
                    if (info != null && info.field_3761 != null) {
                        knownServers.add(sanitize(info.field_3761));
                    }
                }
            }
        } catch (Throwable t) {
            // Server list couldn't be read. Skip cleanup.
            BelveLin.LOGGER.debug("BelveLin: skipping mp cache cleanup (couldn't read server list)");
            return;
        }
        try (Stream<Path> dirs = Files.list(mpRoot)) {
            dirs.filter(Files::isDirectory).forEach(d -> {
                String key = d.getFileName().toString();
                if (!knownServers.contains(key)) {
                    deleteTree(d);
                    BelveLin.LOGGER.info("BelveLin: pruned orphaned mp cache {}", key);
                }
            });
        } catch (IOException ignored) {}
    }

    public static void deleteTree(Path p) {
        if (!Files.exists(p)) return;
        try (Stream<Path> walk = Files.walk(p)) {
            // Reverse lexicographic order puts each child path ahead of its parent, so contents
            // are removed before the directory that holds them. A delete that fails is skipped and
            // the rest still run.
            walk.sorted((a, b) -> b.compareTo(a)).forEach(child -> {
                try { Files.deleteIfExists(child); } catch (IOException ignored) {}
            });
        } catch (IOException e) {
            BelveLin.LOGGER.warn("BelveLin: deleteTree failed for {}: {}", p, e.toString());
        }
    }

    /**
     * Letters, digits, '-', '_' and '.' are kept and everything else becomes '_', then the result
     * is lower-cased with Locale.ROOT: "My World!" becomes "my_world_". Different names can share
     * one key, so one surviving match keeps the directory.
     */
    private static String sanitize(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || c == '-' || c == '_' || c == '.') {
                sb.append(c);
            } else {
                sb.append('_');
            }
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }
}
