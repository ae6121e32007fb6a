package net.minecraft;

/** Stand-in for Minecraft's TagKey (class_6862): a named set of blocks. */
public final class class_6862<T> {
    private final class_2960 id;

    class_6862(String id) { this.id = class_2960.method_60654(id); }
}
