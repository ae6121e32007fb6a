/*
 * Keeps a block's id, flags, fluid and tags, with one shared default state.
 */
package net.minecraft;

import java.util.Set;

/** Stand-in for Minecraft's Block (class_2248): an id with the few properties the game checks. */
public class class_2248 {
    final class_2960 id;
    final boolean air;
    final boolean opaque;
    final boolean blocksMovement;
    final class_3610 fluid;
    final Set<class_6862<class_2248>> tags;
    private final class_2680 defaultState = new class_2680(this);

    class_2248(String id, boolean air, boolean opaque, boolean blocksMovement, class_3610 fluid,
               Set<class_6862<class_2248>> tags) {
        this.id = class_2960.method_60654(id);
        this.air = air;
        this.opaque = opaque;
        this.blocksMovement = blocksMovement;
        this.fluid = fluid;
        this.tags = tags;
    }

    /** getDefaultState */
    public final class_2680 method_9564() { return defaultState; }

    @Override
    public String toString() { return "Block{" + id + "}"; }
}
