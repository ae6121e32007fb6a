/*
 * Each tag here is built from its id alone, while the game's tag keys also carry the block
 * registry key, so tags of different registries with one id cannot be told apart here.
 */
package net.minecraft;

/** Stand-in for Minecraft's BlockTags (class_3481): the block tags the mod checks. */
public final class class_3481 {
    private class_3481() {}

    /** LEAVES */
    public static final class_6862<class_2248> field_15503 = new class_6862<>("leaves");
    /** REPLACEABLE */
    public static final class_6862<class_2248> field_44471 = new class_6862<>("replaceable");
    /** BASE_STONE_OVERWORLD */
    public static final class_6862<class_2248> field_25806 = new class_6862<>("base_stone_overworld");
    /** STONE_ORE_REPLACEABLES */
    public static final class_6862<class_2248> field_28992 = new class_6862<>("stone_ore_replaceables");
    /** DEEPSLATE_ORE_REPLACEABLES */
    public static final class_6862<class_2248> field_28993 = new class_6862<>("deepslate_ore_replaceables");
    /** DIRT */
    public static final class_6862<class_2248> field_29822 = new class_6862<>("dirt");
    /** SAND */
    public static final class_6862<class_2248> field_15466 = new class_6862<>("sand");
    /** TERRACOTTA */
    public static final class_6862<class_2248> field_36265 = new class_6862<>("terracotta");
    /** SNOW */
    public static final class_6862<class_2248> field_29823 = new class_6862<>("snow");
    /** ICE */
    public static final class_6862<class_2248> field_15467 = new class_6862<>("ice");
    /** IRON_ORES */
    public static final class_6862<class_2248> field_28988 = new class_6862<>("iron_ores");
    /** COAL_ORES */
    public static final class_6862<class_2248> field_29193 = new class_6862<>("coal_ores");
    /** GOLD_ORES */
    public static final class_6862<class_2248> field_23062 = new class_6862<>("gold_ores");
    /** DIAMOND_ORES */
    public static final class_6862<class_2248> field_28989 = new class_6862<>("diamond_ores");
    /** EMERALD_ORES */
    public static final class_6862<class_2248> field_29194 = new class_6862<>("emerald_ores");
    /** LAPIS_ORES */
    public static final class_6862<class_2248> field_28991 = new class_6862<>("lapis_ores");
    /** REDSTONE_ORES */
    public static final class_6862<class_2248> field_28990 = new class_6862<>("redstone_ores");
    /** COPPER_ORES */
    public static final class_6862<class_2248> field_29195 = new class_6862<>("copper_ores");
}
