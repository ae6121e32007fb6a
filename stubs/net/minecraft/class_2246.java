/*
 * Builds a small block table keyed by plain id; unlike Minecraft's Blocks, only these blocks
 * exist, and lookups of any other id give null.
 */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import static net.minecraft.class_3481.*;

/** Stand-in for Minecraft's Blocks (class_2246): the blocks a stand-in world is built from, by id. */
public final class class_2246 {
    private class_2246() {}

    /**
     * This map must stay above every block field, because each of their initializers writes into
     * it during class setup.
     */
    static final Map<String, class_2248> BY_ID = new LinkedHashMap<>();

    static final class_2248 AIR = air("air");
    static final class_2248 VOID_AIR = air("void_air");

    static {
        air("cave_air");
        solid("stone", Set.of(field_25806, field_28992));
        solid("granite", Set.of(field_25806, field_28992));
        solid("deepslate", Set.of(field_25806, field_28993));
        solid("tuff", Set.of(field_25806, field_28993));
        solid("dirt", Set.of(field_29822));
        solid("grass_block", Set.of(field_29822));
        solid("sand", Set.of(field_15466));
        solid("gravel", Set.of());
        solid("cobblestone", Set.of());
        solid("oak_planks", Set.of());
        solid("iron_ore", Set.of(field_28988));
        add("glass", false, true, class_3610.EMPTY, Set.of());
        add("oak_leaves", false, true, class_3610.EMPTY, Set.of(field_15503));
        add("short_grass", false, false, class_3610.EMPTY, Set.of(field_44471));
        add("water", false, false, class_3610.FLUID, Set.of(field_44471));
        add("lava", false, false, class_3610.FLUID, Set.of(field_44471));
    }

    /** LIGHT_BLUE_CONCRETE */
    public static final class_2248 field_10242 = solid("light_blue_concrete", Set.of());
    /** LIME_CONCRETE */
    public static final class_2248 field_10421 = solid("lime_concrete", Set.of());
    /** YELLOW_CONCRETE */
    public static final class_2248 field_10542 = solid("yellow_concrete", Set.of());
    /** WHITE_CONCRETE */
    public static final class_2248 field_10107 = solid("white_concrete", Set.of());
    /** REDSTONE_BLOCK */
    public static final class_2248 field_10002 = solid("redstone_block", Set.of());
    /** EMERALD_BLOCK */
    public static final class_2248 field_10234 = solid("emerald_block", Set.of());
    /** PURPLE_CONCRETE */
    public static final class_2248 field_10206 = solid("purple_concrete", Set.of());
    /** PINK_CONCRETE */
    public static final class_2248 field_10434 = solid("pink_concrete", Set.of());
    /** MAGENTA_CONCRETE */
    public static final class_2248 field_10585 = solid("magenta_concrete", Set.of());

    private static class_2248 air(String id) {
        class_2248 block = new class_2248(id, true, false, false, class_3610.EMPTY, Set.of());
        BY_ID.put(id, block);
        return block;
    }

    private static class_2248 solid(String id, Set<class_6862<class_2248>> tags) {
        return add(id, true, true, class_3610.EMPTY, tags);
    }

    private static class_2248 add(String id, boolean opaque, boolean blocksMovement, class_3610 fluid,
                                  Set<class_6862<class_2248>> tags) {
        class_2248 block = new class_2248(id, false, opaque, blocksMovement, fluid, tags);
        BY_ID.put(id, block);
        return block;
    }

    /** The block of an id such as "stone" or "minecraft:stone", or null. */
    static class_2248 byId(String id) {
        return BY_ID.get(id.startsWith("minecraft:") ? id.substring(10) : id);
    }
}
