/*
 * Draws an outline around items rendered by a BlockEntityWithoutLevelRenderer by running that
 * renderer into capturing buffer sources and re-emitting what it wrote. The capture step resolves
 * the renderer and, when configured, swaps the global buffer source in the client's RenderBuffers
 * for the length of the call. It then merges the positions and UVs of all requested render types
 * into one CapturedGeometry, in first-request order. renderCaptured tries the V2 path when
 * enabled; V2 captures in local space and applies the pose while emitting. It falls back to the V1
 * path, which captures already posed. Both paths reject captures whose bounding box is degenerate,
 * too wide or too far from the origin, push corners outward along averaged normals, and draw flat
 * or zero-thickness parts as textured copies shifted within their plane.
 */
package com.evreno.mod.outline;

import com.evreno.mod.EvreNo;
import com.evreno.mod.config.Config;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The static helpers keep no per-instance state; the only instance state is the OutlineRenderer
 * that both render paths draw through, and the log throttle map is static.
 */
final class BewlrCapture {

    /**
     * Supplies the outline shader check, the outline buffer source, the outline render types and
     * the alpha boost used by both emitting paths.
     */
    private final OutlineRenderer renderer;

    BewlrCapture(OutlineRenderer renderer) {
        this.renderer = renderer;
    }


    /**
     * Largest allowed bounding-box extent on any single axis; a capture wider than this on some
     * axis is rejected instead of drawn.
     */
    static final float CAPTURE_MAX_SPAN = 64.0f;

    /**
     * Largest allowed distance from the origin to the bounding-box center; for min (-1, 0, 0) and
     * max (3, 2, 0) the center is (1, 1, 0), about 1.41 away, which passes.
     */
    static final float CAPTURE_MAX_CENTER_DIST = 16.0f;

    /**
     * A quad whose U range or V range is below this counts as having no usable texture area and is
     * skipped by the textured outlines.
     */
    static final float UV_DEGENERATE_EPS = 0.0001f;


    /**
     * Captures under an identity pose, giving geometry in the renderer's own space;
     * renderCapturedV2 applies the real pose itself at emit time.
     */
    private static CapturedGeometry captureLocal(ItemStack stack, ItemDisplayContext context) {
        return capturePlain(stack, null, context);
    }

    /**
     * Runs the renderer once into a capture and returns the merged geometry. It returns null when
     * no renderer resolves, a non-quad render type was requested, nothing was written, or anything
     * throws. A non-null poseMatrix is set on the capture pose's top entry so captured positions
     * come out already posed.
     */
    private static CapturedGeometry capturePlain(ItemStack stack, Matrix4f poseMatrix, ItemDisplayContext context) {
        try {
            BlockEntityWithoutLevelRenderer bewlr = resolveBewlrRenderer(stack);
            if (bewlr == null) return null;
            PoseStack capturePose = new PoseStack();
            if (poseMatrix != null) capturePose.m_85850_().m_252922_().set(poseMatrix);
            Field globalField = null;
            MultiBufferSource.BufferSource original = null;
            CaptureBufferSource swapCap = null;
            // The swap happens only when the field is found and currently holds a buffer source;
            // any failure while reading or replacing it leaves swapCap null, so the ordinary
            // capture below is used.
            if (Config.BEWLR_GLOBAL_BUFFER_SWAP.get()) {
                globalField = findGlobalBufferSourceField();
                if (globalField != null) {
                    try {
                        globalField.setAccessible(true);
                        RenderBuffers renderBuffers = Minecraft.m_91087_().m_91269_();
                        original = (MultiBufferSource.BufferSource) globalField.get(renderBuffers);
                        if (original != null) {
                            // Temporarily replace the global buffer source so renderers that ignore the
                            // passed-in buffer source still write into the capture.
                            swapCap = new CaptureBufferSource();
                            globalField.set(renderBuffers, swapCap);
                        }
                    } catch (Throwable t) {
                        // Clearing both also keeps the finally block from writing anything back,
                        // since nothing was replaced.
                        swapCap = null;
                        original = null;
                    }
                }
            }
            try {
                // With the swap active, the same CaptureBufferSource is also passed as the buffer
                // argument, so vertices written through either route end up in one capture.
                if (swapCap != null) {
                    bewlr.m_108829_(stack, context, capturePose, swapCap, 15728880, OverlayTexture.f_118083_);
                    CapturedGeometry result = swapCap.finish();
                    // The statistics go through the throttled diagnostic log and print only when
                    // diagnostic logging is on.
                    if (result != null) logSwapStats(stack, context, result.positions());
                    return result;
                }
                // Without the swap, only vertices written to the passed-in source are captured.
                CaptureSource cap = new CaptureSource();
                bewlr.m_108829_(stack, context, capturePose, cap, 15728880, OverlayTexture.f_118083_);
                return cap.finish();
            } finally {
                // Restoring in finally puts the original buffer source back even when the render
                // call throws; a failed restore is swallowed so it cannot replace the result or
                // reach the outer handler.
                if (globalField != null && swapCap != null) {
                    try {
                        globalField.set(Minecraft.m_91087_().m_91269_(), original);
                    } catch (Throwable restoreFailure) {
                    }
                }
            }
        } catch (Throwable ignored) {
            // Any throwable from resolving, rendering or merging yields null, which both render
            // paths treat as no capture.
            return null;
        }
    }

    /**
     * Tries the item's client extensions first, then a render provider class loaded by name.
     * Errors from the first route are swallowed so the second still runs. The result is null when
     * neither route yields a BlockEntityWithoutLevelRenderer.
     */
    static BlockEntityWithoutLevelRenderer resolveBewlrRenderer(ItemStack stack) {
        try {
            IClientItemExtensions ext = IClientItemExtensions.of(stack);
            if (ext != null) {
                BlockEntityWithoutLevelRenderer r = ext.getCustomRenderer();
                if (r != null) return r;
            }
        } catch (Throwable e) {
        }
        // Fallback for GeckoLib items that expose their renderer through a render provider.
        try {
            Item item = stack.m_41720_();
            // Class.forName throws when that class is absent, which lands in the catch and returns
            // null.
            Class<?> providerClass = Class.forName("software.bernie.geckolib.animatable.client.GeoRenderProvider");
            Method of = OutlineRenderer.findMethod(providerClass, "of", Item.class);
            if (of == null) return null;
            of.setAccessible(true);
            Object provider = of.invoke(null, item);
            if (provider == null) return null;
            Method getRenderer = null;
            // getMethods lists public methods including inherited ones, and the first one with
            // this name is taken whatever its parameters; invoking it with no arguments fails into
            // the catch if it needs any.
            for (Method m : provider.getClass().getMethods()) {
                if (m.getName().equals("getGeoItemRenderer")) {
                    getRenderer = m;
                    break;
                }
            }
            if (getRenderer == null) return null;
            getRenderer.setAccessible(true);
            Object r = getRenderer.invoke(provider);
            // A renderer of any other type is dropped rather than cast.
            return r instanceof BlockEntityWithoutLevelRenderer bewlr ? bewlr : null;
        } catch (Throwable ignored) {
            return null;
        }
    }


    /**
     * positions holds three floats per vertex and four vertices per quad. uvs holds two floats for
     * each UV call, in call order. texture is the first non-glint texture found. quadSources gives
     * each quad the index of its render type in first-request order.
     */
    record CapturedGeometry(float[] positions, float[] uvs, ResourceLocation texture, int[] quadSources) {
        int vertexCount() {
            // For example, 96 floats give 32 vertices, that is 8 quads.
            return positions.length / 3;
        }
    }

    /**
     * Reads the texture by reflection along the chain render type, its state object, that state's
     * texture shard and the shard's texture field, trying each listed name at every step. It
     * returns null when any link is missing or anything throws.
     */
    private static ResourceLocation extractTextureOf(RenderType renderType) {
        try {
            Field stateF = OutlineRenderer.findFieldAny(renderType.getClass(),
                    "f_110511_", "state");
            if (stateF == null) return null;
            stateF.setAccessible(true);
            Object state = stateF.get(renderType);
            if (state == null) return null;

            Field texF = OutlineRenderer.findFieldAny(state.getClass(),
                    "f_110576_", "textureState");
            if (texF == null) return null;
            texF.setAccessible(true);
            Object shard = texF.get(state);
            if (shard == null) return null;

            Field locF = OutlineRenderer.findFieldAny(shard.getClass(),
                    "f_110328_", "texture");
            if (locF == null) return null;
            locF.setAccessible(true);
            Object tex = locF.get(shard);
            // The texture may be held directly or wrapped in an Optional; an empty Optional
            // becomes null.
            if (tex instanceof Optional<?> opt) tex = opt.orElse(null);
            if (tex instanceof ResourceLocation rl) return rl;

            // When the field gave no ResourceLocation, a no-argument method under either listed
            // name is tried instead, with the same Optional unwrapping.
            Method m = OutlineRenderer.findMethodAny(shard.getClass(),
                    "m_142706_", "cutoutTexture");
            if (m != null) {
                m.setAccessible(true);
                Object viaMethod = m.invoke(shard);
                if (viaMethod instanceof Optional<?> opt2) viaMethod = opt2.orElse(null);
                tex = viaMethod;
            }
            return tex instanceof ResourceLocation rl ? rl : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * MultiBufferSource used when no global swap is active; it hands out one capturing consumer
     * per render type.
     */
    private static final class CaptureSource implements MultiBufferSource {
        /**
         * Keyed by identity, so two distinct render type instances get separate consumers even if
         * they compare equal.
         */
        private final IdentityHashMap<RenderType, CaptureVertexConsumer> consumers = new IdentityHashMap<>();
        /**
         * IdentityHashMap has no useful iteration order, so first-request order is kept here;
         * quadSources and the overlay test in renderCapturedV2 rely on these indices.
         */
        private final List<RenderType> rtOrder = new ArrayList<>();
        /**
         * Cleared on the first render type whose mode is not QUADS; finishCapture then discards
         * the whole capture, since every later step reads vertices in groups of four.
         */
        private boolean quadsOnly = true;

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            if (renderType.m_173186_() != VertexFormat.Mode.QUADS) {
                quadsOnly = false;
            }
            // The containsKey check runs before computeIfAbsent so each render type enters rtOrder
            // exactly once.
            if (!consumers.containsKey(renderType)) rtOrder.add(renderType);
            return consumers.computeIfAbsent(renderType, rt -> new CaptureVertexConsumer());
        }

        CapturedGeometry finish() {
            return BewlrCapture.finishCapture(rtOrder, consumers, quadsOnly);
        }
    }

    /**
     * Extends BufferSource so it can be stored in the RenderBuffers field during the global swap.
     * The endBatch overrides are no-ops, so a renderer flushing "the" buffer source neither draws
     * nor clears what was captured. The BufferBuilder only satisfies the super constructor: this
     * class's getBuffer never hands it out, so all captures share one instead of each allocating
     * native memory that is never freed.
     */
    private static final class CaptureBufferSource extends MultiBufferSource.BufferSource {
        private static final BufferBuilder SHARED_BUILDER = new BufferBuilder(256);
        private final IdentityHashMap<RenderType, CaptureVertexConsumer> consumers = new IdentityHashMap<>();
        private final List<RenderType> rtOrder = new ArrayList<>();
        private boolean quadsOnly = true;

        CaptureBufferSource() {
            super(SHARED_BUILDER, new LinkedHashMap<>());
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            if (renderType.m_173186_() != VertexFormat.Mode.QUADS) {
                quadsOnly = false;
            }
            if (!consumers.containsKey(renderType)) rtOrder.add(renderType);
            return consumers.computeIfAbsent(renderType, rt -> new CaptureVertexConsumer());
        }

        @Override
        public void m_109911_() { }

        /**
         * Flushing a single render type also leaves its captured vertices in place.
         */
        public void m_109912_(RenderType renderType) { }

        CapturedGeometry finish() {
            return BewlrCapture.finishCapture(rtOrder, consumers, quadsOnly);
        }
    }

    /**
     * Concatenates every consumer's positions and UVs in rtOrder order and tags each quad with its
     * render type index. For example, a first render type with 2 quads (24 floats) and a second
     * with 1 quad give quadSources {0, 0, 1}. A render type with no vertices contributes nothing
     * but still uses up its index.
     */
    private static CapturedGeometry finishCapture(List<RenderType> rtOrder,
                                                  IdentityHashMap<RenderType, CaptureVertexConsumer> consumers,
                                                  boolean quadsOnly) {
        // A non-quad render type anywhere makes the whole capture unusable, because every reader
        // of the result assumes four vertices per quad.
        if (!quadsOnly) return null;
        int total = 0;
        int totalUv = 0;
        for (RenderType rt : rtOrder) {
            CaptureVertexConsumer c = consumers.get(rt);
            if (c != null) {
                total += c.count;
                totalUv += c.uvCount;
            }
        }
        // A capture with no vertices is reported as null, the same as a failed capture.
        if (total == 0) return null;
        float[] merged = new float[total];
        float[] mergedUv = new float[totalUv];
        int[] quadSources = new int[total / 12];
        int off = 0;
        int uoff = 0;
        int qi = 0;
        for (int ci = 0; ci < rtOrder.size(); ci++) {
            CaptureVertexConsumer c = consumers.get(rtOrder.get(ci));
            if (c == null || c.count == 0) continue;
            System.arraycopy(c.buf, 0, merged, off, c.count);
            if (c.uvCount > 0) {
                System.arraycopy(c.uvs, 0, mergedUv, uoff, c.uvCount);
            }
            int quads = c.count / 12;
            for (int q = 0; q < quads; q++) quadSources[qi++] = ci;
            off += c.count;
            uoff += c.uvCount;
        }
        ResourceLocation texture = null;
        // The first extractable texture in request order wins, except paths containing glint, so a
        // glint layer requested first does not become the sampled texture.
        for (RenderType rt : rtOrder) {
            ResourceLocation tex = extractTextureOf(rt);
            if (tex != null && !isGlintTexture(tex)) {
                texture = tex;
                break;
            }
        }
        return new CapturedGeometry(merged, mergedUv, texture, quadSources);
    }

    private static boolean isGlintTexture(ResourceLocation tex) {
        // Substring test on the path only, so any path containing glint anywhere counts.
        return tex != null && tex.m_135815_().contains("glint");
    }

    /**
     * Records only positions and UVs; the other int and float setters are accepted and ignored.
     * Positions cap at 786432 floats (262144 vertices) and UVs at 524288 floats, the same 262144
     * vertices. Data beyond either cap is silently dropped.
     */
    private static final class CaptureVertexConsumer implements VertexConsumer {
        private static final int MAX_FLOATS = 786432;

        /**
         * Starts at 3072 floats (1024 vertices) and doubles when full: 3072, 6144, and so on,
         * reaching MAX_FLOATS after eight doublings.
         */
        private float[] buf = new float[3072];
        private int count = 0;
        private float[] uvs = new float[2048];
        private int uvCount = 0;

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            // Once the cap is reached, further positions are not stored, so the capture keeps the
            // first 262144 vertices.
            if (count >= MAX_FLOATS) return this;
            if (count + 3 > buf.length) {
                buf = Arrays.copyOf(buf, Math.min(buf.length * 2, MAX_FLOATS));
            }
            // The recheck guards the case where the buffer is already at its cap and could not
            // grow.
            if (count + 3 <= buf.length) {
                buf[count++] = (float) x;
                buf[count++] = (float) y;
                buf[count++] = (float) z;
            }
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            // UVs grow the same way from 2048 floats, capped at 524288.
            if (uvCount + 2 > uvs.length) {
                uvs = Arrays.copyOf(uvs, Math.min(uvs.length * 2, 524288));
            }
            if (uvCount + 2 <= uvs.length) {
                uvs[uvCount++] = u;
                uvs[uvCount++] = v;
            }
            return this;
        }

        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            return this;
        }

        public VertexConsumer m_7122_(int u, int v) {
            return this;
        }

        public VertexConsumer m_7120_(int u, int v) {
            return this;
        }

        public VertexConsumer m_5601_(float x, float y, float z) {
            return this;
        }

        /**
         * No per-vertex finishing is needed, since a vertex is simply the next three floats in
         * buf.
         */
        @Override
        public void m_5752_() {
        }

        public void m_7404_(int r, int g, int b, int a) {
        }

        public void m_141991_() {
        }
    }


    /**
     * Returns whether an outline was drawn. V2 runs only when enabled and answers TRUE, FALSE or
     * null. Only null hands the stack to V1, so a FALSE rejection from V2 is final.
     */
    boolean renderCaptured(ItemStack stack, PoseStack pose, ItemDisplayContext context, int color, float thickness) {
        if (Config.BEWLR_CAPTURE_V2.get()) {
            Boolean v2 = renderCapturedV2(stack, pose, context, color, thickness);
            if (v2 != null) return v2;
        }
        return renderCapturedV1(stack, pose, context, color, thickness);
    }

    /**
     * Captures in local space, rejects bad bounding boxes, then draws either a fully flat textured
     * outline or a per-quad mix of inflated solid quads and textured plane copies. It returns
     * null, asking for V1, when the shader is missing, thickness is not positive, the capture is
     * empty, a flat capture has no texture, or neither branch had anything to draw.
     */
    private Boolean renderCapturedV2(ItemStack stack, PoseStack pose, ItemDisplayContext context, int color, float thickness) {
        if (thickness <= 0.0f || renderer.outlineShader == null) return null;
        CapturedGeometry geo = captureLocal(stack, context);
        float[] verts = geo == null ? null : geo.positions();
        // Fewer than 12 floats is less than one quad.
        if (verts == null || verts.length < 12) return null;
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        for (int i = 0; i < verts.length; i += 3) {
            float x = verts[i], y = verts[i + 1], z = verts[i + 2];
            if (x < minX) minX = x; if (x > maxX) maxX = x;
            if (y < minY) minY = y; if (y > maxY) maxY = y;
            if (z < minZ) minZ = z; if (z > maxZ) maxZ = z;
        }
        // A capture that collapses to a point on all three axes draws nothing and is not retried
        // by V1.
        if (maxX - minX < 1.0e-6f && maxY - minY < 1.0e-6f && maxZ - minZ < 1.0e-6f) return Boolean.FALSE;
        if (maxX - minX > CAPTURE_MAX_SPAN || maxY - minY > CAPTURE_MAX_SPAN || maxZ - minZ > CAPTURE_MAX_SPAN) {
            logCaptureReject(stack, context, "v2:span", verts.length, maxX - minX, maxY - minY, maxZ - minZ, -1f);
            return Boolean.FALSE;
        }
        {
            // Half the length of min plus max is the distance of the box center from the local
            // origin.
            float centerLen = 0.5f * (float) Math.sqrt(
                    (minX + maxX) * (minX + maxX) + (minY + maxY) * (minY + maxY) + (minZ + maxZ) * (minZ + maxZ));
            if (centerLen > CAPTURE_MAX_CENTER_DIST) {
                logCaptureReject(stack, context, "v2:center-dist", verts.length,
                        maxX - minX, maxY - minY, maxZ - minZ, centerLen);
                return Boolean.FALSE;
            }
        }
        renderer.setOutlineAlphaBoost(2.0f);
        // Forces full alpha and keeps only the RGB of color, so 0x80123456 becomes 0xFF123456.
        int packedColor = 0xFF000000 | (color & 0x00FFFFFF);

        {
            float sx = maxX - minX, sy = maxY - minY, sz = maxZ - minZ;
            float maxSpan = Math.max(sx, Math.max(sy, sz));
            float minSpan = Math.min(sx, Math.min(sy, sz));
            // Example: a largest span of 1.0 gives a threshold of 0.02, so a 1.0 by 1.0 by 0.01
            // box counts as flat. A thicker box can still count as flat when isFlatGeometry finds
            // every quad facing one axis.
            boolean isFlat = minSpan < Math.max(0.0001f, maxSpan * 0.02f)
                    || isFlatGeometry(verts);
            if (isFlat) {
                // Without a texture the flat outline cannot be drawn, so V1 is asked to draw the
                // stack instead.
                if (geo.texture() == null) return null;
                emitCapturedFlat(geo, pose, context, color, thickness, packedColor, sx, sy, sz);
                renderer.outlineBuffers.m_109911_();
                return Boolean.TRUE;
            }
        }

        // Quads that repeat within one render type are treated as zero-thickness planes; quads repeated
        // by a later render type are overlays of an earlier one and are skipped.
        int quads = verts.length / 12;
        int[] src = geo.quadSources();
        float[] uvs = geo.uvs();
        long[] sigs = new long[quads];
        Map<Long, Map<Integer, Integer>> sigCounts = new HashMap<>(quads * 2);
        // Counts each signature per render type index: signature to (source index to occurrences).
        for (int q = 0; q < quads; q++) {
            sigs[q] = quadHash(verts, q * 12);
            Map<Integer, Integer> perConsumer = sigCounts.computeIfAbsent(sigs[q], k -> new HashMap<>());
            perConsumer.merge(src[q], 1, Integer::sum);
        }
        boolean[] zeroThickness = new boolean[quads];
        boolean[] overlayDup = new boolean[quads];
        int flatQuads = 0, solidQuads = 0, overlayQuads = 0;
        for (int q = 0; q < quads; q++) {
            Map<Integer, Integer> perConsumer = sigCounts.get(sigs[q]);
            // A signature seen under more than one render type is kept only on the lowest index;
            // copies from later render types are counted as overlays and drawn by neither branch.
            boolean cross = perConsumer.size() > 1;
            if (cross) {
                int earliest = Integer.MAX_VALUE;
                for (int id : perConsumer.keySet()) earliest = Math.min(earliest, id);
                if (src[q] != earliest) {
                    overlayDup[q] = true;
                    overlayQuads++;
                    continue;
                }
            }
            // Two or more copies under one render type, such as a front and back face sharing the
            // same four corners, mark a zero-thickness plane; a single copy is a solid quad.
            zeroThickness[q] = perConsumer.getOrDefault(src[q], 0) >= 2;
            if (zeroThickness[q]) flatQuads++;
            else solidQuads++;
        }
        // In the GUI the offset depends only on thickness: thickness 2 gives 2 * 0.5 / 16 = 0.0625
        // local units. Elsewhere it scales with OutlineRenderer.bewlrInflatePerThickness.
        float offsetLocal = context == ItemDisplayContext.GUI
                ? thickness * 0.5f / 16.0f
                : thickness * 0.5f * OutlineRenderer.bewlrInflatePerThickness();
        Matrix4f poseMatrix = pose.m_85850_().m_252922_();
        Vector3f tmp = new Vector3f();
        int degSkip = 0;
        if (solidQuads > 0) {
            // Normals are averaged per corner position over all quads, including the ones skipped
            // below.
            var normals = aggregateNormals(verts);
            VertexConsumer consumer = renderer.outlineBuffers.m_6299_(renderer.geoOutlineRenderType(color));
            for (int q = 0; q < quads; q++) {
                if (zeroThickness[q] || overlayDup[q]) continue;
                int b = q * 12;
                for (int v = 0; v < 4; v++) {
                    int i = b + v * 3;
                    Vector3f dir = normals.get(
                            new OutlineRenderer.Position(verts[i], verts[i + 1], verts[i + 2]));
                    // The extra 0.0001 pushes every corner that has a normal slightly out even at
                    // tiny thickness. A corner whose averaged normal cancelled to zero stays in
                    // place. Corners with no map entry, which happens only when all their quads
                    // are degenerate, are not moved.
                    float k = dir != null ? offsetLocal + 0.0001f : 0.0f;
                    // The pose is applied after the offset, so the offset is in local units and is
                    // scaled along with the model.
                    Vector3f p = poseMatrix.transformPosition(
                            verts[i] + (dir != null ? dir.x() * k : 0.0f),
                            verts[i + 1] + (dir != null ? dir.y() * k : 0.0f),
                            verts[i + 2] + (dir != null ? dir.z() * k : 0.0f), tmp);
                    ForgeVertexEmitter.vertex(consumer, p.x(), p.y(), p.z(), packedColor,
                            0.0f, 0.0f, OverlayTexture.f_118083_, 15728880, 0.0f, 1.0f, 0.0f);
                }
            }
            renderer.outlineBuffers.m_109911_();
        }
        // Zero-thickness quads are drawn only when a texture was found, since they use the outline
        // render type built from that texture.
        if (flatQuads > 0 && geo.texture() != null) {
            VertexConsumer consumer = renderer.outlineBuffers.m_6299_(
                    renderer.armorOutlineRenderType(geo.texture(), color));
            for (int q = 0; q < quads; q++) {
                if (!zeroThickness[q] || overlayDup[q]) continue;
                int b = q * 12;
                // Each diagonal offset shifts a copy of the textured quad within its own plane by
                // offsetLocal. The two tangent axes are the ones perpendicular to the normal axis.
                int axis = quadNormalAxis(verts, b);
                // A quad whose first three corners are collinear has no normal axis and is
                // skipped.
                if (axis < 0) continue;
                // Counted so the diagnostic line can report how many planes had no usable UVs.
                if (isDegenerateUv(uvs, q)) {
                    degSkip++;
                    continue;
                }
                float ux, uy, uz, vx, vy, vz;
                // Tangents follow the normal axis: a normal along X gives Y and Z, along Y gives X
                // and Z, along Z gives X and Y.
                if (axis == 0) { ux = 0; uy = 1; uz = 0; vx = 0; vy = 0; vz = 1; }
                else if (axis == 1) { ux = 1; uy = 0; uz = 0; vx = 0; vy = 0; vz = 1; }
                else { ux = 1; uy = 0; uz = 0; vx = 0; vy = 1; vz = 0; }
                for (float[] dir : OutlineRenderer.DIAG_OFFSETS) {
                    // Each DIAG_OFFSETS entry scales the two tangents; with offsetLocal 0.0625, an
                    // entry of (1, 1) on a Z-facing quad would shift it by (0.0625, 0.0625, 0).
                    float ox = (ux * dir[0] + vx * dir[1]) * offsetLocal;
                    float oy = (uy * dir[0] + vy * dir[1]) * offsetLocal;
                    float oz = (uz * dir[0] + vz * dir[1]) * offsetLocal;
                    for (int v = 0; v < 4; v++) {
                        int i = b + v * 3;
                        // UVs are looked up by global vertex index at two floats per vertex:
                        // corner 2 of quad 1 is vertex 6, so its UV sits at 12 and 13. Missing
                        // entries read as 0.
                        int uvBase = (i / 3) * 2;
                        float u = uvBase + 1 < uvs.length ? uvs[uvBase] : 0.0f;
                        float vv = uvBase + 1 < uvs.length ? uvs[uvBase + 1] : 0.0f;
                        Vector3f p = poseMatrix.transformPosition(verts[i] + ox, verts[i + 1] + oy, verts[i + 2] + oz, tmp);
                        ForgeVertexEmitter.vertex(consumer, p.x(), p.y(), p.z(), packedColor,
                                u, vv, OverlayTexture.f_118083_, 15728880, 0.0f, 1.0f, 0.0f);
                    }
                }
            }
            renderer.outlineBuffers.m_109911_();
        }
        ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        // Throttled per item and printed only when diagnostic logging is on.
        logCaptureDiag("flatmix#" + itemId,
                String.format(Locale.ROOT,
                        "[Enchanted Outlines] 混合几何双发射(mix 节流): item=%s total=%d solid=%d zeroThick=%d degUV=%d overlaySkip=%d tex=%s",
                        itemId, quads, solidQuads, flatQuads, degSkip, overlayQuads, geo.texture()));
        // Null here means neither branch had anything to draw, so V1 gets a try.
        if (solidQuads == 0 && (flatQuads == 0 || geo.texture() == null)) return null;
        return Boolean.TRUE;
    }

    /**
     * True when the quad lacks a full set of eight UV floats or spans less than UV_DEGENERATE_EPS
     * in U or in V. For example, corners all sharing u = 0.25 give a U range of 0, and the quad is
     * skipped.
     */
    private static boolean isDegenerateUv(float[] uvs, int quadIndex) {
        int base = quadIndex * 8;
        if (base + 7 >= uvs.length) return true;
        float uMin = Float.MAX_VALUE, uMax = -Float.MAX_VALUE, vMin = Float.MAX_VALUE, vMax = -Float.MAX_VALUE;
        for (int v = 0; v < 4; v++) {
            float u = uvs[base + v * 2], vv = uvs[base + v * 2 + 1];
            if (u < uMin) uMin = u; if (u > uMax) uMax = u;
            if (vv < vMin) vMin = vv; if (vv > vMax) vMax = vv;
        }
        return uMax - uMin < UV_DEGENERATE_EPS || vMax - vMin < UV_DEGENERATE_EPS;
    }

    /**
     * True only when at least one quad has a usable normal and every such quad's unit normal has a
     * component of at least 0.95 along one shared axis; quads with collinear first corners are
     * ignored. A sprite drawn as front and back faces along Z passes, but adding a single side
     * face along X fails.
     */
    private static boolean isFlatGeometry(float[] verts) {
        int quads = verts.length / 12;
        int dominant = -1;
        for (int q = 0; q < quads; q++) {
            int b = q * 12;
            float ax = verts[b + 3] - verts[b], ay = verts[b + 4] - verts[b + 1], az = verts[b + 5] - verts[b + 2];
            float bx = verts[b + 6] - verts[b], by = verts[b + 7] - verts[b + 1], bz = verts[b + 8] - verts[b + 2];
            float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
            float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (len < 1.0e-7f) continue;
            nx /= len; ny /= len; nz /= len;
            // Ties favor X over Y and Y over Z.
            int axis = Math.abs(nx) >= Math.abs(ny)
                    ? (Math.abs(nx) >= Math.abs(nz) ? 0 : 2)
                    : (Math.abs(ny) >= Math.abs(nz) ? 1 : 2);
            float axisComp = axis == 0 ? Math.abs(nx) : (axis == 1 ? Math.abs(ny) : Math.abs(nz));
            if (axisComp < 0.95f) return false;
            if (dominant == -1) dominant = axis;
            else if (dominant != axis) return false;
        }
        return dominant != -1;
    }

    // Order-independent hash of the quad's quantized corner positions. Each corner's axes are mixed
    // in turn, so the XOR over a rectangle's corners does not cancel to zero.
    private static long quadHash(float[] verts, int base) {
        long h = 0L;
        for (int v = 0; v < 4; v++) {
            int i = base + v * 3;
            // Scaling by 10000 and rounding lets corners that differ by less than that step hash
            // alike: 0.12344 and 0.12336 both become 1234.
            long cx = Math.round(verts[i] * 10000f);
            long cy = Math.round(verts[i + 1] * 10000f);
            long cz = Math.round(verts[i + 2] * 10000f);
            long ch = (cx + -7046029254386353131L) * -4658895280553007687L;
            ch = (ch ^ (cy + 8956107241270245817L)) * -7723592293110705685L;
            ch = (ch ^ (cz + -3335678366873096957L)) * -7046029254386353131L;
            h ^= ch;
        }
        return h;
    }

    /**
     * Picks the axis with the largest absolute component of the unnormalized cross product of the
     * first two edges from corner 0. It returns -1 when all three components are below 1e-7. Ties
     * favor X, then Y.
     */
    private static int quadNormalAxis(float[] verts, int base) {
        float ax = verts[base + 3] - verts[base], ay = verts[base + 4] - verts[base + 1], az = verts[base + 5] - verts[base + 2];
        float bx = verts[base + 6] - verts[base], by = verts[base + 7] - verts[base + 1], bz = verts[base + 8] - verts[base + 2];
        float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
        float axN = Math.abs(nx), ayN = Math.abs(ny), azN = Math.abs(nz);
        if (axN < 1.0e-7f && ayN < 1.0e-7f && azN < 1.0e-7f) return -1;
        if (axN >= ayN && axN >= azN) return 0;
        return ayN >= azN ? 1 : 2;
    }

    /**
     * Draws the whole capture as textured copies shifted within the plane of the two widest
     * bounding-box axes, one copy per DIAG_OFFSETS entry. sx, sy and sz are the local spans; the
     * smallest is taken as the normal, with ties resolved toward X, then Y.
     */
    void emitCapturedFlat(CapturedGeometry geo, PoseStack pose, ItemDisplayContext context,
                                  int color, float thickness, int packedColor,
                                  float sx, float sy, float sz) {
        // Same offset rule as the mixed path in renderCapturedV2.
        float d = context == ItemDisplayContext.GUI
                ? thickness * 0.5f / 16.0f
                : thickness * 0.5f * OutlineRenderer.bewlrInflatePerThickness();
        float ux, uy, uz, vx, vy, vz;
        if (sx <= sy && sx <= sz) { ux = 0; uy = 1; uz = 0; vx = 0; vy = 0; vz = 1; }
        else if (sy <= sx && sy <= sz) { ux = 1; uy = 0; uz = 0; vx = 0; vy = 0; vz = 1; }
        else { ux = 1; uy = 0; uz = 0; vx = 0; vy = 1; vz = 0; }
        ResourceLocation sampleTexture = geo.texture();
        float[] verts = geo.positions();
        float[] uvs = geo.uvs();
        int quads = verts.length / 12;
        boolean[] degenerate = new boolean[quads];
        int degSkip = 0;
        // Degenerate-UV quads are found once up front, so the logged count and the skip in the
        // loop below use the same answer.
        for (int q = 0; q < quads; q++) {
            degenerate[q] = isDegenerateUv(uvs, q);
            if (degenerate[q]) degSkip++;
        }
        logCaptureDiag("flat#" + sampleTexture,
                String.format(Locale.ROOT,
                        "[Enchanted Outlines] 平坦捕获几何贴图形状描边(flat 节流): sample=%s extracted=%s uvPairs=%d degUV=%d",
                        sampleTexture, geo.texture() != null, uvs.length / 2, degSkip));
        VertexConsumer consumer = renderer.outlineBuffers.m_6299_(
                renderer.armorOutlineRenderType(sampleTexture, color));
        Matrix4f poseMatrix = pose.m_85850_().m_252922_();
        Vector3f tmp = new Vector3f();
        // The loop runs per offset, then per quad, so each shifted copy of the whole shape is
        // emitted before the next shift.
        for (float[] dir : OutlineRenderer.DIAG_OFFSETS) {
            float ox = (ux * dir[0] + vx * dir[1]) * d;
            float oy = (uy * dir[0] + vy * dir[1]) * d;
            float oz = (uz * dir[0] + vz * dir[1]) * d;
            for (int q = 0; q < quads; q++) {
                if (degenerate[q]) continue;
                int b = q * 12;
                for (int v = 0; v < 4; v++) {
                    int i = b + v * 3;
                    int uvBase = (i / 3) * 2;
                    float u = uvBase + 1 < uvs.length ? uvs[uvBase] : 0.0f;
                    float vv = uvBase + 1 < uvs.length ? uvs[uvBase + 1] : 0.0f;
                    Vector3f p = poseMatrix.transformPosition(verts[i] + ox, verts[i + 1] + oy, verts[i + 2] + oz, tmp);
                    ForgeVertexEmitter.vertex(consumer, p.x(), p.y(), p.z(), packedColor,
                            u, vv, OverlayTexture.f_118083_, 15728880, 0.0f, 1.0f, 0.0f);
                }
            }
        }
    }

    /**
     * Captures already posed through the pose's current matrix and writes vertices straight into
     * the outline buffer without another transform. It returns false for every rejection, with no
     * further fallback.
     */
    private boolean renderCapturedV1(ItemStack stack, PoseStack pose, ItemDisplayContext context, int color, float thickness) {
        if (thickness <= 0.0f || renderer.outlineShader == null) return false;
        CapturedGeometry geo = capturePlain(stack, pose.m_85850_().m_252922_(), context);
        float[] verts = geo == null ? null : geo.positions();
        if (verts == null || verts.length < 12) return false;

        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        for (int i = 0; i < verts.length; i += 3) {
            float x = verts[i], y = verts[i + 1], z = verts[i + 2];
            if (x < minX) minX = x; if (x > maxX) maxX = x;
            if (y < minY) minY = y; if (y > maxY) maxY = y;
            if (z < minZ) minZ = z; if (z > maxZ) maxZ = z;
        }
        if (maxX - minX < 1.0e-6f && maxY - minY < 1.0e-6f && maxZ - minZ < 1.0e-6f) return false;

        float maxSpan = Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ));
        // Comparing only the widest axis gives the same result as checking each axis against the
        // limit.
        if (maxSpan > CAPTURE_MAX_SPAN) {
            logCaptureReject(stack, context, "span", verts.length, maxX - minX, maxY - minY, maxZ - minZ, -1f);
            return false;
        }

        // Geometry is captured already posed, so the center-distance guard only applies to held contexts.
        if (context.m_269069_() || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND) {
            float centerLen = 0.5f * (float) Math.sqrt(
                    (minX + maxX) * (minX + maxX) + (minY + maxY) * (minY + maxY) + (minZ + maxZ) * (minZ + maxZ));
            if (centerLen > CAPTURE_MAX_CENTER_DIST) {
                logCaptureReject(stack, context, "center-dist", verts.length,
                        maxX - minX, maxY - minY, maxZ - minZ, centerLen);
                return false;
            }
        }
        renderer.setOutlineAlphaBoost(2.0f);
        int packedColor = 0xFF000000 | (color & 0x00FFFFFF);
        VertexConsumer consumer = renderer.outlineBuffers.m_6299_(renderer.geoOutlineRenderType(color));
        int quads = verts.length / 12;
        Map<OutlineRenderer.Position, Vector3f> normals = aggregateNormals(verts);
        // Unlike V2, the offset grows with the posed size: thickness 2 with a largest span of 1.0
        // gives 0.5 times the inflate factor, half of what a span of 2.0 gives.
        float offset = thickness * 0.5f * OutlineRenderer.bewlrInflatePerThickness() * maxSpan * 0.5f;
        // A mirroring pose (the GUI's) reverses every posed winding, so the face normals point inward.
        float outward = pose.m_85850_().m_252922_().determinant3x3() < 0.0f ? -1.0f : 1.0f;
        for (int q = 0; q < quads; q++) {
            int b = q * 12;
            for (int v = 0; v < 4; v++) {
                int i = b + v * 3;
                Vector3f dir = normals.get(new OutlineRenderer.Position(verts[i], verts[i + 1], verts[i + 2]));
                // A zero averaged normal leaves the corner in place even though k is non-zero.
                float k = dir != null ? (offset + 0.0001f) * outward : 0.0f;
                float x = verts[i] + (dir != null ? dir.x() * k : 0.0f);
                float y = verts[i + 1] + (dir != null ? dir.y() * k : 0.0f);
                float z = verts[i + 2] + (dir != null ? dir.z() * k : 0.0f);
                // Positions are emitted as captured, since the pose was applied during capture.
                ForgeVertexEmitter.vertex(consumer, x, y, z, packedColor,
                        0.0f, 0.0f, OverlayTexture.f_118083_, 15728880, 0.0f, 1.0f, 0.0f);
            }
        }
        renderer.outlineBuffers.m_109911_();
        return true;
    }

    /**
     * Adds each non-degenerate quad's unit face normal, taken from its first two edges, into every
     * one of its corner positions, then normalizes the sums. For example, a cube corner shared by
     * the +X, +Y and +Z faces ends up near (0.577, 0.577, 0.577). Opposite faces meeting at one
     * position cancel, and that entry becomes zero.
     */
    private static Map<OutlineRenderer.Position, Vector3f> aggregateNormals(float[] verts) {
        int quads = verts.length / 12;
        Map<OutlineRenderer.Position, Vector3f> normals = new HashMap<>();
        for (int q = 0; q < quads; q++) {
            int b = q * 12;
            float ax = verts[b], ay = verts[b + 1], az = verts[b + 2];
            float bx = verts[b + 3], by = verts[b + 4], bz = verts[b + 5];
            float cx = verts[b + 6], cy = verts[b + 7], cz = verts[b + 8];
            float ux = bx - ax, uy = by - ay, uz = bz - az;
            float vx = cx - ax, vy = cy - ay, vz = cz - az;
            float fnx = uy * vz - uz * vy, fny = uz * vx - ux * vz, fnz = ux * vy - uy * vx;
            float inv = 1.0f / (float) Math.sqrt(fnx * fnx + fny * fny + fnz * fnz);
            // A zero-area face gives an infinite inverse and contributes nothing.
            if (!Float.isFinite(inv)) continue;
            fnx *= inv; fny *= inv; fnz *= inv;
            for (int v = 0; v < 4; v++) {
                int it = b + v * 3;
                normals.computeIfAbsent(
                        new OutlineRenderer.Position(verts[it], verts[it + 1], verts[it + 2]),
                        k -> new Vector3f()
                ).add(fnx, fny, fnz);
            }
        }
        for (Vector3f n : normals.values()) {
            if (n.lengthSquared() > 1.0e-6f) n.normalize(); else n.set(0.0f, 0.0f, 0.0f);
        }
        return normals;
    }


    /**
     * Shared by both log methods, mapping each key to the time it was last requested.
     */
    private static final Map<String, Long> GUARD_LOG_THROTTLE = new ConcurrentHashMap<>();

    /**
     * Logs one rejection with its vertex count; verts is a float count, so it is divided by 3.
     */
    private static void logCaptureReject(ItemStack stack, ItemDisplayContext context,
                                         String reason, int verts, float sx, float sy, float sz, float centerLen) {
        if (!Config.DIAGNOSTIC_LOGGING.get()) return;
        String itemId = String.valueOf(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
        long now = System.currentTimeMillis();
        // Clearing every key past 256 bounds the map's size, at the cost of letting throttled
        // messages print again early.
        if (GUARD_LOG_THROTTLE.size() > 256) GUARD_LOG_THROTTLE.clear();
        Long last = GUARD_LOG_THROTTLE.put(reason + "#" + itemId + "#" + context, now);
        // The timestamp is stored before the check, so a key that keeps firing within 10 seconds
        // of its previous call stays silent until it pauses for 10 seconds.
        if (last != null && now - last < 10_000) return;
        EvreNo.LOGGER.info(String.format(Locale.ROOT,
                "[Enchanted Outlines] BEWLR 描边捕获守卫拒绝(已跳过该次描边避免错位巨壳): item=%s context=%s reason=%s verts=%d span=(%.2f, %.2f, %.2f) centerDist=%.2f",
                itemId, context, reason, verts / 3, sx, sy, sz, centerLen));
    }

    /**
     * Same throttle as logCaptureReject, but with a caller-chosen key and a prebuilt message.
     */
    private static void logCaptureDiag(String key, String detail) {
        if (!Config.DIAGNOSTIC_LOGGING.get()) return;
        long now = System.currentTimeMillis();
        if (GUARD_LOG_THROTTLE.size() > 256) GUARD_LOG_THROTTLE.clear();
        Long last = GUARD_LOG_THROTTLE.put(key, now);
        if (last != null && now - last < 10_000) return;
        EvreNo.LOGGER.info(detail);
    }

    /**
     * Computes the bounding box and center distance of a swap-path capture and passes a formatted
     * message to logCaptureDiag, which alone checks whether diagnostic logging is on.
     */
    private static void logSwapStats(ItemStack stack, ItemDisplayContext context, float[] verts) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        for (int i = 0; i < verts.length; i += 3) {
            minX = Math.min(minX, verts[i]); maxX = Math.max(maxX, verts[i]);
            minY = Math.min(minY, verts[i + 1]); maxY = Math.max(maxY, verts[i + 1]);
            minZ = Math.min(minZ, verts[i + 2]); maxZ = Math.max(maxZ, verts[i + 2]);
        }
        float centerLen = 0.5f * (float) Math.sqrt(
                (minX + maxX) * (minX + maxX) + (minY + maxY) * (minY + maxY) + (minZ + maxZ) * (minZ + maxZ));
        String itemId = String.valueOf(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
        logCaptureDiag("swap-stats#" + itemId + "#" + context,
                String.format(Locale.ROOT,
                        "[Enchanted Outlines] 旁路捕获几何(swap-stats 节流): item=%s context=%s verts=%d min=(%.2f,%.2f,%.2f) max=(%.2f,%.2f,%.2f) centerDist=%.2f",
                        itemId, context, verts.length / 3, minX, minY, minZ, maxX, maxY, maxZ, centerLen));
    }

    /**
     * Returns the RenderBuffers field holding the main buffer source, trying two names first; the
     * caller makes the field accessible before use.
     */
    private static Field findGlobalBufferSourceField() {
        for (String name : new String[] {"f_110094_", "bufferSource"}) {
            try {
                return RenderBuffers.class.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
            }
        }
        // Fall back to the first BufferSource field that is not the crumbling buffer source.
        try {
            RenderBuffers renderBuffers = Minecraft.m_91087_().m_91269_();
            Object crumbling = renderBuffers.m_110108_();
            for (Field f : RenderBuffers.class.getDeclaredFields()) {
                if (f.getType() == MultiBufferSource.BufferSource.class) {
                    f.setAccessible(true);
                    // Fields are compared by identity with their current values, and
                    // declared-field order decides among several matches.
                    if (f.get(renderBuffers) != crumbling) return f;
                }
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }
}
