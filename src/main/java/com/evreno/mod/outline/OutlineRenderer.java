package com.evreno.mod.outline;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/**
 * 描边渲染中枢: 持有描边着色器、专用缓冲与渲染类型, 各描边实现都挂在这里.
 */
public final class OutlineRenderer {
    public static final OutlineRenderer INSTANCE = new OutlineRenderer();

    /** Outlines whose texture cannot be read sample plain white. */
    public static final ResourceLocation WHITE_TEXTURE = new ResourceLocation("minecraft", "textures/misc/white.png");

    private static final float D = 0.70710677F;
    /** The eight unit directions around a point, in-plane {a, b}: four axes, then four diagonals. */
    static final float[][] DIAG_OFFSETS = {
        {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {D, D}, {D, -D}, {-D, D}, {-D, -D},
    };

    private static final float BEWLR_INFLATE_PER_THICKNESS = 0.03F;

    /** The frame each animated texture last uploaded; weak keys let unloaded textures go. */
    private static final Map<Object, Integer> SPRITE_FRAMES = Collections.synchronizedMap(new WeakHashMap<>());

    /** Null until the shader is loaded; every emitter returns early while it is. */
    public ShaderInstance outlineShader;
    public final MultiBufferSource.BufferSource outlineBuffers = MultiBufferSource.m_109898_(new BufferBuilder(256));

    // The shard reads the field when drawing, so render types made before a shader reload stay valid.
    private final RenderStateShard.ShaderStateShard shaderState = new RenderStateShard.ShaderStateShard(() -> outlineShader);
    private final Map<ResourceLocation, RenderType> armorOutlineTypes = new HashMap<>();
    private final RenderType geoOutlineType = RenderType.create("enchanted_outlines:geo_outline",
            DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, false, false,
            RenderType.CompositeState.builder().setShaderState(shaderState).createCompositeState(false));
    private final TaczGunOutline taczOutline = new TaczGunOutline(this);

    /** A vertex position as a map key, so corners shared by several quads meet. */
    record Position(float x, float y, float z) {}

    private OutlineRenderer() {
    }

    TaczGunOutline taczOutline() {
        return taczOutline;
    }

    /** 采样 {@code texture} 的 alpha 的描边类型, 每张贴图一个; 颜色随顶点走. */
    RenderType armorOutlineRenderType(ResourceLocation texture, int argb) {
        return armorOutlineTypes.computeIfAbsent(texture, t -> RenderType.create("enchanted_outlines:outline " + t,
                DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, false, false,
                RenderType.CompositeState.builder().setShaderState(shaderState)
                        .setTextureState(new RenderStateShard.TextureStateShard(t, false, false))
                        .createCompositeState(false)));
    }

    /** 不带贴图的外壳描边类型; 颜色随顶点走. */
    RenderType geoOutlineRenderType(int color) {
        return geoOutlineType;
    }

    /** Sets the shader's AlphaBoost uniform, which multiplies the outline's alpha. */
    void setOutlineAlphaBoost(float boost) {
        Uniform uniform = outlineShader == null ? null : outlineShader.getUniform("AlphaBoost");
        if (uniform != null) uniform.set(boost);
    }

    /** Outward offset per unit of thickness for custom-rendered models, in model units. */
    static float bewlrInflatePerThickness() {
        return BEWLR_INFLATE_PER_THICKNESS;
    }

    /** 记录动画贴图当前显示的帧. */
    public static void recordSpriteFrame(Object animatedTexture, int frameIndex) {
        SPRITE_FRAMES.put(animatedTexture, frameIndex);
    }

    // ---------- 反射查找: 含父类, 任意可见性, 找不到返回 null ----------

    static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    static Field findFieldAny(Class<?> type, String... names) {
        for (String name : names) {
            Field f = findField(type, name);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * A requested parameter type also matches a declared subtype of it, so Object finds a method
     * whose parameter is a library's own type.
     */
    static Method findMethod(Class<?> type, String name, Class<?>... params) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && accepts(params, m.getParameterTypes())) return m;
            }
        }
        return null;
    }

    static Method findMethodAny(Class<?> type, String... names) {
        for (String name : names) {
            Method m = findMethod(type, name);
            if (m != null) return m;
        }
        return null;
    }

    private static boolean accepts(Class<?>[] requested, Class<?>[] declared) {
        if (requested.length != declared.length) return false;
        for (int i = 0; i < requested.length; i++) {
            if (!requested[i].isAssignableFrom(declared[i])) return false;
        }
        return true;
    }
}
