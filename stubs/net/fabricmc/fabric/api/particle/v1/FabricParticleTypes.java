package net.fabricmc.fabric.api.particle.v1;

import net.minecraft.class_2400;

/** Stand-in for Fabric API's FabricParticleTypes: creates simple particle types. */
public final class FabricParticleTypes {
    private FabricParticleTypes() {}

    public static class_2400 simple() {
        return new class_2400(false) {};
    }
}
