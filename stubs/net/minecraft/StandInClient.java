/*
 * Drives the mod without a game window: each input line is cut at its first # and trimmed, and the
 * rest is run as a world edit, join, tick, frame, config-screen action or slash command, with any
 * exception printed so that the next line still runs. Start-up loads the mod's translations, then
 * runs the client entrypoints, and only then builds the particle factories, so factories
 * registered during initialisation still get their sprites.
 */
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.isxander.yacl3.gui.YACLScreen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.particle.v1.FabricSpriteProvider;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Stand-in for the Minecraft client itself: creates class_310, calls the mods' client entrypoints,
 * builds the registered particle factories from the particle JSON and textures, then runs typed
 * lines (see the README) in place of a window, a server and a player's hands.
 */
public final class StandInClient implements FabricClientCommandSource {
    /** Chunks within this many chunks of the player are loaded, as with a view distance of 8. */
    private static final int VIEW_DISTANCE = 8;

    private final Path gameDir;
    private final class_310 mc = new class_310();
    private final Map<class_5321<class_1937>, class_638> worlds = new HashMap<>();
    private CommandDispatcher<FabricClientCommandSource> dispatcher;
    private YACLScreen screen;

    private StandInClient(Path gameDir) { this.gameDir = gameDir; }

    /** Runs one session: start-up, then every line until `quit` or the end of input, then the stop. */
    public static void run(Path gameDir, BufferedReader in) throws IOException {
        FabricLoader.Impl.INSTANCE.setGameDir(gameDir);
        Files.createDirectories(gameDir);
        StandInClient client = new StandInClient(gameDir.toAbsolutePath());
        client.start();
        String line;
        while ((line = in.readLine()) != null) {
            System.out.println("> " + line);
            int comment = line.indexOf('#');
            String typed = (comment < 0 ? line : line.substring(0, comment)).trim();
            if (typed.isEmpty()) continue;
            if (typed.equals("quit")) break;
            try {
                client.handle(typed);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client.mc);
    }

    private void start() throws IOException {
        JsonObject mod = FabricLoader.Impl.INSTANCE.modJson();
        try (InputStream lang = resource("assets/" + mod.get("id").getAsString() + "/lang/en_us.json")) {
            if (lang != null) {
                Map<String, String> entries = new HashMap<>();
                JsonParser.parseReader(new InputStreamReader(lang, StandardCharsets.UTF_8)).getAsJsonObject()
                        .entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
                class_5250.addTranslations(entries);
            }
        }
        // Unlike the real client, no CLIENT_STARTED event fires after these entrypoints have run.
        for (ClientModInitializer init : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            init.onInitializeClient();
        }
        for (var e : ParticleFactoryRegistry.Impl.INSTANCE.pending.entrySet()) {
            class_2960 id = class_7923.field_41180.method_10221(e.getKey());
            try {
                List<class_1058> sprites = loadSprites(id);
                FabricSpriteProvider provider = () -> sprites;
                mc.field_1713.factories.put(e.getKey(), e.getValue().create(provider));
            } catch (IOException ex) {
                System.out.println("Failed to load particle " + id + ": " + ex.getMessage());
            }
        }
    }

    private static InputStream resource(String path) {
        return StandInClient.class.getClassLoader().getResourceAsStream(path);
    }

    /** The sprites named by assets/NS/particles/PATH.json, each of which must have its texture. */
    private static List<class_1058> loadSprites(class_2960 id) throws IOException {
        if (id == null) throw new IOException("particle type is not registered");
        String json = "assets/" + id.getNamespace() + "/particles/" + id.method_12832() + ".json";
        List<class_1058> sprites = new ArrayList<>();
        try (InputStream in = resource(json)) {
            if (in == null) throw new IOException("missing particle definition " + json);
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            for (JsonElement texture : new Gson().fromJson(reader, JsonObject.class).getAsJsonArray("textures")) {
                class_2960 tex = class_2960.method_60654(texture.getAsString());
                String png = "assets/" + tex.getNamespace() + "/textures/particle/" + tex.method_12832() + ".png";
                // Only the texture file's presence is checked and the image is never read, unlike
                // the game, which stitches particle textures into its particle atlas.
                try (InputStream image = resource(png)) {
                    if (image == null) throw new IOException("missing texture " + png);
                }
                sprites.add(new class_1058(tex));
            }
        }
        if (sprites.isEmpty()) throw new IOException("no textures in " + json);
        return sprites;
    }

    private void handle(String line) throws Exception {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "fill" -> fill(i(w[1]), i(w[2]), i(w[3]), i(w[4]), i(w[5]), i(w[6]), w[7]);
            case "setblock" -> fill(i(w[1]), i(w[2]), i(w[3]), i(w[1]), i(w[2]), i(w[3]), w[4]);
            case "biome" -> biome(w);
            case "join", "connect" -> join(w);
            case "tp" -> {
                requireWorld();
                mc.field_1724.x = d(w[1]);
                mc.field_1724.y = d(w[2]);
                mc.field_1724.z = d(w[3]);
                updateLoadedChunks();
            }
            case "tick" -> tick(w.length > 1 ? i(w[1]) : 1);
            case "fps" -> mc.fps = i(w[1]);
            case "focus" -> mc.focused = onOff(w[1]);
            case "pause" -> mc.paused = onOff(w[1]);
            case "render" -> render();
            case "particles" -> particles();
            case "config" -> {
                ModMenuApi api = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
                screen = (YACLScreen) api.getModConfigScreenFactory().create(null);
                System.out.println(screen.describe());
            }
            case "set" -> System.out.println(openScreen().set(w[1], w.length > 2 ? line.split("\\s+", 3)[2] : ""));
            case "press" -> System.out.println(openScreen().press(w[1]));
            case "save" -> System.out.println(openScreen().save());
            case "close" -> screen = null;
            default -> {
                if (!line.startsWith("/")) throw new IllegalArgumentException("unknown line: " + line);
                if (dispatcher == null) throw new IllegalStateException("client commands exist only in a world");
                try {
                    dispatcher.execute(line.substring(1), this);
                } catch (CommandSyntaxException e) {
                    sendError(class_2561.method_43470(e.getMessage()));
                }
            }
        }
    }

    private static int i(String s) { return Integer.parseInt(s); }

    private static double d(String s) { return Double.parseDouble(s); }

    private static boolean onOff(String s) {
        if (!s.equals("on") && !s.equals("off")) throw new IllegalArgumentException("on or off, not " + s);
        return s.equals("on");
    }

    private YACLScreen openScreen() {
        if (screen == null) throw new IllegalStateException("no config screen is open");
        return screen;
    }

    private void requireWorld() {
        if (mc.field_1687 == null) throw new IllegalStateException("not in a world");
    }

    private class_638 world(class_5321<class_1937> key) {
        return worlds.computeIfAbsent(key, class_638::new);
    }

    /** The world edits go to: the joined one, else the overworld. */
    private class_638 editedWorld() {
        return mc.field_1687 != null ? mc.field_1687 : world(class_1937.field_25179);
    }

    private void fill(int x1, int y1, int z1, int x2, int y2, int z2, String id) {
        class_2248 block = class_2246.byId(id);
        if (block == null) throw new IllegalArgumentException("unknown block " + id);
        class_638 world = editedWorld();
        int changed = 0;
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                int cx = x >> 4, cz = z >> 4;
                class_2818 chunk = world.chunks.computeIfAbsent(class_1923.method_8331(cx, cz),
                        k -> new class_2818(new class_1923(cx, cz)));
                for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                    if (chunk.method_12010(new class_2338(x, y, z), block.method_9564(), 3) != null) changed++;
                }
            }
        }
        System.out.println("changed " + changed + " blocks");
        if (world == mc.field_1687) updateLoadedChunks();
    }

    private void biome(String[] w) {
        class_6880<class_1959> biome = class_638.biome(w[7]);
        class_638 world = editedWorld();
        for (int x = Math.min(i(w[1]), i(w[4])) & ~3; x <= Math.max(i(w[1]), i(w[4])); x += 4)
            for (int y = Math.min(i(w[2]), i(w[5])) & ~3; y <= Math.max(i(w[2]), i(w[5])); y += 4)
                for (int z = Math.min(i(w[3]), i(w[6])) & ~3; z <= Math.max(i(w[3]), i(w[6])); z += 4)
                    world.setBiome(x, y, z, biome);
    }

    /** join SAVE X Y Z [DIM] (singleplayer) or connect ADDRESS X Y Z [DIM] (multiplayer). */
    private void join(String[] w) throws IOException {
        leaveWorld();
        if (w[0].equals("join")) {
            Path saveDir = gameDir.resolve("saves").resolve(w[1]);
            Files.createDirectories(saveDir);
            mc.server = new class_1132(saveDir);
            mc.serverEntry = null;
        } else {
            mc.server = null;
            mc.serverEntry = new class_642(w[1]);
        }
        class_5321<class_1937> dimension = class_5321.of("dimension", w.length > 5 ? w[5] : "minecraft:overworld");
        mc.field_1687 = world(dimension);
        mc.field_1724 = new class_746(d(w[2]), d(w[3]), d(w[4]));
        // Commands are registered only on the first join, and that dispatcher is kept afterwards,
        // whereas Fabric fires this callback again on each join.
        if (dispatcher == null) {
            dispatcher = new CommandDispatcher<>();
            ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() {});
        }
        System.out.println("joined " + w[1] + " in " + dimension.method_29177());
        updateLoadedChunks();
    }

    private void leaveWorld() {
        class_638 world = mc.field_1687;
        if (world == null) return;
        for (class_2818 chunk : List.copyOf(world.chunkManager.loaded.values())) {
            ClientChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(world, chunk);
            world.chunkManager.loaded.remove(class_1923.method_8331(chunk.method_12004().field_9181, chunk.method_12004().field_9180));
        }
    }

    /** Loads every chunk within the view distance of the player and unloads those beyond it. */
    private void updateLoadedChunks() {
        class_638 world = mc.field_1687;
        int pcx = mc.field_1724.method_31477() >> 4, pcz = mc.field_1724.method_31479() >> 4;
        for (var e : world.chunks.entrySet()) {
            class_2818 chunk = e.getValue();
            boolean near = Math.max(Math.abs(chunk.method_12004().field_9181 - pcx),
                    Math.abs(chunk.method_12004().field_9180 - pcz)) <= VIEW_DISTANCE;
            boolean loaded = world.chunkManager.loaded.containsKey(e.getKey());
            if (near && !loaded) {
                world.chunkManager.loaded.put(e.getKey(), chunk);
                ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(world, chunk);
            } else if (!near && loaded) {
                ClientChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(world, chunk);
                world.chunkManager.loaded.remove(e.getKey());
            }
        }
    }

    /** Client ticks at 20 a second: tick listeners, queued tasks, then the particles. */
    private void tick(int n) throws InterruptedException {
        long next = System.nanoTime();
        for (int t = 0; t < n; t++) {
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            next += 50_000_000L;
            // In the real client, particles tick inside the client tick before END_CLIENT_TICK,
            // START_CLIENT_TICK also fires, and particles stop while the game is paused; here the
            // end event comes first, no start event fires, and mc.paused is never checked.
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
            mc.runTasks();
            mc.field_1713.tick();
        }
    }

    /** One frame: the after-entities stage with a fresh matrix stack and the camera at the player's eyes. */
    private void render() {
        requireWorld();
        class_746 player = mc.field_1724;
        mc.field_1773.method_19418().method_19327(new class_243(player.x, player.y + 1.62, player.z));
        class_4587 matrices = new class_4587();
        class_4597 consumers = new class_4597() {};
        class_776 blocks = mc.method_1541();
        blocks.drawn.clear();
        // Only this stage fires, while the real renderer fires the other WorldRenderEvents stages
        // in every frame as well.
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new WorldRenderContext() {
            @Override
            public class_4587 matrices() { return matrices; }

            @Override
            public class_4597 consumers() { return consumers; }
        });
        int total = blocks.drawn.values().stream().mapToInt(Integer::intValue).sum();
        System.out.println("rendered " + total + " block models " + blocks.drawn
                + (matrices.depth() == 1 ? "" : " (matrix stack left at depth " + matrices.depth() + ")"));
    }

    private void particles() {
        List<class_703> live = mc.field_1713.live;
        System.out.println("particles: " + live.size() + " live");
        for (class_703 p : live.subList(0, Math.min(5, live.size()))) {
            String line = String.format("  pos=(%.2f, %.2f, %.2f) vel=(%.4f, %.4f, %.4f) age=%d/%d",
                    p.field_3874, p.field_3854, p.field_3871, p.field_3852, p.field_3869, p.field_3850,
                    p.field_3866, p.field_3847);
            if (p instanceof class_3940 q) {
                line += String.format(" color=(%.2f, %.2f, %.2f) alpha=%.2f", q.red, q.green, q.blue, q.alpha);
            }
            System.out.println(line);
        }
    }

    @Override
    public void sendFeedback(class_2561 message) { System.out.println("[chat] " + message.getString()); }

    /**
     * Errors print exactly like feedback, without the red formatting that Fabric's client source
     * gives them.
     */
    @Override
    public void sendError(class_2561 message) { System.out.println("[chat] " + message.getString()); }

    @Override
    public class_746 getPlayer() { return mc.field_1724; }

    @Override
    public class_638 getWorld() { return mc.field_1687; }
}
