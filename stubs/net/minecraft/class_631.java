package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Minecraft's ClientChunkManager (class_631): the chunks the client has loaded. */
public class class_631 {
    final Map<Long, class_2818> loaded = new ConcurrentHashMap<>();

    /** getWorldChunk: the loaded chunk, or null */
    public class_2818 method_21730(int chunkX, int chunkZ) {
        return loaded.get(class_1923.method_8331(chunkX, chunkZ));
    }
}
