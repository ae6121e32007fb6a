package net.minecraft;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's IntegratedServer (class_1132): the singleplayer server of a save folder. */
public class class_1132 extends MinecraftServer {
    class_1132(Path worldDir) { super(worldDir); }
}
