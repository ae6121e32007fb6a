package com.belvelin.particle;

import net.minecraft.class_310;
import net.minecraft.class_4002;
import net.minecraft.class_638;

/**
 * Thin spawner that materializes single dust particles at world positions.
 * Density limiting is left to the caller.
 */
public final class CaveDustSystem {

    private CaveDustSystem() {}

    /**
     * Volatile so the provider set by the Factory is seen by spawning threads.
     */
    private static volatile class_4002 spriteProvider;
    static void setSpriteProvider(class_4002 sp) { spriteProvider = sp; }

    /** Spawns one motionless dust mote at a specific world position. */
    public static void spawn(class_638 world, double x, double y, double z) {
        // Read once into a local so the null check and the use see the same value.
        class_4002 sp = spriteProvider;
        if (sp == null) return;
        class_310.method_1551().field_1713
                .method_3058(new CaveDustParticle(world, x, y, z, 0, 0, 0, 0f, DustVariant.CAVE, sp.method_74304()));
    }

    /** Spawns one mote that follows the flow field at {@code speed} with the given variant's tint. */
    public static void spawnFlow(class_638 world, double x, double y, double z,
                                 double vx, double vy, double vz, float speed, DustVariant variant) {
        class_4002 sp = spriteProvider;
        if (sp == null) return;
        // speedMul scales both the flow speed and the starting velocity. LUSH's 0.58 turns speed
        // 0.05 into 0.029.
        float s = speed * variant.speedMul;
        vx *= variant.speedMul; vy *= variant.speedMul; vz *= variant.speedMul;
        class_310.method_1551().field_1713
                .method_3058(new CaveDustParticle(world, x, y, z, vx, vy, vz, s, variant, sp.method_74304()));
    }
}
