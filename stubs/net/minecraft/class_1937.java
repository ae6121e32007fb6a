package net.minecraft;

/** Stand-in for Minecraft's World (class_1937): the dimension keys. */
public abstract class class_1937 {
    /** OVERWORLD */
    public static final class_5321<class_1937> field_25179 = class_5321.of("dimension", "minecraft:overworld");
    /** NETHER */
    public static final class_5321<class_1937> field_25180 = class_5321.of("dimension", "minecraft:the_nether");
    /** END */
    public static final class_5321<class_1937> field_25181 = class_5321.of("dimension", "minecraft:the_end");
}
