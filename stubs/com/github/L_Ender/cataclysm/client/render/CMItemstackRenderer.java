/*
 * The spear model is built once when the class loads and draws its two boxes as a single part.
 */
package com.github.L_Ender.cataclysm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Cataclysm's item renderer: its item models and textures in static fields. */
public class CMItemstackRenderer extends BlockEntityWithoutLevelRenderer {
    public static final CoralSpearModel CORAL_SPEAR_MODEL = new CoralSpearModel();
    public static final ResourceLocation CORAL_SPEAR_TEXTURE = new ResourceLocation("cataclysm", "textures/item/coral_spear.png");

    /** A three-pronged spear. */
    public static class CoralSpearModel extends Model {
        private final ModelPart root = new ModelPart(List.of(
                new ModelPart.Cube(-1, -20, -1, 2, 28, 2), new ModelPart.Cube(-4, -26, -1, 8, 6, 2)), Map.of());

        @Override
        public void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay,
                                   float r, float g, float b, float a) {
            root.render(pose, consumer, light, overlay, r, g, b, a);
        }
    }
}
