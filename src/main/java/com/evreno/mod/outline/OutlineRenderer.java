package com.evreno.mod.outline;

import com.evreno.mod.mixin.ElytraLayerAccessor;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.client.model.ElytraModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.entity.layers.ElytraLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * 描边渲染中枢: 持有描边着色器、专用缓冲与渲染类型, 各描边实现都挂在这里.
 */
public final class OutlineRenderer {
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

    /** Colour only: the model, drawn after its outline, must not fail the depth test against the hull. */
    private static final RenderStateShard.WriteMaskStateShard COLOR_WRITE = new RenderStateShard.WriteMaskStateShard(true, false);
    // Made after the static fields above, which its render types read.
    public static final OutlineRenderer INSTANCE = new OutlineRenderer();

    /** Null until the shader is loaded; every emitter returns early while it is. */
    public ShaderInstance outlineShader;
    public final MultiBufferSource.BufferSource outlineBuffers = MultiBufferSource.m_109898_(new BufferBuilder(256));

    // The shard reads the field when drawing, so render types made before a shader reload stay valid.
    private final RenderStateShard.ShaderStateShard shaderState = new RenderStateShard.ShaderStateShard(() -> outlineShader);
    private final Map<ResourceLocation, RenderType> armorOutlineTypes = new HashMap<>();
    private final RenderType geoOutlineType = RenderType.create("enchanted_outlines:geo_outline",
            DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, false, false,
            RenderType.CompositeState.builder().setShaderState(shaderState)
                    .setTextureState(new RenderStateShard.TextureStateShard(WHITE_TEXTURE, false, false))
                    .setWriteMaskState(COLOR_WRITE).createCompositeState(false));
    private final TaczGunOutline taczOutline = new TaczGunOutline(this);
    private final GeoOutline geoOutline = new GeoOutline(this);
    private final BewlrCapture bewlrCapture = new BewlrCapture(this);

    /** A vertex position as a map key, so corners shared by several quads meet. */
    record Position(float x, float y, float z) {}

    private OutlineRenderer() {
    }

    TaczGunOutline taczOutline() {
        return taczOutline;
    }

    /** 资源重载后丢弃持有模型的缓存. */
    void invalidate() {
        geoOutline.invalidate();
        SodiumCompat.invalidate();
    }

    /**
     * 物品描边入口, 由 ItemRenderer.render 的注入调用: {@code pose} 是物品自身渲染器拿到的姿态,
     * {@code model} 是显示变换选定的模型.
     */
    public void renderItemOutline(ItemStack stack, ItemDisplayContext context, PoseStack pose, BakedModel model) {
        int color = ColorResolver.resolve(stack);
        // TACZ guns are left to the gun-model hook, which walks their parts.
        if (color == 0 || TaczOutline.isTaczNamespace(stack) || TaczOutline.isHazenNamespace(stack)) return;
        float thickness = ColorResolver.thickness(stack);
        BakedModel renderModel = PlatformCompat.resolveRenderModel(stack, context, model);
        SodiumCompat.markStackSprites(stack, renderModel);
        if (outlineShader == null || thickness <= 0.0F) return;
        if (renderModel.isCustomRenderer() || PlatformCompat.hasDynamicRenderer(stack)) {
            // The first emitter that draws ends it: a geo model, a model held in a static field, a capture.
            if (!geoOutline.renderItem(stack, pose, color, thickness)
                    && !renderModelHolder(stack, pose, color, thickness)) {
                bewlrCapture.renderCaptured(stack, pose, context, color, thickness);
            }
        } else {
            renderQuads(renderModel, pose, context, color, thickness);
        }
    }

    /**
     * 盔甲描边入口, 由 HumanoidArmorLayer.renderArmorPiece 末尾的注入调用: AzureLib 盔甲, 否则 GeckoLib
     * 盔甲; 都不适用或没画出时描原版盔甲模型.
     */
    public void renderArmorOutline(PoseStack pose, LivingEntity entity, EquipmentSlot slot, HumanoidModel<?> model) {
        ItemStack stack = entity.getItemBySlot(slot);
        // The layer draws a piece only for an ArmorItem made for this slot, yet the hook runs for any stack.
        if (!(stack.m_41720_() instanceof ArmorItem armor) || armor.getEquipmentSlot() != slot) return;
        int color = ColorResolver.resolve(stack);
        float thickness = ColorResolver.thickness(stack);
        if (color == 0 || outlineShader == null || thickness <= 0.0F) return;
        boolean drawn = geoOutline.isAzureLibArmor(stack)
                ? geoOutline.renderAzureLibArmor(pose, stack, entity, slot, color, thickness, model)
                : geoOutline.isGeckoLibArmor(stack, entity, slot, model)
                        && geoOutline.renderGeckoLibArmor(pose, stack, entity, slot, color, thickness, model);
        if (!drawn) renderWorn(pose, model, color, thickness);
    }

    /** 鞘翅描边入口, 由 ElytraLayer.render 在 popPose 前的注入调用; 翅膀模型经访问器读出. */
    public void renderElytraOutline(ElytraLayer<?, ?> layer, PoseStack pose, LivingEntity entity) {
        ItemStack stack = entity.getItemBySlot(EquipmentSlot.CHEST);
        int color = ColorResolver.resolve(stack);
        float thickness = ColorResolver.thickness(stack);
        if (color == 0 || outlineShader == null || thickness <= 0.0F) return;
        ElytraModel<?> wings = ((ElytraLayerAccessor) layer).evreno$getElytraModel();
        renderWorn(pose, wings, color, thickness);
    }

    /** A worn model pushed out by GeoOutline's armour rule into the hull type. */
    private void renderWorn(PoseStack pose, Model model, int color, float thickness) {
        drawInflated(pose, geoOutlineRenderType(color), color, thickness * 0.5F * 0.04F * 0.468F,
                consumer -> model.renderToBuffer(pose, consumer, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F));
    }

    /** A custom renderer whose model sits in a static field: its part tree, pushed out along its normals. */
    private boolean renderModelHolder(ItemStack stack, PoseStack pose, int color, float thickness) {
        BewlrModelResolver.BewlrModel found = BewlrModelResolver.find(stack);
        ModelPart root = found != null && found.model() instanceof Model model ? BewlrModelResolver.modelRootOf(model) : null;
        if (root == null) return false;
        pose.m_85836_();
        try {
            BewlrModelResolver.applyBewlrPreTransform(pose, found.preTransform());
            drawInflated(pose, armorOutlineRenderType(found.texture() != null ? found.texture() : WHITE_TEXTURE, color),
                    color, thickness * 0.5F * bewlrInflatePerThickness(),
                    consumer -> root.render(pose, consumer, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F));
        } finally {
            pose.m_85849_();
        }
        return true;
    }

    /**
     * A baked model's quads (every side and the unculled ones) as textured copies shifted around
     * the item in its own plane, as the capture's flat path draws captured geometry.
     */
    private void renderQuads(BakedModel model, PoseStack pose, ItemDisplayContext context, int color, float thickness) {
        List<BakedQuad> quads = new ArrayList<>(model.getQuads(null, null, RandomSource.create(42L)));
        for (Direction side : Direction.values()) {
            quads.addAll(model.getQuads(null, side, RandomSource.create(42L)));
        }
        if (quads.isEmpty()) return;
        // Block format: eight ints per vertex, position at 0-2 and uv at 4-5 as float bits.
        float[] positions = new float[quads.size() * 12];
        float[] uvs = new float[quads.size() * 8];
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int q = 0; q < quads.size(); q++) {
            int[] data = quads.get(q).getVertices();
            for (int v = 0; v < 4; v++) {
                for (int axis = 0; axis < 3; axis++) {
                    float p = Float.intBitsToFloat(data[v * 8 + axis]);
                    positions[q * 12 + v * 3 + axis] = p;
                    min[axis] = Math.min(min[axis], p);
                    max[axis] = Math.max(max[axis], p);
                }
                uvs[q * 8 + v * 2] = Float.intBitsToFloat(data[v * 8 + 4]);
                uvs[q * 8 + v * 2 + 1] = Float.intBitsToFloat(data[v * 8 + 5]);
            }
        }
        setOutlineAlphaBoost(2.0F);
        bewlrCapture.emitCapturedFlat(new BewlrCapture.CapturedGeometry(positions, uvs, TextureAtlas.LOCATION_BLOCKS,
                        new int[quads.size()]), pose, context, color, thickness, 0xFF000000 | (color & 0x00FFFFFF),
                max[0] - min[0], max[1] - min[1], max[2] - min[2]);
        outlineBuffers.m_109911_();
    }

    /**
     * Draws through {@code draw} into {@code type}, every vertex pushed out along its normal by
     * {@code offset} model units and painted the outline colour.
     */
    private void drawInflated(PoseStack pose, RenderType type, int color, float offset, Consumer<VertexConsumer> draw) {
        // Vertices arrive posed, so the model-space offset is scaled by the pose's own scale.
        Matrix4f matrix = pose.m_85850_().m_252922_();
        float posed = offset * (float) Math.cbrt(Math.abs(matrix.determinant3x3()));
        setOutlineAlphaBoost(2.0F);
        draw.accept(new InflatingConsumer(outlineBuffers.m_6299_(type), 0xFF000000 | (color & 0x00FFFFFF), posed));
        outlineBuffers.m_109911_();
    }

    /** Pushes each whole vertex out along its normal and paints it {@code argb}; other calls pass through. */
    private record InflatingConsumer(VertexConsumer delegate, int argb, float offset) implements VertexConsumer {
        @Override
        public void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v,
                            int overlay, int light, float nx, float ny, float nz) {
            ForgeVertexEmitter.vertex(delegate, x + nx * offset, y + ny * offset, z + nz * offset, argb,
                    u, v, overlay, light, nx, ny, nz);
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            return delegate.m_5483_(x, y, z);
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            return delegate.m_6122_(r, g, b, a);
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            return delegate.m_7421_(u, v);
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            return delegate.m_7122_(u, v);
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            return delegate.m_7120_(u, v);
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            return delegate.m_5601_(x, y, z);
        }

        @Override
        public void m_5752_() {
            delegate.m_5752_();
        }

        @Override
        public void m_7404_(int r, int g, int b, int a) {
            delegate.m_7404_(r, g, b, a);
        }

        @Override
        public void m_141991_() {
            delegate.m_141991_();
        }
    }

    /** 采样 {@code texture} 的 alpha 的描边类型, 每张贴图一个; 颜色随顶点走. */
    RenderType armorOutlineRenderType(ResourceLocation texture, int argb) {
        return armorOutlineTypes.computeIfAbsent(texture, t -> RenderType.create("enchanted_outlines:outline " + t,
                DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, false, false,
                RenderType.CompositeState.builder().setShaderState(shaderState)
                        .setTextureState(new RenderStateShard.TextureStateShard(t, false, false))
                        .setWriteMaskState(COLOR_WRITE).createCompositeState(false)));
    }

    /** 外壳描边类型, 采样白贴图让着色器的 alpha 判定总通过; 颜色随顶点走. */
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
