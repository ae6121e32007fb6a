package net.minecraft;

/** Stand-in for Minecraft's Formatting (class_124): the two colours the mod uses. */
public enum class_124 {
    /** YELLOW */
    field_1054,
    /** DARK_GRAY */
    field_1063
}
