/*
 * Registers the client-side belvelin command tree through Fabric's client command callback. Each
 * literal subcommand does its work inside its own lambda. It reads the player or world from the
 * command source where needed, calls into FlowDebugRenderer, FlowManager, FlowEngine, FlowStore,
 * CaveDetector or CaveDustSystem, and reports the outcome with sendFeedback. The status subcommand
 * has two forms: one uses the player's position and the other takes chunk coordinates as integer
 * arguments.
 */
package com.belvelin.flow;

import com.belvelin.particle.CaveDustSystem;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Client-side commands:
 *   /belvelin debug        — toggle debug overlay
 *   /belvelin recompute    — clear flow cache
 *   /belvelin compute      — force-compute flow for the chunk the player is standing in (CLIENT-SIDE only)
 *   /belvelin stats        — print store size
 *   /belvelin status       — print state of the cell the player is standing on
 *   /belvelin particletest — spawn debug dust particles in a 3x3 grid around the player
 *   /belvelin clearqueue   — drop all queued BFS cells
 */
public final class BelveLinCommands {

    private BelveLinCommands() {}

    public static void register() {
        // register only adds a listener to the client command event; the tree below is built each
        // time the event fires with its dispatcher.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(
                ClientCommandManager.literal("belvelin")
                    .then(ClientCommandManager.literal("debug")
                        .executes(ctx -> {
                            // toggle() returns the new state, which is echoed back so the player
                            // sees whether the overlay is now on or off.
                            boolean on = FlowDebugRenderer.toggle();
                            ctx.getSource().sendFeedback(class_2561.method_43470("BelveLin debug overlay: " + (on ? "ON" : "OFF")));
                            // Every handler returns 1 as its Brigadier result, including the early
                            // exit in status, so none of them signals failure through the return
                            // value.
                            return 1;
                        })
                    )
                    .then(ClientCommandManager.literal("recompute")
                        .executes(ctx -> {
                            FlowManager.invalidateAll();
                            ctx.getSource().sendFeedback(class_2561.method_43470("BelveLin: cleared cache, recomputing."));
                            return 1;
                        })
                    )
                    .then(ClientCommandManager.literal("compute")
                        .executes(ctx -> {
                            class_746 player = ctx.getSource().getPlayer();
                            // Shifting right by 4 is floor division by 16, so negative coordinates
                            // land in the right chunk: -1 gives -1 and 31 gives 1, where plain
                            // division would give 0 for -1.
                            int cx = player.method_31477() >> 4;
                            int cz = player.method_31479() >> 4;
                            long start = System.nanoTime();
                            int cells = FlowEngine.forceComputeChunk(cx, cz);
                            // Integer division truncates to whole milliseconds, so 2,700,000 ns
                            // reports as 2ms and anything under a millisecond as 0ms; only the
                            // forceComputeChunk call is timed.
                            long ms = (System.nanoTime() - start) / 1_000_000L;
                            ctx.getSource().sendFeedback(class_2561.method_43470(
                                String.format("BelveLin: force-computed chunk (%d,%d): %d cells in %dms", cx, cz, cells, ms)));
                            return 1;
                        })
                    )
                    .then(ClientCommandManager.literal("stats")
                        .executes(ctx -> {
                            int n = FlowStore.size();
                            ctx.getSource().sendFeedback(class_2561.method_43470("BelveLin sections cached: " + n));
                            return 1;
                        })
                    )
                    .then(ClientCommandManager.literal("status")
                        .executes(ctx -> {
                            class_746 player = ctx.getSource().getPlayer();
                            int wx = player.method_31477();
                            int wy = player.method_31478();
                            int wz = player.method_31479();
                            int cx = wx >> 4, cz = wz >> 4;

                            // The chunk summary is sent before the world check, so it still
                            // arrives when the cell details below are skipped.
                            String chunkInfo = FlowManager.describeChunk(cx, cz);
                            ctx.getSource().sendFeedback(class_2561.method_43470(chunkInfo));

                            // Cell-level details for where player is.
                            class_638 world = class_310.method_1551().field_1687;
                            // With no client world the cell line is skipped, but the command still
                            // returns success.
                            if (world == null) return 1;
                            class_2338 pos = player.method_24515();
                            class_2680 state = world.method_8320(pos);
                            // sx and sz repeat cx and cz, and sy applies the same floor division
                            // to Y. The & 15 mask gives the offset 0..15 inside that section even
                            // for negatives: wx = -1 gives sx = -1 and lx = 15.
                            int sx = wx >> 4, sy = wy >> 4, sz = wz >> 4;
                            int lx = wx & 15, ly = wy & 15, lz = wz & 15;
                            // A null section means the store holds nothing for this section, which
                            // is reported separately from a section whose cell simply lacks flow.
                            FlowSection sec = FlowStore.get(sx, sy, sz);
                            String hasFlow = sec == null ? "no section in store"
                                : sec.hasFlow(FlowSection.idx(lx, ly, lz)) ? "YES dist=" + sec.dist(FlowSection.idx(lx, ly, lz)) : "no";
                            boolean passable = CaveDetector.isAirPassable(state);
                            ctx.getSource().sendFeedback(class_2561.method_43470(
                                "  cell(" + wx + "," + wy + "," + wz + ") block=" + state.method_26204() +
                                " airPassable=" + passable + " hasFlow=" + hasFlow));
                            return 1;
                        })
                        .then(ClientCommandManager.argument("cx", IntegerArgumentType.integer())
                            .then(ClientCommandManager.argument("cz", IntegerArgumentType.integer())
                                .executes(ctx -> {
                                    // This form takes explicit chunk coordinates, so it needs no
                                    // player position and prints only the chunk summary.
                                    int cx = IntegerArgumentType.getInteger(ctx, "cx");
                                    int cz = IntegerArgumentType.getInteger(ctx, "cz");
                                    String s = FlowManager.describeChunk(cx, cz);
                                    ctx.getSource().sendFeedback(class_2561.method_43470(s));
                                    return 1;
                                })
                            )
                        )
                    )
                    .then(ClientCommandManager.literal("particletest")
                        .executes(ctx -> {
                            class_746 player = ctx.getSource().getPlayer();
                            class_638 world = ctx.getSource().getWorld();
                            // The +1.0 lifts the spawn one block above the feet. The 3x3 grid of
                            // 9 points runs from px-1 to px+1, centred on the player.
                            double px = player.method_23317(), py = player.method_23318() + 1.0, pz = player.method_23321();
                            for (int dx = -1; dx <= 1; dx++) {
                                for (int dz = -1; dz <= 1; dz++) {
                                    CaveDustSystem.spawn(
                                        world, px + dx, py, pz + dz);
                                }
                            }
                            ctx.getSource().sendFeedback(class_2561.method_43470(
                                "BelveLin: spawned petrol particles (despawn in 10s)."));
                            return 1;
                        })
                    )
                    .then(ClientCommandManager.literal("clearqueue")
                        .executes(ctx -> {
                            // The size is read before clearing so the message can report how many
                            // cells were dropped.
                            int before = FlowEngine.queueSize();
                            FlowEngine.clearQueues();
                            ctx.getSource().sendFeedback(class_2561.method_43470(
                                String.format("BelveLin: cleared %d queued BFS cells.", before)));
                            return 1;
                        })
                    )
            );
        });
    }
}
