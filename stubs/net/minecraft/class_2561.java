package net.minecraft;

/** Stand-in for Minecraft's Text (class_2561): literal and translatable chat text. */
public interface class_2561 {
    static class_5250 method_43470(String text) { return new class_5250(text, null); }

    static class_5250 method_43471(String key) { return new class_5250(null, key); }

    /** The text as a player reads it, translated through the loaded language files. */
    String getString();
}
