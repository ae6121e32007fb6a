package net.fabricmc.fabric.api.client.particle.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_707;

/** Stand-in for Fabric API's ParticleFactoryRegistry: pending factories, built by the client from sprites. */
public interface ParticleFactoryRegistry {
    static ParticleFactoryRegistry getInstance() { return Impl.INSTANCE; }

    <T extends class_2394> void register(class_2396<T> type, PendingParticleFactory<T> constructor);

    @FunctionalInterface
    interface PendingParticleFactory<T extends class_2394> {
        class_707<T> create(FabricSpriteProvider provider);
    }

    /** The registry of a stand-in session; the client reads what was registered. */
    final class Impl implements ParticleFactoryRegistry {
        public static final Impl INSTANCE = new Impl();

        public final Map<class_2396<?>, PendingParticleFactory<?>> pending = new LinkedHashMap<>();

        @Override
        public <T extends class_2394> void register(class_2396<T> type, PendingParticleFactory<T> constructor) {
            pending.put(type, constructor);
        }
    }
}
