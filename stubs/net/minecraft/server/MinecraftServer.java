package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.class_5218;

/** Stand-in for Minecraft's MinecraftServer: only the save folder of its world. */
public abstract class MinecraftServer {
    private final Path worldDir;

    protected MinecraftServer(Path worldDir) { this.worldDir = worldDir; }

    /** getSavePath */
    public Path method_27050(class_5218 path) { return worldDir.resolve(path.toString()); }
}
