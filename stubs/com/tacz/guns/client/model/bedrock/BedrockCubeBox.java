package com.tacz.guns.client.model.bedrock;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;

/** Stand-in for TACZ's BedrockCubeBox: a box in pixels, its faces emitted under the pose. */
public class BedrockCubeBox implements BedrockCube {
    public final float minX, minY, minZ, maxX, maxY, maxZ;

    public BedrockCubeBox(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    @Override
    public void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
        // No uv is kept: every face gets the fixed full-texture uv of the ModelPart.Cube stub,
        // where TACZ's box takes each face's uv from a texture offset.
        new ModelPart.Cube(minX, minY, minZ, maxX - minX, maxY - minY, maxZ - minZ)
                .compile(pose, consumer, light, overlay, r, g, b, a);
    }
}
