package net.minecraft;

/** Stand-in for Minecraft's Sprite (class_1058): names the texture it was loaded from. */
public class class_1058 {
    final class_2960 id;

    class_1058(class_2960 id) { this.id = id; }
}
