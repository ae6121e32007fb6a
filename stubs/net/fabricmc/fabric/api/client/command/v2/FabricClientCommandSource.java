package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_638;
import net.minecraft.class_746;

/** Stand-in for Fabric API's FabricClientCommandSource: where a client command runs and answers. */
public interface FabricClientCommandSource extends class_2172 {
    void sendFeedback(class_2561 message);

    void sendError(class_2561 message);

    class_746 getPlayer();

    class_638 getWorld();
}
