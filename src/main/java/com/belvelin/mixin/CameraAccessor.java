package com.belvelin.mixin;

import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes class_4184 camera position (field_18712). */
@Mixin(class_4184.class)
public interface CameraAccessor {
    /**
     * The belvelin$ prefix keeps this generated getter from clashing with other mixins.
     */
    @Accessor("field_18712") class_243 belvelin$getPos();
}
