package com.evreno.mod.mixin;

import com.evreno.mod.outline.OutlineRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Forwards animated-texture frame uploads to {@link OutlineRenderer} so it knows which
 * frame each animated sprite is currently showing.
 */
@Mixin(targets = "net.minecraft.client.renderer.texture.SpriteContents$AnimatedTexture")
public abstract class SpriteContentsAnimatedTextureMixin {

    /**
     * Injected at HEAD, so the frame index is recorded before the upload runs, even if the upload
     * later throws.
     */
    @Inject(method = "uploadFrame", at = @At("HEAD"))
    private void evreno$recordFrame(int x, int y, int frameIndex, CallbackInfo ci) {
        // At runtime "this" is the AnimatedTexture instance, so it serves as the key for that
        // sprite's current frame.
        OutlineRenderer.recordSpriteFrame(this, frameIndex);
    }
}
