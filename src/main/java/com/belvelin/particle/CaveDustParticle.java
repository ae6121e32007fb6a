/*
 * Client particle whose velocity, on each update, is pulled toward the direction stored in the
 * FlowSection covering its block, scaled by speed, then raised by the variant's driftY before the
 * move. The constructor draws lifetime, size and colour from its DustVariant and starts fully
 * transparent; each update then sets alpha from the ratio of age to lifetime. Factory hands its
 * sprite source to CaveDustSystem, which spawns nothing until that has happened, and creates motes
 * with speed 0 that never read the flow field.
 */
package com.belvelin.particle;

import com.belvelin.flow.FlowSection;
import com.belvelin.flow.FlowStore;

import net.minecraft.class_1058;
import net.minecraft.class_2338;
import net.minecraft.class_2400;
import net.minecraft.class_3940;
import net.minecraft.class_4002;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

/**
 * Cave dust mote: tinted per variant, steered by the stored flow field,
 * fades in and out over its lifetime and dies when it enters a non-air block.
 */
public final class CaveDustParticle extends class_3940 {

    private final float speed;
    private final float driftY;
    private final double blend;

    /** Fraction of the lifetime spent fading in. */
    private static final float FADE_IN_END = 0.15f;
    /** Fraction of the lifetime at which fading out starts. */
    private static final float FADE_OUT_START = 0.72f;

    CaveDustParticle(class_638 world, double x, double y, double z,
                     double vx, double vy, double vz, float speed, DustVariant variant, class_1058 sprite) {
        super(world, x, y, z, sprite);
        this.speed = speed;
        this.driftY = variant.driftY;
        this.blend = variant.blend;
        this.field_3852 = vx; this.field_3869 = vy; this.field_3850 = vz;
        this.field_3844 = 0f;
        this.field_3862 = false;

        // Lifetime is maxAgeBase scaled by 0.75 plus half a random draw, never below 4; for a draw
        // in [0,1), CAVE's base of 80 gives 60 up to 100 updates.
        this.field_3847 = Math.max(4,
                (int) (variant.maxAgeBase * (0.75f + field_3840.method_43057() * 0.5f)));
        this.field_17867 = variant.scaleMin + field_3840.method_43057() * (variant.scaleMax - variant.scaleMin);
        
        // Random per-channel colour jitter around the variant's base colour
        float j = variant.colorJitter;
        // Each channel moves by up to colorJitter either way; clamp01 keeps the result in [0,1].
        float rv = (field_3840.method_43057() * 2f - 1f) * j;
        float gv = (field_3840.method_43057() * 2f - 1f) * j;
        float bv = (field_3840.method_43057() * 2f - 1f) * j;
        this.method_74305(clamp01(variant.baseR + rv),
                      clamp01(variant.baseG + gv),
                      clamp01(variant.baseB + bv));

        this.method_74308(0f); // born invisible, fades in
    }

    @Override
    public void method_3070() {
        this.field_3858 = this.field_3874;
        this.field_3838 = this.field_3854;
        this.field_3856 = this.field_3871;

        if (speed > 0f) {
            // Flooring before the shift and mask keeps negative coordinates in the right section:
            // x -1 gives section -1, local 15.
            int bx = (int) Math.floor(field_3874);
            int by = (int) Math.floor(field_3854);
            int bz = (int) Math.floor(field_3871);
            FlowSection sec = FlowStore.get(bx >> 4, by >> 4, bz >> 4);
            if (sec != null) {
                int idx = FlowSection.idx(bx & 15, by & 15, bz & 15);
                if (sec.hasFlow(idx)) {
                    double tvx = sec.dirX(idx) * speed;
                    double tvy = sec.dirY(idx) * speed;
                    double tvz = sec.dirZ(idx) * speed;
                    // Each update closes the fraction blend of the gap to the target: with CAVE's
                    // 0.08, velocity 0 and target 0.1 become 0.008.
                    field_3852 += (tvx - field_3852) * blend;
                    field_3869 += (tvy - field_3869) * blend;
                    field_3850 += (tvz - field_3850) * blend;
                } else {
                    // Inside a stored section but in a cell without flow the mote slows by 8% per
                    // update; outside any stored section velocity is left as it is.
                    field_3852 *= 0.92; field_3869 *= 0.92; field_3850 *= 0.92;
                }
            }
        }

        // Drift is added after steering, so LUSH motes keep rising 0.0035 per update even while
        // following flow.
        field_3869 += driftY;

        field_3874 += field_3852;
        field_3854 += field_3869;
        field_3871 += field_3850;

        // The block check runs before the alpha and age steps, so entering a non-air block ends
        // the mote at once.
        if (!this.field_3851.method_8320(class_2338.method_49637(field_3874, field_3854, field_3871)).method_26215()) {
            this.method_3085();
            return;
        }

        float ratio = (float) this.field_3866 / this.field_3847;
        float alpha;
        // With lifetime 100, age 10 gives ratio 0.1 and alpha 0.667; age 86 gives 1 - 0.14/0.28 =
        // 0.5.
        if (ratio < FADE_IN_END) alpha = ratio / FADE_IN_END;
        else if (ratio > FADE_OUT_START) alpha = 1f - (ratio - FADE_OUT_START) / (1f - FADE_OUT_START);
        else alpha = 1f;
        this.method_74308(Math.max(0f, alpha));

        if (++this.field_3866 >= this.field_3847) {
            this.method_3085();
        }
    }

    @Override
    protected class_3940.class_11941 method_74255() {
        return class_3940.class_11941.field_62641;
    }

    // Provider
    public static final class Factory implements class_707<class_2400> {
        private final class_4002 sprites;
        public Factory(class_4002 sprites) { 
            this.sprites = sprites;
            // CaveDustSystem needs this sprite source before spawn or spawnFlow can create any
            // mote.
            CaveDustSystem.setSpriteProvider(sprites);
        }
        @Override
        public class_703 method_3090(class_2400 parameters, class_638 world,
                                       double x, double y, double z,
                                       double vx, double vy, double vz,
                                       class_5819 random) {
            return new CaveDustParticle(world, x, y, z, 0, 0, 0, 0f, DustVariant.CAVE, sprites.method_74304());
        }
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : (Math.min(1f, v));
    }
}
