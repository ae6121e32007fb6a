package com.belvelin.config;

import com.belvelin.BelveLin;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Holds the one BelveLinConfig and keeps it in config/belvelin.json as Gson JSON with every field.
 */
public final class ConfigManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static BelveLinConfig config = new BelveLinConfig();

    private ConfigManager() {}

    public static BelveLinConfig get() { return config; }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("belvelin.json");
    }

    /**
     * Reads the file when there is one; fields it lacks keep their defaults, and a file that can't
     * be read or parsed is logged and the defaults stay. With no file yet the defaults are written,
     * since some settings can only be changed there.
     */
    public static void load() {
        Path file = file();
        if (!Files.exists(file)) {
            save();
            return;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            BelveLinConfig loaded = GSON.fromJson(reader, BelveLinConfig.class);
            if (loaded != null) config = loaded;
        } catch (IOException | JsonParseException e) {
            BelveLin.LOGGER.warn("BelveLin: could not read config {}, using defaults: {}", file, e.toString());
        }
    }

    public static void save() {
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(config));
        } catch (IOException e) {
            BelveLin.LOGGER.warn("BelveLin: could not write config {}: {}", file, e.toString());
        }
    }
}
