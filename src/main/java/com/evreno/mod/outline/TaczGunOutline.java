/*
 * Draws a colored outline around TACZ gun models right after the gun model renders. It first
 * checks config, display context, shader, color, thickness and texture. Then it takes an outline
 * buffer and walks the model's root parts recursively, pushing and popping the pose so child parts
 * nest inside their parents. Each cube is redrawn into that buffer, scaled about its own center.
 * The buffer is flushed once at the end. Two scratch matrices are reused for every cube, so calls
 * on one instance must not overlap.
 */
package com.evreno.mod.outline;

import com.evreno.mod.config.Config;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.FunctionalBedrockPart;
import com.tacz.guns.client.model.bedrock.BedrockCube;
import com.tacz.guns.client.model.bedrock.BedrockCubeBox;
import com.tacz.guns.client.model.bedrock.BedrockCubePerFace;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.resource.GunDisplayInstance;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * TACZ 枪械轮廓的模型遍历实现
 *
 * <p>遍历 {@link BedrockGunModel#getShouldRender} 给出的根部件, 按各部件的 {@link BedrockPart#visible}
 * 递归展开 (不可见部件连同子孙跳过, 特效节点同样跳过), 把每个 cube 围绕自身中心膨胀后
 * 以轮廓渲染类型重绘.
 */
public final class TaczGunOutline {

    private final OutlineRenderer renderer;
    private final Matrix4f original = new Matrix4f();
    private final Matrix4f transform = new Matrix4f();

    TaczGunOutline(OutlineRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * 枪械模型渲染结束时的回调, 转交给 {@link OutlineRenderer#INSTANCE} 的 TACZ 轮廓实例.
     */
    public static void onGunModelRenderTail(BedrockGunModel model, ItemStack stack,
                                            ItemDisplayContext transformType, RenderType renderType,
                                            PoseStack pose) {
        // Static hook that forwards to the singleton renderer's TACZ outline instance, so callers
        // need no reference to it.
        OutlineRenderer.INSTANCE.taczOutline().renderOutline(model, stack, transformType, pose);
    }

    /**
     * 枪械轮廓入口: 由 {@link #onGunModelRenderTail} 调用.
     */
    void renderOutline(BedrockGunModel model, ItemStack stack,
                       ItemDisplayContext transformType, PoseStack pose) {
        // 关闭 TACZ 兼容时立即返回.
        if (!Config.ENABLE_TACZ_COMPAT.get()) return;
        // Only the six hand, ground and fixed contexts get an outline; any other context, such as
        // the GUI, returns here.
        if (!isOutlinedContext(transformType)) return;
        if (renderer.outlineShader == null) return;
        int argb = ColorResolver.resolve(stack);
        // A resolved color of 0 means this stack has no outline.
        if (argb == 0) return;
        float thickness = ColorResolver.thickness(stack);
        if (thickness <= 0.0F) return;
        // 第一人称视角按配置缩放轮廓厚度.
        if (transformType.m_269069_()) {
            thickness *= (float) Config.TACZ_FIRST_PERSON_THICKNESS_SCALE.get().doubleValue();
        }
        ResourceLocation texture = resolveTexture(stack);
        if (texture == null) return; // 没贴图无法渲染.

        // 厚度换算为围绕 cube 中心的缩放系数.
        final float scale = 1.0F + thickness * 0.5F * OutlineRenderer.bewlrInflatePerThickness();
        renderer.setOutlineAlphaBoost(2.0F);
        VertexConsumer buffer = renderer.outlineBuffers.m_6299_(renderer.armorOutlineRenderType(texture, argb));
        // 保留 RGB, alpha 固定为不透明.
        int packedColor = (0xFF << 24) | (argb & 0xFFFFFF);

        List<BedrockPart> roots = model.getShouldRender();
        // A null root list emits nothing, but the flush below still runs.
        if (roots != null) {
            for (BedrockPart root : roots) {
                walkPart(root, pose, buffer, packedColor, scale);
            }
        }
        // 提交缓冲中的全部批次.
        renderer.outlineBuffers.m_109911_();
    }

    private static boolean isOutlinedContext(ItemDisplayContext ctx) {
        return ctx == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || ctx == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || ctx == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || ctx == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || ctx == ItemDisplayContext.GROUND
                || ctx == ItemDisplayContext.FIXED;
    }

    private static ResourceLocation resolveTexture(ItemStack stack) {
        return TimelessAPI.getGunDisplay(stack)
                .map(GunDisplayInstance::getModelTexture)
                .orElse(null);
    }

    /**
     * 递归展开一个 {@link BedrockPart} 子树. 用 {@link BedrockPart#translateAndRotateAndScale} 让
     * 父子部件位置自然嵌套. 渲染 cubes 列表里的 cube, children 走递归;
     * 特效节点及不可见部件连同子孙跳过.
     */
    private void walkPart(BedrockPart part, PoseStack pose, VertexConsumer buffer,
                          int packedColor, float scale) {
        if (part == null) return;
        if (isFunctionalNode(part)) return; // 特效节点
        if (!part.visible) return; // 不可见部件连同子孙跳过
        // Empty leaf parts are dropped before any pose push.
        if (part.cubes.isEmpty() && part.children.isEmpty()) return;

        // The push is paired with a pop in finally, so an exception inside a subtree still leaves
        // the pose stack balanced for the caller.
        pose.m_85836_();
        try {
            // The part's own transform goes onto the stack before its cubes and children, so
            // everything below inherits it.
            part.translateAndRotateAndScale(pose);
            for (BedrockCube cube : part.cubes) {
                emitCubeOutline(cube, pose, buffer, packedColor, scale);
            }
            for (BedrockPart child : part.children) {
                walkPart(child, pose, buffer, packedColor, scale);
            }
        } finally {
            pose.m_85849_();
        }
    }

    /**
     * 判定 {@code part} 是否为特效节点: {@link FunctionalBedrockPart} 且其
     * {@code functionalRenderer.apply(part)} 返回非空.
     */
    private static boolean isFunctionalNode(BedrockPart part) {
        // The functional renderer is called only to test for a non-null result; parts without one
        // are treated as ordinary geometry.
        return part instanceof FunctionalBedrockPart fmp
                && fmp.functionalRenderer != null
                && fmp.functionalRenderer.apply(part) != null;
    }

    /**
     * 把单个 cube (BedrockCubeBox 或 BedrockCubePerFace) 围绕自身中心膨胀后用 cube 自己的
     * compile 输出到 buffer.
     */
    private void emitCubeOutline(BedrockCube cube, PoseStack pose, VertexConsumer buffer,
                                 int packedColor, float scale) {
        float x1, y1, z1, x2, y2, z2;
        // Bounds are read from the two concrete cube classes in pixel units.
        if (cube instanceof BedrockCubeBox box) {
            x1 = box.minX; y1 = box.minY; z1 = box.minZ;
            x2 = box.maxX; y2 = box.maxY; z2 = box.maxZ;
        } else if (cube instanceof BedrockCubePerFace face) {
            x1 = face.minX; y1 = face.minY; z1 = face.minZ;
            x2 = face.maxX; y2 = face.maxY; z2 = face.maxZ;
        } else {
            return; // 未知 cube 类型, 跳过
        }

        // cube 中心 (像素坐标 / 16 换算为方块单位); 缩放围绕该中心进行, 姿态从父级 PoseStack 继承.
        float cx = (x1 + x2) / 2f / 16f;
        float cy = (y1 + y2) / 2f / 16f;
        float cz = (z1 + z2) / 2f / 16f;

        PoseStack.Pose poseEntry = pose.m_85850_();
        // The current matrix is saved so the per-cube scaling can be undone; without the restore,
        // each cube's scale would compound onto its siblings and children.
        original.set(poseEntry.m_252922_());
        // Translate, scale, then translate back scales about the center: with cx 0.25 and scale
        // 1.1, x = 0.375 maps to 0.25 + 0.125 × 1.1 = 0.3875, while the center stays fixed.
        transform.identity().translate(cx, cy, cz).scale(scale).translate(-cx, -cy, -cz);
        poseEntry.m_252922_().mul(transform);
        try {
            // The packed color is unpacked back to 0 to 1 floats; alpha is always 1.0 because the
            // packed alpha byte is forced to 0xFF.
            float r = ((packedColor >>> 16) & 0xFF) / 255.0f;
            float g = ((packedColor >>> 8) & 0xFF) / 255.0f;
            float b = (packedColor & 0xFF) / 255.0f;
            float a = ((packedColor >>> 24) & 0xFF) / 255.0f;
            cube.compile(poseEntry, buffer, 15728880, OverlayTexture.f_118083_, r, g, b, a);
        } finally {
            poseEntry.m_252922_().set(original);
        }
    }
}
