package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.Map;

/** Stand-in for Minecraft's RenderBuffers: the global buffer source and the crumbling one. */
public class RenderBuffers {
    /**
     * Built with no fixed per-type buffers, unlike Minecraft's, which preallocates them.
     */
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource(new BufferBuilder(256), Map.of());
    private final MultiBufferSource.BufferSource crumblingBufferSource = new MultiBufferSource.BufferSource(new BufferBuilder(256), Map.of());

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    public MultiBufferSource.BufferSource m_110108_() {
        return crumblingBufferSource;
    }
}
