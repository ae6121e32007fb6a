package com.belvelin.mixin;

import com.belvelin.flow.CaveDetector;
import com.belvelin.flow.FlowManager;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Listens to block changes in a chunk.
 *
 * Intercepts method_12010(BlockPos, BlockState, int), which returns the previous state (class_2680).
 *
 * Only transitions that change whether air can pass through the block are reported.
 */
@Mixin(class_2818.class)
public abstract class WorldChunkMixin {

    @Inject(method = "method_12010(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)Lnet/minecraft/class_2680;",
            at = @At("RETURN"))
    private void belvelin$onBlockChange(class_2338 pos, class_2680 state, int flags,
                                      CallbackInfoReturnable<class_2680> cir) {
        // At RETURN this is the previous state. A null previous state counts as not passable.
        class_2680 oldState = cir.getReturnValue();
        boolean oldPassable = oldState != null && CaveDetector.isAirPassable(oldState);
        boolean newPassable = state != null && CaveDetector.isAirPassable(state);

        // Swapping one passable block for another, or one solid block for another, requests no
        // recompute.
        if (oldPassable == newPassable) {
            return;
        }

        FlowManager.onBlockChanged(pos);
    }
}
