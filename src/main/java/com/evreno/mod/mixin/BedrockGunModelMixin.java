/*
 * Mixin that calls TaczGunOutline.onGunModelRenderTail after every BedrockGunModel.render, passing
 * the model, stack, display context, render type and pose the gun was drawn with.
 */
package com.evreno.mod.mixin;

import com.evreno.mod.outline.TaczGunOutline;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.client.model.BedrockGunModel;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands each drawn TACZ gun model to {@link TaczGunOutline}. Pseudo, and named by string, so it is
 * skipped when TACZ is absent.
 */
@Pseudo
@Mixin(targets = "com.tacz.guns.client.model.BedrockGunModel", remap = false)
public abstract class BedrockGunModelMixin {

    @Inject(method = "render", at = @At("TAIL"), remap = false)
    private void evreno$renderOutline(PoseStack pose, ItemStack stack, ItemDisplayContext transformType,
                                      RenderType renderType, int light, int overlay, CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not declared as the target type;
        // at TAIL the pose is as render left it.
        TaczGunOutline.onGunModelRenderTail((BedrockGunModel) (Object) this, stack, transformType, renderType, pose);
    }
}
