package com.evreno.mod.outline;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Emitter for GeckoLib / AzureLib item and armour outlines. These models are loose object
 * graphs (bones, cubes, quads) reached through reflection, so they are walked here with their
 * own vertex-emitting code.
 */
final class GeoOutline {

    private final OutlineRenderer renderer;

    /** Translation applied before drawing a geo item's bones. */
    private static final float GEO_ITEM_TRANSLATE = 0.5F;
    private static final float GEO_ITEM_TRANSLATE_Y = 0.51F;

    GeoOutline(OutlineRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * A GeckoLib/AzureLib item model: the top-level bones of the baked model its renderer uses,
     * plus the texture it binds.
     */
    private record GeoModelData(List<?> topLevelBones, ResourceLocation texture) {}

    /**
     * A geo {@code cube} pre-flattened into 24 independent vertices (4 per quad) in cube-local
     * space, so {@link #renderGeoCube} can write simple vertices to any vertex consumer. Each
     * vertex carries the normalised sum of the normals of all quads sharing its corner. Built
     * once per cube and cached.
     */
    private static final class ExpandedGeoCube {
        static final int CUBE_VERTICES = 24;
        final float[] x = new float[CUBE_VERTICES];
        final float[] y = new float[CUBE_VERTICES];
        final float[] z = new float[CUBE_VERTICES];
        final float[] u = new float[CUBE_VERTICES];
        final float[] v = new float[CUBE_VERTICES];
        final float[] nx = new float[CUBE_VERTICES];
        final float[] ny = new float[CUBE_VERTICES];
        final float[] nz = new float[CUBE_VERTICES];
    }

    // ---- GeckoLib/AzureLib model tracing ----
    //
    // Everything on the GeckoLib/AzureLib side is reached by reflection by method name
    // (getBakedModel, topLevelBones, getChildBones, getCubes, quads, vertices, position,
    // texU/texV, pivot/rotation, isHidden/isHidingChildren), so neither library is a hard
    // dependency.

    private final Map<Object, ExpandedGeoCube> geoCubeCache = new WeakHashMap<>();

    /** Per-Item kind of geo item model found (1 = GeckoLib, 2 = AzureLib). */
    private final Map<Item, Integer> geoItemKindCache = new HashMap<>();
    /** Per-Item AzureLib-armour detection result. */
    private final Map<Item, Boolean> azureLibArmorCache = new HashMap<>();

    /** Per-Item GeckoLib-armour detection result. */
    private final Map<Item, Boolean> geckoLibArmorCache = new HashMap<>();

    /** Reflection method cache for the GeckoLib/AzureLib bone/cube graph. */
    private static final Map<String, Method> GEO_METHOD_CACHE = new HashMap<>();

    /**
     * Resolves a method by name and parameter types, making it accessible. Every resolution,
     * including a miss, is cached.
     */
    private static Method geoMethod(Class<?> clazz, String name, Class<?>... paramTypes) {
        // Parameter types are part of the key, so the same name with different signatures never
        // shares an entry.
        String key = clazz.getName() + "#" + name + Arrays.toString(paramTypes);
        Method m = GEO_METHOD_CACHE.get(key);
        // A miss is stored as a null value, so containsKey is what tells a cached miss from a key
        // never looked up; without it every failed lookup would repeat the reflective search each
        // call. The key includes the parameter types, so overloads with the same name get separate
        // entries.
        if (m == null && !GEO_METHOD_CACHE.containsKey(key)) {
            m = OutlineRenderer.findMethod(clazz, name, paramTypes);
            if (m != null) {
                m.setAccessible(true);
            }
            GEO_METHOD_CACHE.put(key, m);
        }
        return m;
    }

    /** Reflectively invoke a no-arg accessor, returning null on any failure. */
    private static Object geoInvoke(Object obj, String name) {
        // obj must be non-null: getClass runs outside the try, so a null target throws instead of
        // returning null.
        Method m = geoMethod(obj.getClass(), name);
        if (m == null) {
            return null;
        }
        try {
            m.setAccessible(true);
            return m.invoke(obj);
        } catch (Exception ignored) {
            return null;
        }
    }

    /** One-arg void invoke that swallows failure. */
    private static void geoInvokeArg(Object obj, String name, Object arg) {
        Method m = geoMethod(obj.getClass(), name, Object.class);
        if (m == null) {
            return;
        }
        try {
            m.setAccessible(true);
            m.invoke(obj, arg);
        } catch (Exception ignored) {
        }
    }

    /** Two-arg void invoke that swallows failure, same as {@link #geoInvokeArg}. */
    private static void geoInvokeArgs(Object obj, String name, Object a, Object b) {
        Method m = geoMethod(obj.getClass(), name, Object.class, Object.class);
        if (m == null) {
            return;
        }
        try {
            m.setAccessible(true);
            m.invoke(obj, a, b);
        } catch (Exception ignored) {
        }
    }

    private static float geoFloat(Object obj, String getter) {
        Object v = geoInvoke(obj, getter);
        // Any absent accessor or non-number result reads as 0.
        return v instanceof Number n ? n.floatValue() : 0.0f;
    }

    /** Read a geo bone list accessor, null when absent. */
    private static List<?> geoList(Object obj, String getter) {
        Object v = geoInvoke(obj, getter);
        return v instanceof List<?> l ? l : null;
    }

    /** Read a geo bone/cube boolean flag by its accessor, false when absent. */
    private static boolean geoBool(Object obj, String getter) {
        Object v = geoInvoke(obj, getter);
        return v instanceof Boolean b && b;
    }

    /**
     * Any axis character other than 'x' or 'y' reads the third component; a missing or non-Vec3
     * value reads as 0 on every axis.
     */
    private static double geoCubeVec(Object cube, String accessor, char axis) {
        Object v = geoInvoke(cube, accessor);
        if (v instanceof Vec3 vec) {
            return switch (axis) {
                case 'x' -> vec.m_7096_();
                case 'y' -> vec.m_7098_();
                default -> vec.m_7094_();
            };
        }
        return 0.0;
    }

    /** Invokes an already resolved method, returning null on any failure. */
    private static Object geoInvokeSafe(Method m, Object target, Object... args) {
        try {
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Flattens one geo cube's quads into independent vertices in cube-local space. Uses the quad
     * vertices' position/UV and each quad's normal, then shares one summed, normalised normal per
     * corner position so the hull is smooth. Returns null if the cube's quad structure is
     * unexpected (caller then drops just that cube).
     */
    private ExpandedGeoCube buildExpandedGeoCube(Object cube) {
        try {
            Object qarr = geoInvoke(cube, "quads");
            // A cube with no quads yields null and is skipped by the caller.
            if (!(qarr instanceof Object[] quads) || quads.length == 0) {
                return null;
            }
            // Gather each quad corner's position + UV, and the quad's normal.
            int n = quads.length * 4;
            float[][] pos = new float[n][];
            float[] us = new float[n];
            float[] vs = new float[n];
            Vector3f[] qn = new Vector3f[quads.length];
            for (int i = 0; i < quads.length; i++) {
                Object quad = quads[i];
                Object varr = geoInvoke(quad, "vertices");
                if (!(varr instanceof Object[] vertices) || vertices.length < 4) {
                    return null;
                }
                qn[i] = geoInvoke(quad, "normal") instanceof Vector3f normal ? normal : null;
                for (int j = 0; j < 4; j++) {
                    Object vtx = vertices[j];
                    Vector3f p = geoInvoke(vtx, "position") instanceof Vector3f pp ? pp : null;
                    // A missing quad normal or corner position drops the whole cube rather than
                    // writing it with a partial hull.
                    if (p == null || qn[i] == null) {
                        return null;
                    }
                    // The output arrays hold exactly 24 slots, so a cube with more than six quads
                    // throws here and the catch returns null, dropping only that cube. Vertices
                    // past the fourth of a quad are never read.
                    int idx = i * 4 + j;
                    pos[idx] = new float[] {p.x(), p.y(), p.z()};
                    us[idx] = geoFloat(vtx, "texU");
                    vs[idx] = geoFloat(vtx, "texV");
                }
            }
            // Group corners by exact position.
            int[] group = new int[n];
            float[] gx = new float[n], gy = new float[n], gz = new float[n];
            Arrays.fill(group, -1);
            int numGroups = 0;
            for (int i = 0; i < n; i++) {
                if (group[i] >= 0) {
                    continue;
                }
                float[] p = pos[i];
                group[i] = numGroups;
                gx[numGroups] = p[0];
                gy[numGroups] = p[1];
                gz[numGroups] = p[2];
                for (int j = i + 1; j < n; j++) {
                    if (group[j] < 0) {
                        float[] q = pos[j];
                        // Corners are matched by exact float equality, so corners that differ by
                        // rounding stay in separate groups and keep separate normals. The pairwise
                        // scan is quadratic, with n at most 24 here.
                        if (q[0] == p[0] && q[1] == p[1] && q[2] == p[2]) {
                            group[j] = numGroups;
                        }
                    }
                }
                numGroups++;
            }
            // Accumulate the quad normal of every corner into its corner group, then one
            // normalisation per group yields a smooth shared normal.
            float[] ax = new float[numGroups], ay = new float[numGroups], az = new float[numGroups];
            for (int i = 0; i < n; i++) {
                // Corner i belongs to quad i / 4, since each quad fills four consecutive slots.
                Vector3f normal = qn[i / 4];
                int g = group[i];
                ax[g] += normal.x();
                ay[g] += normal.y();
                az[g] += normal.z();
            }
            ExpandedGeoCube out = new ExpandedGeoCube();
            // Normalisation runs only after every corner has been added to its group, so all
            // corners of a group get the same normal. Example: a box corner shared by faces with
            // normals (1,0,0), (0,1,0) and (0,0,1) sums to (1,1,1), length about 1.732, giving
            // about 0.577 on each axis.
            for (int i = 0; i < n; i++) {
                float[] p = pos[i];
                int g = group[i];
                float len = (float) Math.sqrt(ax[g] * ax[g] + ay[g] * ay[g] + az[g] * az[g]);
                // Opposite normals in one group cancel to a near-zero sum; the normal then becomes
                // zero, and that vertex is not pushed outward by the offset.
                float inv = len > 1.0e-6f ? 1.0f / len : 0.0f;
                out.x[i] = p[0];
                out.y[i] = p[1];
                out.z[i] = p[2];
                out.nx[i] = ax[g] * inv;
                out.ny[i] = ay[g] * inv;
                out.nz[i] = az[g] * inv;
                out.u[i] = us[i];
                out.v[i] = vs[i];
            }
            return out;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Walks one geo bone and its children, writing every cube through the same vertex consumer.
     * The pose stack is pushed per bone: negated X position, +Y/+Z position, pivot, Z-Y-X
     * rotation, scale, then the pivot translated back. When {@code checkHidden} is set, hidden
     * bones and the children of bones hiding children are skipped. Returns how many cubes were
     * actually written.
     */
    private int renderGeoBone(PoseStack pose, Object bone, VertexConsumer consumer, int packedColor,
            float offset, boolean checkHidden) {
        if (bone == null) {
            return 0;
        }
        if (checkHidden && geoBool(bone, "isHidden")) {
            return 0;
        }
        int drawn = 0;
        pose.m_85836_();
        try {
            // Only the X position is negated; Y and Z are used as read. All bone values are scaled
            // by 1/16, so a position of 8 becomes 0.5.
            pose.m_252880_(-geoFloat(bone, "getPosX") / 16.0f, geoFloat(bone, "getPosY") / 16.0f,
                    geoFloat(bone, "getPosZ") / 16.0f);
            // Translating to the pivot, rotating and scaling, then translating back makes rotation
            // and scale act about the pivot. Moving any of these steps changes where the bone
            // lands.
            pose.m_252880_(geoFloat(bone, "getPivotX") / 16.0f, geoFloat(bone, "getPivotY") / 16.0f,
                    geoFloat(bone, "getPivotZ") / 16.0f);
            float ax = geoFloat(bone, "getRotX");
            float ay = geoFloat(bone, "getRotY");
            float az = geoFloat(bone, "getRotZ");
            if (ax != 0.0f || ay != 0.0f || az != 0.0f) {
                // The Z-Y-X order is passed to rotationZYX as (z, y, x). The call is skipped when
                // all three angles are zero.
                pose.m_252781_(new Quaternionf().rotationZYX(az, ay, ax));
            }
            float sx = geoFloat(bone, "getScaleX");
            float sy = geoFloat(bone, "getScaleY");
            float sz = geoFloat(bone, "getScaleZ");
            // A missing scale accessor reads as 0 from geoFloat, not 1, so this check depends on
            // the accessors being present.
            if (sx != 1.0f || sy != 1.0f || sz != 1.0f) {
                pose.m_85841_(sx, sy, sz);
            }
            pose.m_252880_(-geoFloat(bone, "getPivotX") / 16.0f, -geoFloat(bone, "getPivotY") / 16.0f,
                    -geoFloat(bone, "getPivotZ") / 16.0f);

            List<?> cubes = geoList(bone, "getCubes");
            if (cubes != null) {
                for (Object cube : cubes) {
                    if (renderGeoCube(pose, cube, consumer, packedColor, offset)) {
                        drawn++;
                    }
                }
            }
            // A bone that hides its children still writes its own cubes; only its child bones are
            // skipped. Without checkHidden both flags are ignored.
            if (!checkHidden || !geoBool(bone, "isHidingChildren")) {
                List<?> children = geoList(bone, "getChildBones");
                if (children != null) {
                    for (Object child : children) {
                        // Children are walked inside this bone's push, so they inherit its whole
                        // transform.
                        drawn += renderGeoBone(pose, child, consumer, packedColor, offset, checkHidden);
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            pose.m_85849_();
        }
        return drawn;
    }

    /**
     * Writes one hull cube: its pivot/rotation are applied explicitly, then the cached
     * smooth-normal vertices are written. Returns false when the cube could not be flattened.
     */
    private boolean renderGeoCube(PoseStack pose, Object cube, VertexConsumer consumer, int packedColor,
            float offset) {
        ExpandedGeoCube ec = geoCubeCache.get(cube);
        // Only successful builds are cached; a cube that fails to flatten is rebuilt on every
        // call. Entries leave the weak map once the cube is no longer referenced elsewhere.
        if (ec == null) {
            ec = buildExpandedGeoCube(cube);
            if (ec == null) {
                return false;
            }
            geoCubeCache.put(cube, ec);
        }
        pose.m_85836_();
        try {
            // The cube's pivot/rotation are Vec3 values; read each by component.
            float px = (float) geoCubeVec(cube, "pivot", 'x') / 16.0f;
            float py = (float) geoCubeVec(cube, "pivot", 'y') / 16.0f;
            float pz = (float) geoCubeVec(cube, "pivot", 'z') / 16.0f;
            pose.m_252880_(px, py, pz);
            // Cube rotation values go straight to the quaternion, unlike the pivot, which is
            // scaled by 1/16.
            float rx = (float) geoCubeVec(cube, "rotation", 'x');
            float ry = (float) geoCubeVec(cube, "rotation", 'y');
            float rz = (float) geoCubeVec(cube, "rotation", 'z');
            if (rx != 0.0f || ry != 0.0f || rz != 0.0f) {
                pose.m_252781_(new Quaternionf().rotationZYX(rz, ry, rx));
            }
            pose.m_252880_(-px, -py, -pz);
            writeGeoVertices(pose, ec, consumer, packedColor, offset);
        } finally {
            pose.m_85849_();
        }
        return true;
    }

    /**
     * Writes the hull cube's 24 vertices. Each vertex is pushed outward along its corner normal
     * by {@code offset}, then transformed by the current pose matrix. Normals are fed unchanged.
     */
    private static void writeGeoVertices(PoseStack pose, ExpandedGeoCube ec, VertexConsumer consumer, int packedColor,
            float offset) {
        Matrix4f poseMatrix = pose.m_85850_().m_252922_();
        Vector3f tmp = new Vector3f();
        for (int i = 0; i < ExpandedGeoCube.CUBE_VERTICES; i++) {
            // The offset is added in cube-local space before the pose transform, so any bone scale
            // above this cube also scales the outline width. transformPosition writes into tmp and
            // returns it, so p must be read before the next iteration.
            Vector3f p = poseMatrix.transformPosition(
                    ec.x[i] + ec.nx[i] * offset, ec.y[i] + ec.ny[i] * offset, ec.z[i] + ec.nz[i] * offset, tmp);
            // Normals are written as stored, without the pose rotation applied to them.
            ForgeVertexEmitter.vertex(consumer, p.x(), p.y(), p.z(), packedColor, ec.u[i], ec.v[i],
                    OverlayTexture.f_118083_, 0x00F000F0, ec.nx[i], ec.ny[i], ec.nz[i]);
        }
    }

    /**
     * Draws an outline over a geo model by walking its bone tree and writing every cube through
     * the outline render type for {@code texture}.
     *
     * @param pose           model space; pushed/popped, net-zero on return
     * @param topLevelBones  top-level bones of the baked model
     * @param texture        the texture the renderer binds for this model
     * @param thickness      outline thickness
     * @param inflatePerThick offset per unit of thickness
     * @return true if any cube was drawn
     */
    private boolean renderGeoModelOutline(PoseStack pose, List<?> topLevelBones, ResourceLocation texture, int color,
            float thickness, float inflatePerThick) {
        // A non-positive thickness, no outline shader, or no bones returns false before the alpha
        // boost is set or any buffer is requested.
        if (thickness <= 0.0f || renderer.outlineShader == null || topLevelBones == null || topLevelBones.isEmpty()) {
            return false;
        }
        renderer.setOutlineAlphaBoost(2.0f);
        // The top byte of the caller's colour is replaced with full alpha: 0x80FF0000 becomes
        // 0xFFFF0000.
        int packedColor = 0xFF000000 | (color & 0x00FFFFFF);
        // Half the thickness times the per-thickness factor: thickness 2 with a factor of 0.03
        // gives an offset of 0.03.
        float offset = thickness * 0.5f * inflatePerThick;
        VertexConsumer consumer = renderer.outlineBuffers
                .m_6299_(renderer.armorOutlineRenderType(texture, color));
        int drawn = 0;
        // The pose is pushed once around the whole walk, so the caller's pose is unchanged on
        // return even when a bone throws.
        pose.m_85836_();
        try {
            for (Object bone : topLevelBones) {
                drawn += renderGeoBone(pose, bone, consumer, packedColor, offset, true);
            }
        } finally {
            pose.m_85849_();
        }
        if (drawn <= 0) {
            return false;
        }
        // This buffer call runs only when at least one cube was written.
        renderer.outlineBuffers.m_109911_();
        return true;
    }

    /**
     * Draws the item's outline. Returns {@code true} if the model drew any geometry, {@code false}
     * otherwise, covering both no model being resolvable and a resolved model that drew no cube.
     */
    boolean renderItem(ItemStack stack, PoseStack pose, int color, float thickness) {
        GeoModelData data = geoItemModel(stack);
        if (data == null) {
            return false;
        }
        pose.m_85836_();
        try {
            // The model is shifted by 0.5 on X and Z and 0.51 on Y before its bones are walked;
            // the return inside try still runs the pop in finally.
            pose.m_252880_(GEO_ITEM_TRANSLATE, GEO_ITEM_TRANSLATE_Y, GEO_ITEM_TRANSLATE);
            return renderGeoModelOutline(pose, data.topLevelBones(), data.texture(), color, thickness,
                    OutlineRenderer.bewlrInflatePerThickness());
        } finally {
            pose.m_85849_();
        }
    }

    /**
     * Finds the GeckoLib/AzureLib item model for {@code stack}. GeckoLib is probed first, then
     * AzureLib; once one is found, the kind is cached per item so only that lookup runs again.
     */
    private GeoModelData geoItemModel(ItemStack stack) {
        Item item = stack.m_41720_();
        Integer kind = geoItemKindCache.get(item);
        // Only positive results are cached. An item with no geo model probes both libraries again
        // on every call, and an item cached as one kind never falls back to the other if that
        // lookup later fails.
        if (kind != null && kind > 0) {
            return kind == 1 ? findGeckoLibModel(stack) : findAzureLibItemModel(stack);
        }
        GeoModelData data = findGeckoLibModel(stack);
        int k = 0;
        if (data != null) {
            k = 1;
        } else {
            data = findAzureLibItemModel(stack);
            if (data != null) {
                k = 2;
            }
        }
        if (k > 0) {
            geoItemKindCache.put(item, k);
        }
        return data;
    }

    /**
     * Finds a GeckoLib model: IClientItemExtensions → the item's custom renderer →
     * {@code getGeoModel().getBakedModel(getModelResource(item))}, with the texture from
     * {@code getTextureResource(item)}.
     */
    private GeoModelData findGeckoLibModel(ItemStack stack) {
        try {
            Item item = stack.m_41720_();
            // Each reflective step returns null on a missing method or null result, so a custom
            // renderer that is not a GeckoLib renderer just yields no model.
            Object bewlr = IClientItemExtensions.of(stack).getCustomRenderer();
            if (bewlr == null) {
                return null;
            }
            Method getGeoModel = geoMethod(bewlr.getClass(), "getGeoModel");
            if (getGeoModel == null) {
                return null;
            }
            Object geoModel = getGeoModel.invoke(bewlr);
            if (geoModel == null) {
                return null;
            }
            Method getModelResource = geoMethod(geoModel.getClass(), "getModelResource", Object.class);
            if (getModelResource == null) {
                return null;
            }
            Object modelResource = getModelResource.invoke(geoModel, item);
            if (!(modelResource instanceof ResourceLocation loc)) {
                return null;
            }
            Method getBakedModel = geoMethod(geoModel.getClass(), "getBakedModel", ResourceLocation.class);
            if (getBakedModel == null) {
                return null;
            }
            Object bakedModel = getBakedModel.invoke(geoModel, loc);
            if (bakedModel == null) {
                return null;
            }
            Object bones = geoInvoke(bakedModel, "topLevelBones");
            Method getTextureResource = geoMethod(geoModel.getClass(), "getTextureResource", Object.class);
            Object texture = getTextureResource != null ? getTextureResource.invoke(geoModel, item) : null;
            // A model whose texture cannot be read is treated as absent, not drawn with a fallback
            // texture.
            if (!(bones instanceof List<?> list) || !(texture instanceof ResourceLocation tex)) {
                return null;
            }
            return new GeoModelData(list, tex);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Finds an AzureLib item model: AzItemRendererRegistry → the item's renderer →
     * {@code provider.provideBakedModel(null, stack)}. The texture is read through the
     * renderer's config.
     */
    private GeoModelData findAzureLibItemModel(ItemStack stack) {
        try {
            Class<?> regClass = azureRegistry("item.AzItemRendererRegistry");
            Method getOrNull = geoMethod(regClass, "getOrNull", Item.class);
            if (getOrNull == null) {
                return null;
            }
            Object renderer = getOrNull.invoke(null, stack.m_41720_());
            if (renderer == null) {
                return null;
            }
            // The item path reads the provider as a field; the armour path reaches it through a
            // provider() method.
            Field providerField = OutlineRenderer.findField(renderer.getClass(), "provider");
            if (providerField == null) {
                return null;
            }
            providerField.setAccessible(true);
            Object provider = providerField.get(renderer);
            if (provider == null) {
                return null;
            }
            Method provideBakedModel = geoMethod(provider.getClass(), "provideBakedModel", Object.class, Object.class);
            if (provideBakedModel == null) {
                return null;
            }
            // No entity is passed when baking an item model, so the first argument is null.
            Object bakedModel = provideBakedModel.invoke(provider, null, stack);
            if (bakedModel == null) {
                return null;
            }
            // AzureLib's accessor is getTopLevelBones, while GeckoLib's is topLevelBones.
            Object bones = geoInvoke(bakedModel, "getTopLevelBones");
            Object texture = null;
            Method configM = geoMethod(renderer.getClass(), "config");
            if (configM != null) {
                Object config = configM.invoke(renderer);
                if (config != null) {
                    Method textureM = geoMethod(config.getClass(), "textureLocation", Object.class);
                    if (textureM != null) {
                        texture = textureM.invoke(config, stack);
                    }
                }
            }
            if (!(bones instanceof List<?> list) || !(texture instanceof ResourceLocation tex)) {
                return null;
            }
            return new GeoModelData(list, tex);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Whether {@code stack} has an AzureLib armour renderer registered in
     * {@code AzArmorRendererRegistry}. False when AzureLib is absent; the verdict is cached per
     * item.
     */
    boolean isAzureLibArmor(ItemStack stack) {
        Item item = stack.m_41720_();
        Boolean cached = azureLibArmorCache.get(item);
        if (cached != null) {
            return cached;
        }
        // The verdict is cached per Item although the lookup takes a stack, so the first stack
        // seen decides for every stack of that item until invalidate runs. A false from a missing
        // AzureLib is cached too.
        boolean result = detectAzureLibArmor(stack);
        azureLibArmorCache.put(item, result);
        return result;
    }

    private boolean detectAzureLibArmor(ItemStack stack) {
        try {
            // When neither package layout exists, the ClassNotFoundException from azureRegistry is
            // caught below and the item counts as not AzureLib armour.
            Class<?> regClass = azureRegistry("armor.AzArmorRendererRegistry");
            Method getOrNull = geoMethod(regClass, "getOrNull", ItemStack.class);
            if (getOrNull == null) {
                return false;
            }
            // Any non-null renderer registered for the stack counts as AzureLib armour.
            return getOrNull.invoke(null, stack) != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Draws the outline of one equipped AzureLib armour piece: bakes the slot's model through
     * the renderer's provider, runs the bone preparation the renderer's pipeline uses, then
     * writes its bones.
     *
     * @return false when nothing could be drawn, so the caller can fall back.
     */
    boolean renderAzureLibArmor(PoseStack pose, ItemStack stack, LivingEntity entity, EquipmentSlot slot,
            int color, float thickness, HumanoidModel<?> baseModel) {
        // The local named renderer below shadows the field, so the outline renderer must be
        // reached through this.renderer in this method.
        if (thickness <= 0.0f || this.renderer.outlineShader == null) {
            return false;
        }
        Object renderer = azureLibArmorRenderer(stack);
        if (renderer == null) {
            return false;
        }
        Object model = azureLibArmorBakedModel(renderer, entity, stack);
        if (model == null) {
            return false;
        }
        if (!azureLibArmorPrepare(renderer, model, baseModel, slot)) {
            return false;
        }
        List<?> bones = geoList(model, "getTopLevelBones");
        if (bones == null || bones.isEmpty()) {
            return false;
        }
        this.renderer.setOutlineAlphaBoost(2.0f);
        int packedColor = 0xFF000000 | (color & 0x00FFFFFF);
        // Example: thickness 2 gives 2 × 0.5 × 0.04 × 0.468 = 0.01872.
        float offset = thickness * 0.5f * 0.04f * 0.468f;
        ResourceLocation texture = azureLibArmorTexture(renderer, entity, stack);
        if (texture == null) {
            // With no readable texture the outline is still drawn, using the white texture.
            texture = OutlineRenderer.WHITE_TEXTURE;
        }
        VertexConsumer consumer = this.renderer.outlineBuffers
                .m_6299_(this.renderer.armorOutlineRenderType(texture, color));
        int drawn = 0;
        // Equipment pose: translate +1.5 Y, then flip X and Y.
        pose.m_85836_();
        try {
            // The translate comes before the flip, so the 1.5 offset is applied in the unflipped
            // frame.
            pose.m_252880_(0.0f, 1.5f, 0.0f);
            pose.m_85841_(-1.0f, -1.0f, 1.0f);
            for (Object bone : bones) {
                drawn += renderGeoBone(pose, bone, consumer, packedColor, offset, true);
            }
        } finally {
            pose.m_85849_();
        }
        if (drawn <= 0) {
            return false;
        }
        this.renderer.outlineBuffers.m_109911_();
        return true;
    }

    private ResourceLocation azureLibArmorTexture(Object renderer, LivingEntity entity, ItemStack stack) {
        try {
            Method pipelineM = geoMethod(renderer.getClass(), "rendererPipeline");
            if (pipelineM == null) {
                return null;
            }
            Object pipeline = pipelineM.invoke(renderer);
            if (pipeline == null) {
                return null;
            }
            Method configM = geoMethod(pipeline.getClass(), "config");
            if (configM == null) {
                return null;
            }
            Object config = configM.invoke(pipeline);
            if (config == null) {
                return null;
            }
            Method textureM = geoMethod(config.getClass(), "textureLocation", Object.class, Object.class);
            if (textureM == null) {
                return null;
            }
            Object texture = textureM.invoke(config, entity, stack);
            return texture instanceof ResourceLocation tex ? tex : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    private Object azureLibArmorRenderer(ItemStack stack) {
        try {
            Class<?> regClass = azureRegistry("armor.AzArmorRendererRegistry");
            Method getOrNull = geoMethod(regClass, "getOrNull", ItemStack.class);
            if (getOrNull == null) {
                return null;
            }
            return getOrNull.invoke(null, stack);
        } catch (Exception ignored) {
            return null;
        }
    }

    private Object azureLibArmorBakedModel(Object renderer, LivingEntity entity, ItemStack stack) {
        try {
            Method providerM = geoMethod(renderer.getClass(), "provider");
            if (providerM == null) {
                return null;
            }
            Object provider = providerM.invoke(renderer);
            if (provider == null) {
                return null;
            }
            Method provideBakedModel = geoMethod(provider.getClass(), "provideBakedModel", Object.class, Object.class);
            if (provideBakedModel == null) {
                return null;
            }
            // For armour the entity is passed to the provider, unlike the item path, which passes
            // null.
            return provideBakedModel.invoke(provider, entity, stack);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Runs the pipeline's bone-context calls so the model's bone state is set before its cubes
     * are read: grab the relevant bones, apply the base model's transforms, and apply the
     * per-slot visibility. Returns false when the pipeline, context, bone context or config
     * cannot be reached.
     */
    private boolean azureLibArmorPrepare(Object renderer, Object model,
            HumanoidModel<?> baseModel, EquipmentSlot slot) {
        try {
            Object pipeline = geoInvoke(renderer, "rendererPipeline");
            if (pipeline == null) {
                return false;
            }
            Object context = geoInvoke(pipeline, "context");
            if (context == null) {
                return false;
            }
            Object boneContext = geoInvoke(context, "boneContext");
            if (boneContext == null) {
                return false;
            }
            Object config = geoInvoke(pipeline, "config");
            if (config == null) {
                return false;
            }
            Object boneProvider = geoInvoke(config, "boneProvider");
            // These three calls run in this fixed order. Each swallows its own failure, so a true
            // result only means the pipeline, context, bone context and config were reached;
            // boneProvider may be null and is passed on as is.
            geoInvokeArgs(boneContext, "grabRelevantBones", model, boneProvider);
            geoInvokeArg(boneContext, "applyBaseTransformations", baseModel);
            geoInvokeArg(boneContext, "applyBoneVisibilityBySlot", slot);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    boolean isGeckoLibArmor(ItemStack stack, LivingEntity entity, EquipmentSlot slot, HumanoidModel<?> baseModel) {
        Item item = stack.m_41720_();
        Boolean cached = geckoLibArmorCache.get(item);
        if (cached != null) {
            return cached;
        }
        boolean result;
        try {
            // The verdict is cached per Item although Forge's lookup also takes the entity, slot
            // and base model, so the first call decides for later ones until invalidate runs.
            result = geckoLibArmorRenderer(stack, entity, slot, baseModel) != null;
        } catch (Exception ignored) {
            result = false;
        }
        geckoLibArmorCache.put(item, result);
        return result;
    }

    /**
     * Forge's armour model for this slot/piece, returned only when it is a GeckoLib
     * {@code GeoArmorRenderer}.
     */
    private Object geckoLibArmorRenderer(ItemStack stack, LivingEntity entity, EquipmentSlot slot,
            HumanoidModel<?> baseModel) {
        try {
            Model model = ForgeHooksClient.getArmorModel(entity, stack, slot, baseModel);
            return model != null && isGeoArmorRenderer(model.getClass()) ? model : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean isGeoArmorRenderer(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            // Matching by class name along the superclass chain needs no GeckoLib class loaded.
            // Interfaces are not checked, only superclasses.
            if (c.getName().equals("software.bernie.geckolib.renderer.GeoArmorRenderer")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the outline of one equipped GeckoLib armour piece. The cubes come from the
     * renderer's geo model through {@code getBakedModel(getModelResource(item))}; the renderer's
     * {@code grabRelevantBones}, {@code applyBaseTransformations} and
     * {@code applyBoneVisibilityBySlot} are run first so the bone state matches this slot.
     *
     * @return false when nothing could be drawn, so the caller can fall back.
     */
    boolean renderGeckoLibArmor(PoseStack pose, ItemStack stack, LivingEntity entity, EquipmentSlot slot,
            int color, float thickness, HumanoidModel<?> baseModel) {
        if (thickness <= 0.0f || this.renderer.outlineShader == null) {
            return false;
        }
        Object renderer = geckoLibArmorRenderer(stack, entity, slot, baseModel);
        if (renderer == null) {
            return false;
        }
        Object geoModel = geoInvoke(renderer, "getGeoModel");
        if (geoModel == null) {
            return false;
        }
        Method getModelResource = geoMethod(geoModel.getClass(), "getModelResource", Object.class);
        // Methods resolved with an Object parameter are invoked through geoInvokeSafe because
        // geoInvoke only handles no-arg accessors.
        Object loc = getModelResource != null ? geoInvokeSafe(getModelResource, geoModel, stack.m_41720_()) : null;
        if (!(loc instanceof ResourceLocation mrl)) {
            return false;
        }
        Method getTextureResource = geoMethod(geoModel.getClass(), "getTextureResource", Object.class);
        Object tex = getTextureResource != null ? geoInvokeSafe(getTextureResource, geoModel, stack.m_41720_()) : null;
        if (!(tex instanceof ResourceLocation texture)) {
            return false;
        }
        Method getBakedModel = geoMethod(geoModel.getClass(), "getBakedModel", ResourceLocation.class);
        Object baked = getBakedModel != null ? geoInvokeSafe(getBakedModel, geoModel, mrl) : null;
        // Model resource, texture and baked model are each required; any one missing returns false
        // before bone state is touched.
        if (baked == null) {
            return false;
        }
        Object bonesObj = geoInvoke(baked, "topLevelBones");
        if (!(bonesObj instanceof List<?> bones) || bones.isEmpty()) {
            return false;
        }
        try {
            // The bone state is set on the baked model after it is fetched and before its bones
            // are walked; the walk reads that state through isHidden and the bone transforms.
            geoInvokeArg(renderer, "grabRelevantBones", baked);
            geoInvokeArg(renderer, "applyBaseTransformations", baseModel);
            geoInvokeArg(renderer, "applyBoneVisibilityBySlot", slot);
        } catch (Exception ignored) {
            return false;
        }
        this.renderer.setOutlineAlphaBoost(2.0f);
        int packedColor = 0xFF000000 | (color & 0x00FFFFFF);
        // Same offset rule as the AzureLib path: thickness 2 gives 0.01872.
        float offset = thickness * 0.5f * 0.04f * 0.468f;
        VertexConsumer consumer = this.renderer.outlineBuffers
                .m_6299_(this.renderer.armorOutlineRenderType(texture, color));
        int drawn = 0;
        // Equipment pose: translate +1.5 Y, then flip X and Y.
        pose.m_85836_();
        try {
            pose.m_252880_(0.0f, 1.5f, 0.0f);
            pose.m_85841_(-1.0f, -1.0f, 1.0f);
            for (Object bone : bones) {
                drawn += renderGeoBone(pose, bone, consumer, packedColor, offset, true);
            }
        } finally {
            pose.m_85849_();
        }
        if (drawn <= 0) {
            return false;
        }
        this.renderer.outlineBuffers.m_109911_();
        return true;
    }

    /**
     * Clears the per-instance caches; the static method cache, including cached misses, is kept.
     */
    void invalidate() {
        geoCubeCache.clear();
        geoItemKindCache.clear();
        azureLibArmorCache.clear();
        geckoLibArmorCache.clear();
    }

    /** Loads an AzureLib render class, trying the {@code common} package layout first. */
    private static Class<?> azureRegistry(String suffix) throws ClassNotFoundException {
        // Failure on the first name falls through to the second; a miss on both propagates to the
        // caller.
        try {
            return Class.forName("mod.azure.azurelib.common.render." + suffix);
        } catch (ClassNotFoundException ignored) {
            return Class.forName("mod.azure.azurelib.render." + suffix);
        }
    }

}
