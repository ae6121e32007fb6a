package com.belvelin.flow;

import com.belvelin.config.ConfigManager;

import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_5218;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.server.MinecraftServer;

/**
 * Computes a stable per-world directory under the game folder's cache.
 */
public final class WorldKey {

    private WorldKey() {}

    public static Path cacheRoot() {
        // Resolves to cacheDirectory when it is set (a relative one against the game dir), else to
        // <game dir>/cache/belvelin.
        Path gameDir = FabricLoader.getInstance().getGameDir();
        String dir = ConfigManager.get().cacheDirectory;
        return dir == null || dir.isEmpty() ? gameDir.resolve("cache").resolve("belvelin") : gameDir.resolve(dir);
    }

    /**
     * Cache directory for the current world and dimension, or null if not in a world.
     */
    public static Path currentDir() {
        class_310 mc = class_310.method_1551();
        if (mc == null) return null;
        class_638 world = mc.field_1687;
        if (world == null) return null;

        // Dimension id, e.g. "minecraft:overworld" becomes "minecraft_overworld".
        String dim = sanitize(world.method_27983().method_29177().toString());

        // Different saves/servers never share a folder.
        Path root = cacheRoot();
        MinecraftServer integrated = mc.method_1576(); // non-null only in singleplayer
        if (integrated != null) {
            String name = saveFolderName(integrated);
            if (name == null) name = "unknown_save";
            // Singleplayer layout is sp/<save>/<dimension>. Multiplayer uses
            // mp/<field_3761>/<dimension>, and anything else uses unknown/<dimension>.
            return root.resolve("sp").resolve(sanitize(name)).resolve(dim);
        }

        class_642 info = mc.method_1558();
        if (info != null && info.field_3761 != null) {
            return root.resolve("mp").resolve(sanitize(info.field_3761)).resolve(dim);
        }
        return root.resolve("unknown").resolve(dim);
    }

    /**
     * Name of the world save directory, or null if it cannot be determined.
     */
    private static String saveFolderName(MinecraftServer server) {
        try {
            Path savePath = server.method_27050(class_5218.field_24188);
            Path normalized = savePath.normalize();
            Path filename = normalized.getFileName();
            // Falls back to the parent's name when the normalized path has no file-name element.
            if (filename == null && normalized.getParent() != null) filename = normalized.getParent().getFileName();
            return (filename == null) ? null : filename.toString();
        } catch (Throwable t) {
            return null;
        }
    }

    private static String sanitize(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Every char outside letters, digits, '-', '_' and '.' becomes '_'.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.') {
                sb.append(c);
            } else {
                sb.append('_');
            }
        }
        // The result is lowercased as well, so the mapping is not reversible.
        return sb.toString().toLowerCase(Locale.ROOT);
    }
}
