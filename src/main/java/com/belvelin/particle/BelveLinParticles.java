package com.belvelin.particle;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.class_2378;
import net.minecraft.class_2400;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Registers the cave-dust particle type.
 */
public final class BelveLinParticles {

    public static final class_2400 CAVE_DUST = FabricParticleTypes.simple();

    private BelveLinParticles() { }

    public static void register() {
        // CAVE_DUST exists before this call, but the id belvelin:cave_dust only resolves to it
        // after registration.
        class_2378.method_10230(class_7923.field_41180,
                class_2960.method_60655("belvelin", "cave_dust"), CAVE_DUST);
    }
}
