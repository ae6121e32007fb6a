package net.fabricmc.fabric.api.client.particle.v1;

import java.util.List;

import net.minecraft.class_1058;
import net.minecraft.class_4002;

/** Stand-in for Fabric API's FabricSpriteProvider: the sprites of one particle type. */
public interface FabricSpriteProvider extends class_4002 {
    List<class_1058> getSprites();

    @Override
    default class_1058 method_74304() { return getSprites().get(0); }
}
