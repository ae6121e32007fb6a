package net.minecraft;

import java.util.Optional;

/** Stand-in for Minecraft's RegistryEntry (class_6880): a registered value and its key. */
public interface class_6880<T> {
    /** getKey */
    Optional<class_5321<T>> method_40230();
}
