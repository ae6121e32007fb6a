package net.minecraft;

/** Stand-in for Minecraft's Registry (class_2378): entries by identifier. */
public interface class_2378<T> {
    /** register: adds the entry under the id and returns it */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        ((class_2370<V>) registry).add(id, entry);
        return entry;
    }

    /** getId, or null when the entry is not registered */
    class_2960 method_10221(T entry);
}
