package net.minecraft;

/** Stand-in for Minecraft's Identifier (class_2960): namespace:path. */
public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            // The game throws its own InvalidIdentifierException instead.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    /** of(namespace, path) */
    public static class_2960 method_60655(String namespace, String path) { return new class_2960(namespace, path); }

    /** of("namespace:path"), namespace minecraft when none is given */
    public static class_2960 method_60654(String id) {
        int colon = id.indexOf(':');
        // An id starting with a colon throws here, while the game reads it as minecraft.
        return colon < 0 ? new class_2960("minecraft", id) : new class_2960(id.substring(0, colon), id.substring(colon + 1));
    }

    public String getNamespace() { return namespace; }

    /** getPath */
    public String method_12832() { return path; }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public String toString() { return namespace + ":" + path; }
}
