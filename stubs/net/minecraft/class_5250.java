package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's MutableText (class_5250); translations come from the en_us lang files. */
public class class_5250 implements class_2561 {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();

    private final String literal;
    private final String key;
    private class_124 formatting;

    class_5250(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    /** Adds the entries of a language file (host side: the client loads each mod's en_us.json). */
    public static void addTranslations(Map<String, String> entries) { TRANSLATIONS.putAll(entries); }

    public class_5250 method_27692(class_124 formatting) {
        this.formatting = formatting;
        return this;
    }

    /** The translation key, or null for literal text. */
    public String getKey() { return key; }

    @Override
    public String getString() { return literal != null ? literal : TRANSLATIONS.getOrDefault(key, key); }

    @Override
    public String toString() { return getString(); }
}
