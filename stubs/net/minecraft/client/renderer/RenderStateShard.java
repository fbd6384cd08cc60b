package net.minecraft.client.renderer;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's RenderStateShard: the shader, texture and write-mask states a render type holds. */
public abstract class RenderStateShard {
    public static class ShaderStateShard extends RenderStateShard {
        private final Supplier<ShaderInstance> shader;

        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            this.shader = shader;
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        private final Optional<ResourceLocation> texture;

        /**
         * Blur and mipmap are dropped; Minecraft's shard keeps both and sets the texture filter
         * from them.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            this.texture = Optional.of(texture);
        }
    }

    /** Which buffers a draw writes; Minecraft's default writes colour and depth. */
    public static class WriteMaskStateShard extends RenderStateShard {
        private final boolean writeColor;
        private final boolean writeDepth;

        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            this.writeColor = writeColor;
            this.writeDepth = writeDepth;
        }

        @Override
        public String toString() {
            return "write_mask_state[writeColor=" + writeColor + ", writeDepth=" + writeDepth + "]";
        }
    }
}
