/*
 * Looks up ids and entries both ways; a repeated id throws.
 */
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Minecraft's SimpleRegistry (class_2370): a registry that takes new entries. */
public class class_2370<T> implements class_2378<T> {
    private final Map<class_2960, T> byId = new ConcurrentHashMap<>();
    private final Map<T, class_2960> ids = new ConcurrentHashMap<>();

    void add(class_2960 id, T entry) {
        if (byId.putIfAbsent(id, entry) != null) throw new IllegalStateException("Duplicate registration " + id);
        ids.put(entry, id);
    }

    @Override
    public class_2960 method_10221(T entry) { return ids.get(entry); }
}
