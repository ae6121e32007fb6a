package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Fabric Loader's FabricLoader: game and config dirs, and entrypoints from fabric.mod.json. */
public interface FabricLoader {
    static FabricLoader getInstance() { return Impl.INSTANCE; }

    Path getGameDir();

    Path getConfigDir();

    <T> List<T> getEntrypoints(String key, Class<T> type);

    /** The one loader of a stand-in session; the stand-in client sets its game dir. */
    final class Impl implements FabricLoader {
        public static final Impl INSTANCE = new Impl();

        private Path gameDir = Path.of("run");
        private JsonObject modJson;

        public void setGameDir(Path gameDir) { this.gameDir = gameDir.toAbsolutePath(); }

        @Override
        public Path getGameDir() { return gameDir; }

        @Override
        public Path getConfigDir() { return gameDir.resolve("config"); }

        /** The mod's fabric.mod.json, read from the class path once. */
        public JsonObject modJson() {
            if (modJson == null) {
                try (Reader reader = new InputStreamReader(
                        Impl.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
                    modJson = JsonParser.parseReader(reader).getAsJsonObject();
                } catch (Exception e) {
                    throw new IllegalStateException("fabric.mod.json can't be read", e);
                }
            }
            return modJson;
        }

        @Override
        public <T> List<T> getEntrypoints(String key, Class<T> type) {
            List<T> result = new ArrayList<>();
            JsonObject entrypoints = modJson().getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) return result;
            for (JsonElement e : entrypoints.getAsJsonArray(key)) {
                String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                try {
                    result.add(type.cast(Class.forName(name, true, Impl.class.getClassLoader())
                            .getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("entrypoint " + name + " can't be created", ex);
                }
            }
            return result;
        }
    }
}
