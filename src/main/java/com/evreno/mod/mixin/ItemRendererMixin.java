package com.evreno.mod.mixin;

import com.evreno.mod.outline.OutlineRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.ItemRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands every item render to {@link OutlineRenderer}: held, dropped, framed and in the GUI.
 */
@Mixin(ItemRenderer.class)
public abstract class ItemRendererMixin {

    /**
     * Just before the final popPose the pose is the one the item's own renderer got: display
     * transform applied and centred by -0.5; the model argument is the one that transform chose.
     */
    @Inject(method = "render", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;popPose()V"))
    private void evreno$renderOutline(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
                                      MultiBufferSource buffers, int light, int overlay, BakedModel model,
                                      CallbackInfo ci) {
        OutlineRenderer.INSTANCE.renderItemOutline(stack, context, pose, model);
    }
}
