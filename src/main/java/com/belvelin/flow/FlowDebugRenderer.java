/*
 * Draws a diagnostic view of the flow field after entities render, but only while the debugEnabled
 * config flag is set. register hooks onRender into the world render event. onRender walks every
 * section from FlowStore, keeps the sampled cells near the player, and draws a base cube for each
 * cell with flow through renderCube. Unsettled cells with a direction also get a rotated shaft
 * through renderShaft and a head cube. Three tall markers then show the chunk column that
 * FlowEngine reports as active, and every draw pushes and pops the shared matrix stack around its
 * own transform.
 */
package com.belvelin.flow;

import com.belvelin.config.ConfigManager;
import com.belvelin.mixin.CameraAccessor;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4076;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_746;
import net.minecraft.class_776;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders the flow field as small arrow blocks floating in the world.
 *
 * <p>This renderer is purely diagnostic. Each cell with flow gets a base cube,
 * and unsettled cells with a non-zero direction also get a shaft and a head
 * cube pointing along the flow direction.
 */
public final class FlowDebugRenderer {
    /**
     * Shaft length in blocks, and the scale along the shaft's Z axis; the head sits half of this
     * (0.36) from the cell centre, at the shaft's end.
     */
    private static final float ARROW_LENGTH = 0.72f;
    private static final float SHAFT_THICKNESS = 0.10f;
    private static final float HEAD_SIZE = 0.22f;
    private static final float BASE_SIZE = 0.16f;

    /**
     * Base palette: the tunnel mark wins first, then settled, then visited, otherwise unexplored.
     */
    private static final class_2680 BASE_UNEXPLORED = class_2246.field_10242.method_9564();
    private static final class_2680 BASE_EXPLORED = class_2246.field_10421.method_9564();
    private static final class_2680 BASE_SETTLED = class_2246.field_10542.method_9564();

    private static final class_2680 SHAFT_UNEXPLORED = class_2246.field_10107.method_9564();
    private static final class_2680 SHAFT_EXPLORED = class_2246.field_10107.method_9564();

    /**
     * Head palette has no settled entry because settled cells stop after the base cube.
     */
    private static final class_2680 HEAD_UNEXPLORED = class_2246.field_10002.method_9564();
    private static final class_2680 HEAD_EXPLORED = class_2246.field_10234.method_9564();

    /** Separate palette for tunnel-marked cells. */
    private static final class_2680 BASE_TUNNEL = class_2246.field_10206.method_9564();
    private static final class_2680 SHAFT_TUNNEL = class_2246.field_10107.method_9564();
    private static final class_2680 HEAD_TUNNEL = class_2246.field_10434.method_9564();

    /** Marker block drawn at the centre of the active chunk. */
    private static final class_2680 ACTIVE_CHUNK_BLOCK = class_2246.field_10585.method_9564();
    /** Marker dimensions (width in X/Z, height in Y). */
    private static final float ACTIVE_MARKER_W = 5f;
    /**
     * Applied as a scale of the unit block, so each marker spans 2.5 either side of its centre in
     * X and Z, and 4 either side in Y.
     */
    private static final float ACTIVE_MARKER_H = 8f;

    private FlowDebugRenderer() {}

    /**
     * Read on every call, so a change to the config takes effect on the next frame.
     */
    public static boolean isEnabled() { return ConfigManager.get().debugEnabled; }

    /**
     * Flips the flag, persists the config and returns the new state, so the caller can report
     * whether debugging is now on.
     */
    public static boolean toggle() {
        final boolean on = !ConfigManager.get().debugEnabled;
        ConfigManager.get().debugEnabled = on;
        ConfigManager.save();
        return on;
    }

    /**
     * Must be called once at client start-up; calling it again would register onRender a second
     * time and draw everything twice.
     */
    public static void register() {
        WorldRenderEvents.AFTER_ENTITIES.register(FlowDebugRenderer::onRender);
    }

    /**
     * Returns early without drawing if the flag is off or if the player, camera, camera position,
     * matrix stack, consumers or block renderer is unavailable.
     */
    private static void onRender(WorldRenderContext ctx) {
        if (!ConfigManager.get().debugEnabled) return;
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        if (player == null) return;
        class_4184 cam = mc.field_1773.method_19418();
        if (cam == null) return;
        class_243 camPos = ((CameraAccessor) cam).belvelin$getPos();
        if (camPos == null) return;

        class_4587 matrices = ctx.matrices();
        class_4597 consumers = ctx.consumers();
        if (matrices == null || consumers == null) return;
        class_776 blockRenderManager = mc.method_1541();
        if (blockRenderManager == null) return;

        final int renderRadiusBlocks = ConfigManager.get().debugRadius;
        // Stride samples every stride-th cell per axis; with stride 2, lx takes 0, 2, …, 14, which
        // is 8 per axis or 512 of 4096 cells per section.
        final int stride = ConfigManager.get().debugStride;
        // The arithmetic shift divides by 16 rounding down, so a negative value such as -1 maps to
        // section -1 and matches the section coordinates decoded from the keys.
        final int pSx = player.method_31477() >> 4;
        final int pSy = player.method_31478() >> 4;
        final int pSz = player.method_31479() >> 4;
        // Coarse section cutoff with one section of slack; a radius of 40 gives 40 >> 4 = 2, plus
        // 1 = 3 sections each way.
        final int rSec = (renderRadiusBlocks >> 4) + 1;
        // Compared against squared distance so the per-cell test needs no square root.
        final int r2 = renderRadiusBlocks * renderRadiusBlocks;

        // Full lightmap and no overlay for flat shading.
        final int light = 15728880;
        final int overlay = class_4608.field_21444;

        // Reference shaft direction (Z) -- we rotate this to match the flow.
        final Vector3f shaftRef = new Vector3f(0, 0, 1);
        // Scratch vector reused for every cell.
        final Vector3f flowDir = new Vector3f();

        // Every stored section is visited; the cheap section check below skips most of them before
        // any per-cell work.
        for (var e : FlowStore.entries()) {
            final long key = e.getKey();
            final int sx = class_4076.method_18686(key);
            final int sy = class_4076.method_18689(key);
            final int sz = class_4076.method_18690(key);
            // Cheap box test in section units on each axis; the exact spherical test happens per
            // cell.
            if (Math.abs(sx - pSx) > rSec || Math.abs(sy - pSy) > rSec || Math.abs(sz - pSz) > rSec) continue;
            final FlowSection sec = e.getValue();
            // Shifting left by 4 turns section coordinates into the world coordinate of the
            // section's minimum corner.
            final int wx0 = sx << 4, wy0 = sy << 4, wz0 = sz << 4;

            for (int ly = 0; ly < 16; ly += stride) {
                for (int lz = 0; lz < 16; lz += stride) {
                    for (int lx = 0; lx < 16; lx += stride) {
                        int i = FlowSection.idx(lx, ly, lz);
                        // Cells without flow draw nothing, not even a base cube.
                        if (!sec.hasFlow(i)) continue;
                        double wx = wx0 + lx + 0.5;
                        double wy = wy0 + ly + 0.5;
                        double wz = wz0 + lz + 0.5;
                        double ddx = wx - player.method_23317(), ddy = wy - player.method_23318(), ddz = wz - player.method_23321();
                        // Exact spherical cutoff measured from the player's position to the cell
                        // centre (+0.5 on each axis).
                        if (ddx * ddx + ddy * ddy + ddz * ddz > r2) continue;

                        float dx = sec.dirX(i), dy = sec.dirY(i), dz = sec.dirZ(i);
                        boolean settled = sec.isSettled(i);
                        boolean visited = sec.isVisited(i);
                        boolean tunnel = sec.isTunnelCurrent(i);

                        // Positions are camera-relative.
                        float cx = (float) (wx - camPos.field_1352);
                        // Subtracting the camera position before the cast to float keeps precision
                        // far from the world origin, and matches the camera-relative matrix stack.
                        float cy = (float) (wy - camPos.field_1351);
                        float cz = (float) (wz - camPos.field_1350);

                        // 1) base cube at the cell centre.
                        class_2680 baseBlock = tunnel ? BASE_TUNNEL
                            : (settled ? BASE_SETTLED : visited ? BASE_EXPLORED : BASE_UNEXPLORED);
                        renderCube(blockRenderManager, matrices, consumers, light, overlay, baseBlock, cx, cy, cz, BASE_SIZE);

                        // Settled cells and near-zero directions keep only the base cube; the
                        // length check also keeps normalize from dividing by a vanishing length.
                        if (settled || (dx * dx + dy * dy + dz * dz) < 1e-6f) continue;

                        // 2) shaft cube along the flow direction (thin Z-bar).
                        flowDir.set(dx, dy, dz).normalize();
                        // Built per cell, this rotation turns the +Z reference onto the normalized
                        // flow, so the Z-long shaft points along the flow.
                        Quaternionf rot = new Quaternionf().rotationTo(shaftRef, flowDir);
                        class_2680 shaftBlock = tunnel ? SHAFT_TUNNEL : visited ? SHAFT_EXPLORED : SHAFT_UNEXPLORED;
                        renderShaft(blockRenderManager, matrices, consumers, light, overlay, shaftBlock, cx, cy, cz, rot);

                        // 3) head cube at the tip.
                        class_2680 headBlock = tunnel ? HEAD_TUNNEL
                            : visited ? HEAD_EXPLORED : HEAD_UNEXPLORED;
                        // The shaft is centred on the cell and runs 0.36 each way, so this puts
                        // the head's centre on the shaft's forward end.
                        float tipX = cx + flowDir.x * ARROW_LENGTH * 0.5f;
                        float tipY = cy + flowDir.y * ARROW_LENGTH * 0.5f;
                        float tipZ = cz + flowDir.z * ARROW_LENGTH * 0.5f;
                        renderCube(blockRenderManager, matrices, consumers, light, overlay, headBlock, tipX, tipY, tipZ, HEAD_SIZE);
                    }
                }
            }
        }

        // ==========================================================
        // Active-chunk tracker: draw tall marker blocks at the centre of the
        // chunk column reported by the flow engine, at heights relative to
        // the player.
        // ==========================================================
        long activeKey = FlowEngine.getActiveChunkKey();
        // Long.MIN_VALUE means no active chunk, in which case no markers are drawn.
        if (activeKey != Long.MIN_VALUE) {
            int acx = class_1923.method_8325(activeKey);
            int acz = class_1923.method_8332(activeKey);
            // Centre of the chunk column in X and Z.
            double markerWx = acx * 16 + 8.5;
            // The chunk index times 16 gives the column's minimum corner, and +8.5 reaches its
            // middle; chunk 3 gives 56.5.
            double markerWz = acz * 16 + 8.5;
            // One marker near the player's height, one above and one below.
            double[] markerYs = { player.method_23318() + 1.0, player.method_23318() + 25.0, player.method_23318() - 15.0 };
            // Marker heights follow the player rather than a fixed Y, so at least one stays near
            // view whatever the altitude.
            for (double markerWy : markerYs) {
                float mx = (float) (markerWx - camPos.field_1352);
                float my = (float) (markerWy - camPos.field_1351);
                float mz = (float) (markerWz - camPos.field_1350);
                matrices.method_22903();
                matrices.method_46416(mx, my, mz);
                matrices.method_22905(ACTIVE_MARKER_W, ACTIVE_MARKER_H, ACTIVE_MARKER_W);
                // After the scale, this shifts the unit block so its centre, not its corner, lands
                // on the marker point; the same order is used in the helpers below.
                matrices.method_46416(-0.5f, -0.5f, -0.5f);
                try {
                    blockRenderManager.method_3353(ACTIVE_CHUNK_BLOCK, matrices, consumers, light, overlay);
                } catch (Throwable ignored) {}
                // The pop always runs because every throwable is caught above, so the stack stays
                // balanced for later draws.
                matrices.method_22909();
            }
        }
    }

    /**
     * Draws one block state shrunk uniformly to size and centred on the given camera-relative
     * point.
     */
    private static void renderCube(class_776 blockRenderManager,
                                   class_4587 matrices,
                                   class_4597 consumers,
                                   int light, int overlay,
                                   class_2680 state,
                                   float cx, float cy, float cz, float size) {
        matrices.method_22903();
        matrices.method_46416(cx, cy, cz);
        matrices.method_22905(size, size, size);
        // Must follow the scale, so the shift is by half of the scaled block and the cube stays
        // centred whatever its size.
        matrices.method_46416(-0.5f, -0.5f, -0.5f);
        // Failures are ignored so a single bad block render does not abort
        // the whole pass.
        try {
            blockRenderManager.method_3353(state, matrices, consumers, light, overlay);
        } catch (Throwable ignored) {}
        matrices.method_22909();
    }

    /**
     * Draws one thin bar centred on the point, which is long along its local Z axis and turned by
     * rotation.
     */
    private static void renderShaft(class_776 blockRenderManager,
                                    class_4587 matrices,
                                    class_4597 consumers,
                                    int light, int overlay,
                                    class_2680 state,
                                    float cx, float cy, float cz, Quaternionf rotation) {
        matrices.method_22903();
        matrices.method_46416(cx, cy, cz);
        // The rotation is applied before the scale, so the scale acts along the bar's own axes and
        // stretches it along the flow rather than along world Z.
        matrices.method_22907(rotation);
        matrices.method_22905(SHAFT_THICKNESS, SHAFT_THICKNESS, ARROW_LENGTH);
        matrices.method_46416(-0.5f, -0.5f, -0.5f);
        try {
            blockRenderManager.method_3353(state, matrices, consumers, light, overlay);
        } catch (Throwable ignored) {}
        // This pop matches the push at the start, so the rotation and scale do not leak into the
        // next cell's cube.
        matrices.method_22909();
    }
}
