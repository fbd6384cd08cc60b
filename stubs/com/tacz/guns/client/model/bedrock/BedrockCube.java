package com.tacz.guns.client.model.bedrock;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Stand-in for TACZ's BedrockCube. */
public interface BedrockCube {
    /**
     * The stub's cubes carry only their bounds, with no texture offset or uv of their own.
     */
    void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a);
}
