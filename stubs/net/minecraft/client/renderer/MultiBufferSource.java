package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Minecraft's MultiBufferSource. */
public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType renderType);

    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource(builder, Map.of());
    }

    /**
     * A buffer per render type; endBatch hands what was written to {@link #drawn}, which stands in
     * for the GPU.
     */
    class BufferSource implements MultiBufferSource {
        /** One flushed batch: the render type and its vertices. */
        public record Batch(RenderType renderType, List<BufferBuilder.Vertex> vertices) {
        }

        private final Map<RenderType, BufferBuilder> buffers;
        public final List<Batch> drawn = new ArrayList<>();

        public BufferSource(BufferBuilder builder, Map<RenderType, BufferBuilder> fixedBuffers) {
            buffers = new LinkedHashMap<>(fixedBuffers);
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            return buffers.computeIfAbsent(renderType, type -> new BufferBuilder(256));
        }

        public void m_109911_() {
            buffers.keySet().forEach(this::m_109912_);
        }

        public void m_109912_(RenderType renderType) {
            BufferBuilder buffer = buffers.get(renderType);
            List<BufferBuilder.Vertex> vertices = buffer == null ? List.of() : buffer.take();
            if (!vertices.isEmpty()) {
                drawn.add(new Batch(renderType, vertices));
            }
        }
    }
}
