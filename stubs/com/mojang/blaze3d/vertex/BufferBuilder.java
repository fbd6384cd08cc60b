/*
 * Vertices collect in a list until take() copies and clears it.
 */
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's BufferBuilder: keeps each finished vertex's position, colour and uv. */
public class BufferBuilder implements VertexConsumer {
    /** One vertex as the stand-in GPU receives it; colour as 0xAARRGGBB. */
    public record Vertex(float x, float y, float z, int argb, float u, float v) {
    }

    private final List<Vertex> vertices;
    private float x, y, z, u, v;
    private int argb = 0xFFFFFFFF;
    private Integer defaultColor;

    public BufferBuilder(int capacity) {
        vertices = new ArrayList<>(capacity);
    }

    /** Hands over the vertices written since the last call. */
    public List<Vertex> take() {
        List<Vertex> done = List.copyOf(vertices);
        vertices.clear();
        return done;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        argb = (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    /**
     * This and the next two calls drop their values, so overlay, light and normal never reach a
     * Vertex, unlike Minecraft's BufferBuilder, which writes them.
     */
    @Override
    public VertexConsumer m_7122_(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }

    @Override
    public void m_5752_() {
        vertices.add(new Vertex(x, y, z, defaultColor != null ? defaultColor : argb, u, v));
    }

    @Override
    public void m_7404_(int r, int g, int b, int a) {
        defaultColor = (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF;
    }

    @Override
    public void m_141991_() {
        defaultColor = null;
    }
}
