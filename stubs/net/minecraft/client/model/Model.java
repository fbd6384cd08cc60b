package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Stand-in for Minecraft's Model. */
public abstract class Model {
    public abstract void renderToBuffer(PoseStack pose, VertexConsumer consumer, int light, int overlay,
                                        float r, float g, float b, float a);
}
