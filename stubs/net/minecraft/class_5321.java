package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Minecraft's RegistryKey (class_5321): interned, so equal keys are the same object. */
public final class class_5321<T> {
    private static final Map<String, class_5321<?>> INTERNED = new ConcurrentHashMap<>();

    private final class_2960 value;

    private class_5321(class_2960 value) { this.value = value; }

    @SuppressWarnings("unchecked")
    static <T> class_5321<T> of(String registry, String id) {
        class_2960 value = class_2960.method_60654(id);
        return (class_5321<T>) INTERNED.computeIfAbsent(registry + " / " + value, k -> new class_5321<>(value));
    }

    /** getValue */
    public class_2960 method_29177() { return value; }
}
