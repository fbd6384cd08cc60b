package com.evreno.mod.mixin;

import com.evreno.mod.outline.OutlineRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands every worn armour piece to {@link OutlineRenderer} once the piece is drawn.
 */
@Mixin(HumanoidArmorLayer.class)
public abstract class HumanoidArmorLayerMixin {

    /** At the end the armour model still has the part visibility set for this slot. */
    @Inject(method = "renderArmorPiece", at = @At("TAIL"))
    private void evreno$renderOutline(PoseStack pose, MultiBufferSource buffers, LivingEntity entity, EquipmentSlot slot,
                                      int light, HumanoidModel<?> model, CallbackInfo ci) {
        OutlineRenderer.INSTANCE.renderArmorOutline(pose, entity, slot, model);
    }
}
