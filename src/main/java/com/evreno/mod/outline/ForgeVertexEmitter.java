/*
 * Unpacks a 0xAARRGGBB int into four 0–1 floats, then writes one vertex: either a full one with
 * overlay, light and normal, or a flat one with only position, colour and UV.
 */
package com.evreno.mod.outline;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * 向 {@link VertexConsumer} 发顶点的辅助方法:
 * 一个带覆盖、光照与法线的完整顶点;以及一个只有位置/颜色/UV 的扁平顶点。
 * 颜色都以 0xAARRGGBB 整型传入。
 */
final class ForgeVertexEmitter {
    private ForgeVertexEmitter() {}

    static void vertex(VertexConsumer consumer, float x, float y, float z, int argb,
                       float u, float v, int overlay, int light, float nx, float ny, float nz) {
        // Each channel is one byte scaled to 0–1; for 0x80FF0000 this gives a = 128/255 ≈ 0.502, r
        // = 1, g = b = 0.
        float a = ((argb >>> 24) & 0xFF) / 255f;
        float r = ((argb >> 16) & 0xFF) / 255f;
        float g = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        consumer.m_5954_(x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz);
    }

    /** 只写位置/颜色/UV 的顶点,无法线、无光照。 */
    static void flat(VertexConsumer consumer, float x, float y, float z, int argb, float u, float v) {
        float a = ((argb >>> 24) & 0xFF) / 255f;
        float r = ((argb >> 16) & 0xFF) / 255f;
        float g = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        // Position, colour and UV are written in that order; no overlay, light or normal is set.
        consumer.m_5483_(x, y, z);
        consumer.m_85950_(r, g, b, a);
        consumer.m_7421_(u, v);
        consumer.m_5752_();
    }
}
