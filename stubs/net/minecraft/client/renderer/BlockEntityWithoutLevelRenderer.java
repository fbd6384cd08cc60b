package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's BlockEntityWithoutLevelRenderer; item renderers override renderByItem. */
public class BlockEntityWithoutLevelRenderer {
    /**
     * Draws nothing, where Minecraft's renders shields, tridents and block-entity items here.
     */
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers,
                          int light, int overlay) {
    }
}
