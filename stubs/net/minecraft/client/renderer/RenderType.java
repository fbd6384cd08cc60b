package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

/** Stand-in for Minecraft's RenderType: a named format, primitive mode and render state. */
public class RenderType {
    private final String name;
    private final VertexFormat.Mode mode;

    RenderType(String name, VertexFormat.Mode mode) {
        this.name = name;
        this.mode = mode;
    }

    /**
     * The format, buffer size, crumbling flag and sort flag are dropped; Minecraft's render type
     * keeps them for its buffers and draw setup.
     */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, mode, state);
    }

    public VertexFormat.Mode m_173186_() {
        return mode;
    }

    @Override
    public String toString() {
        return name;
    }

    static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat.Mode mode, CompositeState state) {
            super(name, mode);
            this.state = state;
        }
    }

    public static final class CompositeState {
        private final RenderStateShard.ShaderStateShard shaderState;
        private final RenderStateShard.TextureStateShard textureState;
        private final RenderStateShard.WriteMaskStateShard writeMaskState;

        private CompositeState(CompositeStateBuilder builder) {
            shaderState = builder.shaderState;
            textureState = builder.textureState;
            writeMaskState = builder.writeMaskState;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public static final class CompositeStateBuilder {
            /**
             * Shader and texture stay null when unset, where Minecraft's builder starts from
             * no-shader and no-texture shards.
             */
            private RenderStateShard.ShaderStateShard shaderState;
            private RenderStateShard.TextureStateShard textureState;
            private RenderStateShard.WriteMaskStateShard writeMaskState = new RenderStateShard.WriteMaskStateShard(true, true);

            public CompositeStateBuilder setShaderState(RenderStateShard.ShaderStateShard state) {
                shaderState = state;
                return this;
            }

            public CompositeStateBuilder setTextureState(RenderStateShard.TextureStateShard state) {
                textureState = state;
                return this;
            }

            public CompositeStateBuilder setWriteMaskState(RenderStateShard.WriteMaskStateShard state) {
                writeMaskState = state;
                return this;
            }

            /**
             * The outline flag is ignored; in Minecraft it decides whether the type gets an
             * outline variant.
             */
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(this);
            }
        }
    }
}
