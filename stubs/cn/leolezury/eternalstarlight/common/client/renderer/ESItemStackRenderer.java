package cn.leolezury.eternalstarlight.common.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Eternal Starlight's item renderer: keeps its item models in static fields, built on
 * its first render.
 */
public class ESItemStackRenderer extends BlockEntityWithoutLevelRenderer {
    public static SpearModel EXAMPLE_SPEAR_MODEL;

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers,
                          int light, int overlay) {
        if (EXAMPLE_SPEAR_MODEL == null) {
            EXAMPLE_SPEAR_MODEL = new SpearModel();
        }
    }

    /** A spear: a long shaft with a head; its texture is a static of the model class. */
    public static class SpearModel extends Model {
        public static final ResourceLocation TEXTURE = new ResourceLocation("eternal_starlight", "textures/item/spear.png");
        private final ModelPart root = new ModelPart(List.of(), Map.of(
                "shaft", new ModelPart(List.of(new ModelPart.Cube(-1, -24, -1, 2, 32, 2)), Map.of()),
                "head", new ModelPart(List.of(new ModelPart.Cube(-2, -30, -2, 4, 6, 4)), Map.of())));

        @Override
        public void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay,
                                   float r, float g, float b, float a) {
            root.render(pose, consumer, light, overlay, r, g, b, a);
        }
    }
}
