package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2818;
import net.minecraft.class_638;

/** Stand-in for Fabric API's ClientChunkEvents: chunk load and unload on the client. */
public final class ClientChunkEvents {
    private ClientChunkEvents() {}

    public static final Event<Load> CHUNK_LOAD =
            new Event<>(listeners -> (world, chunk) -> listeners.forEach(l -> l.onChunkLoad(world, chunk)));

    public static final Event<Unload> CHUNK_UNLOAD =
            new Event<>(listeners -> (world, chunk) -> listeners.forEach(l -> l.onChunkUnload(world, chunk)));

    @FunctionalInterface
    public interface Load {
        void onChunkLoad(class_638 world, class_2818 chunk);
    }

    @FunctionalInterface
    public interface Unload {
        void onChunkUnload(class_638 world, class_2818 chunk);
    }
}
