package com.evreno.mod.mixin;

import com.evreno.mod.outline.OutlineRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ElytraLayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands a drawn elytra to {@link OutlineRenderer}, which reads the wings through {@link ElytraLayerAccessor}.
 */
@Mixin(ElytraLayer.class)
public abstract class ElytraLayerMixin {

    /** Before popPose the pose is the one the wings were drawn with. */
    @Inject(method = "render", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;popPose()V"))
    private void evreno$renderOutline(PoseStack pose, MultiBufferSource buffers, int light, LivingEntity entity,
                                      float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                                      float netHeadYaw, float headPitch, CallbackInfo ci) {
        OutlineRenderer.INSTANCE.renderElytraOutline((ElytraLayer<?, ?>) (Object) this, pose, entity);
    }
}
