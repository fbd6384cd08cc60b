package com.evreno.mod.mixin;

import net.minecraft.client.model.ElytraModel;
import net.minecraft.client.renderer.entity.layers.ElytraLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the vanilla ElytraLayer's private elytra model instance so the wing can be driven
 * into the outline buffer separately.
 */
@Mixin(ElytraLayer.class)
public interface ElytraLayerAccessor {
    /**
     * The name must match the private field in ElytraLayer exactly; if it doesn't, the mixin fails
     * when it is applied instead of returning null.
     */
    @Accessor("elytraModel")
    ElytraModel<?> evreno$getElytraModel();
}
