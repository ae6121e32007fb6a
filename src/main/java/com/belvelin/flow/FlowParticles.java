/*
 * Spawns dust particles that follow the stored flow, on every second client tick, around the
 * player. It samples random blocks in a 25×25×25 cube and keeps air cells with stored flow that
 * pass underground, sky-light, depth and optional ceiling checks. Each such cell spawns a particle
 * with a probability weighted by exploration state, depth and Y level. The velocity follows the
 * cell's stored direction, and biome checks choose the dust variant.
 */
package com.belvelin.flow;

import com.belvelin.config.BelveLinConfig;
import com.belvelin.config.ConfigManager;
import com.belvelin.particle.CaveDustSystem;
import com.belvelin.particle.DustVariant;

import java.util.Random;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3481;
import net.minecraft.class_638;
import net.minecraft.class_746;

public final class FlowParticles {

    private FlowParticles() {}


    private static final int TICK_INTERVAL = 2;

    private static final Random RNG = new Random();

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(FlowParticles::onTick);
    }

    private static int tick = 0;

    private static void onTick(class_310 mc) {
        // While mc.method_1493() is true the counter resets and nothing spawns.
        if (mc.method_1493()) { tick = 0; return; }

        BelveLinConfig cfg = ConfigManager.get();
        if (!cfg.enabled) return;

        class_638 world = mc.field_1687;
        class_746 player = mc.field_1724;
        if (world == null || player == null) return;
        if (!CaveDetector.isSupportedDimension(world)) return;

        // The counter reaches 2 on every second counted tick, so sampling runs at half the tick
        // rate.
        if (++tick < TICK_INTERVAL) return;
        tick = 0;

        class_2338 origin = player.method_24515();
        int r = 12;
        // The attempt count is 16 × particleDensity rounded, never negative: density 0.5 gives 8
        // samples, and 0 gives none.
        int attempts = (int) Math.max(0L, Math.round(16.0 * cfg.particleDensity));
        class_2338.class_2339 mp = new class_2338.class_2339();

        for (int i = 0; i < attempts; i++) {
            // Offsets are uniform in -12..12 on each axis, around the player's block.
            int wx = origin.method_10263() + RNG.nextInt(r * 2 + 1) - r;
            int wy = origin.method_10264() + RNG.nextInt(r * 2 + 1) - r;
            int wz = origin.method_10260() + RNG.nextInt(r * 2 + 1) - r;

            int sx = wx >> 4, sy = wy >> 4, sz = wz >> 4;
            FlowSection sec = FlowStore.get(sx, sy, sz);
            if (sec == null) continue;

            int lx = wx & 15, ly = wy & 15, lz = wz & 15;
            int idx = FlowSection.idx(lx, ly, lz);
            if (!sec.hasFlow(idx)) continue;

            mp.method_10103(wx, wy, wz);
            if (!world.method_8320(mp).method_26215()) continue;
            if (!CaveDetector.isUnderground(world, wx, wy, wz)) continue;
            if (world.method_8314(class_1944.field_9284, mp) >= cfg.skyLightMaxForParticles) continue;
            if (sec.dist(idx) < cfg.minDistanceForParticles) continue;

            // A value of 0 or less turns the ceiling check off.
            if (cfg.requireSolidCeilingWithin > 0
                    && !hasSolidCeilingAbove(world, wx, wy, wz, cfg.requireSolidCeilingWithin)) continue;

            boolean visited = sec.isVisited(idx);
            double weight = visited ? cfg.densityExplored : cfg.densityUnexplored;
            if (weight <= 0) continue;

            // Deeper cells and lower Y levels spawn more dust, each factor capped
            int dist = sec.dist(idx);
            // Both factors are capped. With dist 16, scale 8 and depthDensityMax 2, min(16, 16) =
            // 16 gives 1 + 2 = 3, which is capped to 2. With yLevelSeaReference 64, wy -16 and
            // scale 40, yMul is 1 + 80/40 = 3 before its own cap.
            double depthMul = 1.0 + Math.min(dist, cfg.depthDensityScale * cfg.depthDensityMax) / cfg.depthDensityScale;
            if (depthMul > cfg.depthDensityMax) depthMul = cfg.depthDensityMax;
            double yMul = 1.0 + Math.max(0, cfg.yLevelSeaReference - wy) / cfg.yLevelScale;
            if (yMul > cfg.yLevelMax) yMul = cfg.yLevelMax;
            weight *= depthMul * yMul;
            // A weight of 1 or more always spawns, for example 0.2 × 2 × 3 = 1.2.
            if (RNG.nextDouble() > weight) continue;

            // The fixed speed 0.12 is moved into [minFlowSpeed, maxFlowSpeed]; a minimum of 0.2
            // gives 0.2. Settled cells then drop to a tenth of that when settledDust is on.
            double speed = clamp(0.12, cfg.minFlowSpeed, cfg.maxFlowSpeed);
            if (sec.isSettled(idx) && cfg.settledDust) speed *= 0.1;
            double vx = sec.dirX(idx) * speed;
            double vy = sec.dirY(idx) * speed;
            double vz = sec.dirZ(idx) * speed;

            DustVariant variant;
            // The deep dark check comes first, so a cell that passes both checks gets SCULK.
            if (CaveDetector.isDeepDark(world, mp)) variant = DustVariant.SCULK;
            else if (CaveDetector.isLushCave(world, mp)) variant = DustVariant.LUSH;
            else variant = DustVariant.CAVE;

            // Random offsets spread particles across the block instead of placing them at its
            // corner.
            double px = wx + RNG.nextDouble();
            double py = wy + RNG.nextDouble();
            double pz = wz + RNG.nextDouble();

            CaveDustSystem.spawnFlow(world, px, py, pz, vx, vy, vz, (float) speed, variant);
        }
    }

    /**
     * Returns lo when v is below lo, and otherwise v capped at hi.
     */
    private static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : Math.min(v, hi);
    }

    /**
     * Scans up to maxRange blocks above the cell and stops at the world top. Air, blocks that fail
     * the fluid-state check, and blocks with either of the two skipped tags are passed over. The
     * first block accepted by isNaturalGround returns true; other solid blocks neither stop the
     * scan nor count.
     */
    private static boolean hasSolidCeilingAbove(class_638 world, int wx, int wy, int wz, int maxRange) {
        class_2338.class_2339 mp = new class_2338.class_2339();
        int top = world.method_31600();
        for (int dy = 1; dy <= maxRange; dy++) {
            int cy = wy + dy;
            if (cy > top) return false;
            mp.method_10103(wx, cy, wz);
            class_2680 s = world.method_8320(mp);
            if (s.method_26215()) continue;
            if (!s.method_26227().method_15769()) continue;
            if (s.method_26164(class_3481.field_15503) || s.method_26164(class_3481.field_44471)) continue;
            if (isNaturalGround(s)) return true;
        }
        return false;
    }

    /**
     * True when the state carries any of the sixteen checked tags; the order of the checks does
     * not change the result.
     */
    private static boolean isNaturalGround(class_2680 state) {
        if (state.method_26164(class_3481.field_25806)) return true;
        if (state.method_26164(class_3481.field_28992)) return true;
        if (state.method_26164(class_3481.field_28993)) return true;
        if (state.method_26164(class_3481.field_29822)) return true;
        if (state.method_26164(class_3481.field_15466)) return true;
        if (state.method_26164(class_3481.field_36265)) return true;
        if (state.method_26164(class_3481.field_29823)) return true;
        if (state.method_26164(class_3481.field_15467)) return true;
        if (state.method_26164(class_3481.field_28988)) return true;
        if (state.method_26164(class_3481.field_29193)) return true;
        if (state.method_26164(class_3481.field_23062)) return true;
        if (state.method_26164(class_3481.field_28989)) return true;
        if (state.method_26164(class_3481.field_29194)) return true;
        if (state.method_26164(class_3481.field_28991)) return true;
        if (state.method_26164(class_3481.field_28990)) return true;
        if (state.method_26164(class_3481.field_29195)) return true;
        return false;
    }
}
