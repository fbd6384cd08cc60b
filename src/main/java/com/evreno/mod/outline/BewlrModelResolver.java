package com.evreno.mod.outline;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * 通过反射,从 Eternal Starlight / Cataclysm 的 BEWLR 类的静态字段里读取物品的 3D 模型与贴图。
 *
 * <p>解析顺序:
 * <ol>
 *   <li>物品在 {@link #CATACLYSM_WEAPON_SPECS} 里时,用其中硬写的模型/贴图字段名与预变换。</li>
 *   <li>否则按物品 id 拼字段名 (例如 {@code "example_spear" → "EXAMPLE_SPEAR_MODEL"}),
 *       依次到 {@code ESItemStackRenderer} / {@code CMItemstackRenderer} 查字段。</li>
 *   <li>贴图先找 {@code <NAME>_TEXTURE} 字段,找不到再读模型类的 {@code TEXTURE} 静态字段。</li>
 * </ol>
 *
 * <p><b>预变换 (preTransform)</b>:这些 BEWLR 在把模型交给渲染之前会先在 PoseStack 上推变换,
 * 描边壳需要补上同样的变换才能与物品对齐。
 */
final class BewlrModelResolver {
    private BewlrModelResolver() {}

    /**
     * 解析到的 BEWLR 静态模型 + 它在渲染前需要推的预变换 + 对应贴图。
     */
    record BewlrModel(Object model, int preTransform, ResourceLocation texture) {
        static final int NONE = 0;              // 无预变换
        static final int ES_FLIP = 1;           // scale(1,-1,-1)
        static final int CM_CENTER_FLIP = 2;    // translate(.5,.5,.5) + scale(1,-1,-1)
        static final int CM_FLIP = 3;           // 仅 scale(1,-1,-1), 无居中
        static final int CM_CENTER_FLIP_TOP = 4; // translate(.5,1.5,.5) + scale(1,-1,-1)
    }

    /**
     * Order matters: the first holder class with a non-null field of that name wins.
     */
    private static final String[] BEWLR_MODEL_HOLDER_CLASSES = {
        "cn.leolezury.eternalstarlight.common.client.renderer.ESItemStackRenderer",
        "com.github.L_Ender.cataclysm.client.render.CMItemstackRenderer",
    };

    /**
     * 字段名无法按物品 id 推出的 Cataclysm 武器,按物品注册名硬编码模型/贴图字段与预变换。
     * 未收录的物品走按 id 拼字段名的启发式。
     */
    private static final Map<String, CataclysmWeaponSpec> CATACLYSM_WEAPON_SPECS = buildCataclysmSpecs();

    private record CataclysmWeaponSpec(String modelField, String textureField, int preTransform) {}

    private static final BufferBuilder SCRATCH_BUILDER = new BufferBuilder(1024);

    /**
     * Two items share WASW_MODEL and differ only in texture, so the model field alone cannot be
     * the key. Map.copyOf makes the table immutable.
     */
    private static Map<String, CataclysmWeaponSpec> buildCataclysmSpecs() {
        Map<String, CataclysmWeaponSpec> m = new HashMap<>();
        m.put("wither_assault_shoulder_weapon", new CataclysmWeaponSpec("WASW_MODEL", "WASW_TEXTURE", BewlrModel.CM_CENTER_FLIP));
        m.put("void_assault_shoulder_weapon", new CataclysmWeaponSpec("WASW_MODEL", "VASW_TEXTURE", BewlrModel.CM_CENTER_FLIP));
        m.put("wrath_of_the_desert", new CataclysmWeaponSpec("WRATH_OF_DESERT_MODEL", "WRATH_OF_DESERT_TEXTURE", BewlrModel.CM_CENTER_FLIP));
        m.put("soul_render", new CataclysmWeaponSpec("SOUL_RENDER", "SOUL_RENDER_TEXTURE", BewlrModel.CM_CENTER_FLIP));
        m.put("the_annihilator", new CataclysmWeaponSpec("THE_ANNIHILATOR", "THE_ANNIHILATOR_TEXTURE", BewlrModel.CM_CENTER_FLIP));
        // 盾 / 长柄武器: 只 scale(1,-1,-1), 无居中
        m.put("black_steel_targe", new CataclysmWeaponSpec("BLACK_STEEL_TARGE_MODEL", "BLACK_STEEL_TARGE_TEXTURE", BewlrModel.CM_FLIP));
        m.put("azure_sea_shield", new CataclysmWeaponSpec("AZURE_SEA_SHIELD_MODEL", "AZURE_SEA_SHIELD_TEXTURE", BewlrModel.CM_FLIP));
        m.put("coral_spear", new CataclysmWeaponSpec("CORAL_SPEAR_MODEL", "CORAL_SPEAR_TEXTURE", BewlrModel.CM_FLIP));
        m.put("coral_bardiche", new CataclysmWeaponSpec("CORAL_BARDICHE_MODEL", "CORAL_BARDICHE_TEXTURE", BewlrModel.CM_FLIP));
        return Map.copyOf(m);
    }

    /** 找物品的 BEWLR 模型 + 预变换 + 贴图; 找不到返 null。 */
    static BewlrModel find(ItemStack stack) {
        // Only the registry path is used, without the namespace, so the spec table and the derived
        // field names match on the path alone.
        String path = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).m_135815_();
        // Try the cheap reflective read first. Only on a miss is a throwaway render forced to fill
        // the static fields, then the read is retried once. The result is null if it still misses.
        BewlrModel found = readBewlrModelField(path);
        if (found == null) {
            ensureBewlrModelsLoaded(stack);
            found = readBewlrModelField(path);
        }
        return found;
    }

    private static BewlrModel readBewlrModelField(String itemPath) {
        CataclysmWeaponSpec cataclysmSpec = CATACLYSM_WEAPON_SPECS.get(itemPath);
        String modelField;
        if (cataclysmSpec != null) {
            modelField = cataclysmSpec.modelField;
        } else {
            // Example: "coral_spear" becomes "CORAL_SPEAR_MODEL". '-' and '.' both become '_' so
            // the path forms a valid field name.
            modelField = itemPath.toUpperCase(Locale.ROOT).replace('-', '_').replace('.', '_') + "_MODEL";
        }

        for (String cls : BEWLR_MODEL_HOLDER_CLASSES) {
            // A spec's transform overrides the holder default. It is recomputed per class because
            // the default depends on which mod's renderer holds the field.
            int preTransform = cataclysmSpec != null ? cataclysmSpec.preTransform : holderPreTransform(cls);
            try {
                // This throws when the mod is not installed. The catch below then moves on to the
                // next holder.
                Class<?> c = Class.forName(cls);
                Field f = OutlineRenderer.findField(c, modelField);
                // A missing field or a still-null value is not an error; the next holder is tried.
                if (f == null) continue;
                f.setAccessible(true);
                Object v = f.get(null);
                if (v == null) continue;
                // 模型实例的类位于 ...model.block.* 包时,改用顶部居中的预变换
                if (preTransform == BewlrModel.CM_CENTER_FLIP
                        && v.getClass().getName().contains(".model.block.")) {
                    // Only the centred Cataclysm flip is raised to the top variant. ES_FLIP and
                    // CM_FLIP are never changed here.
                    preTransform = BewlrModel.CM_CENTER_FLIP_TOP;
                }

                ResourceLocation tex;
                if (cataclysmSpec != null) {
                    tex = readTextureField(c, cataclysmSpec.textureField);
                } else {
                    // 启发式 fallback: 先 BEWLR 侧按 "<MODEL>_TEXTURE" 捞,
                    // 再退模型类/基类的 TEXTURE 静字段
                    tex = readTextureField(c, modelField.replace("_MODEL", "_TEXTURE"));
                    // The texture may stay null here, and the returned model then carries a null
                    // texture.
                    if (tex == null) {
                        tex = readTextureField(v.getClass(), "TEXTURE");
                    }
                }
                return new BewlrModel(v, preTransform, tex);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private static int holderPreTransform(String cls) {
        // Matches by package prefix, so any class under those packages gets that mod's default
        // flip.
        if (cls.startsWith("cn.leolezury.eternalstarlight")) return BewlrModel.ES_FLIP;
        if (cls.startsWith("com.github.L_Ender.cataclysm")) return BewlrModel.CM_CENTER_FLIP;
        return BewlrModel.NONE;
    }

    private static ResourceLocation readTextureField(Class<?> clazz, String name) {
        try {
            Field f = OutlineRenderer.findField(clazz, name);
            if (f == null) return null;
            f.setAccessible(true);
            Object v = f.get(null);
            // A null value or a value of another type yields null rather than a cast failure.
            return v instanceof ResourceLocation rl ? rl : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * BEWLR 的模型字段可能尚未初始化。向一个临时缓冲源手动渲染一次物品,
     * 让 BEWLR 把模型字段填好,以便再次反射时命中。
     */
    private static void ensureBewlrModelsLoaded(ItemStack stack) {
        try {
            var ext = IClientItemExtensions.of(stack);
            BlockEntityWithoutLevelRenderer bewlr = ext.getCustomRenderer();
            if (bewlr == null) return;
            // The render output is discarded. The draw exists only for its side effect of
            // initialising the renderer's static model fields. A miss repeats every frame, so the
            // builder is shared rather than a new one leaking native memory each time.
            MultiBufferSource.BufferSource tmp = MultiBufferSource.m_109898_(SCRATCH_BUILDER);
            try {
                // Identity pose, packed light 0xF000F0 and no overlay: the values only need to let
                // the draw run.
                bewlr.m_108829_(stack, ItemDisplayContext.NONE, new PoseStack(), tmp, 0xF000F0, OverlayTexture.f_118083_);
                tmp.m_109911_();
            } catch (Exception ignored) {
                // 渲染失败时字段可能仍未填上,由调用方按未找到处理。
            }
        } catch (Exception ignored) {
        }
    }

    /** 从 {@link Model} 实例上反射读取名为 {@code root} 的 {@link ModelPart} 字段。 */
    static ModelPart modelRootOf(Model model) {
        try {
            Field f = OutlineRenderer.findField(model.getClass(), "root");
            if (f == null) return null;
            f.setAccessible(true);
            // A field that is not a ModelPart throws ClassCastException, which the catch turns
            // into null.
            return (ModelPart) f.get(model);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * 把 BEWLR 渲染模型前推的同款变换推到 PoseStack 上。按枚举切:
     * <ul>
     *   <li>{@link BewlrModel#NONE} — 无变换。</li>
     *   <li>{@link BewlrModel#ES_FLIP} — {@code scale(1, -1, -1)}。</li>
     *   <li>{@link BewlrModel#CM_CENTER_FLIP} —
     *       {@code translate(0.5, 0.5, 0.5)} + {@code scale(1, -1, -1)}。</li>
     *   <li>{@link BewlrModel#CM_FLIP} — 仅 {@code scale(1, -1, -1)},无居中。</li>
     *   <li>{@link BewlrModel#CM_CENTER_FLIP_TOP} —
     *       {@code translate(0.5, 1.5, 0.5)} + {@code scale(1, -1, -1)}。</li>
     * </ul>
     */
    static void applyBewlrPreTransform(PoseStack pose, int preTransform) {
        // Translate comes before scale, so the offset applies in unflipped space. For
        // CM_CENTER_FLIP, model point (0,1,0) scales to (0,-1,0) and then moves to (0.5,-0.5,0.5).
        // Unknown values apply nothing.
        switch (preTransform) {
            case BewlrModel.ES_FLIP -> pose.m_85841_(1f, -1f, -1f);
            case BewlrModel.CM_CENTER_FLIP -> {
                pose.m_252880_(0.5f, 0.5f, 0.5f);
                pose.m_85841_(1f, -1f, -1f);
            }
            case BewlrModel.CM_FLIP -> pose.m_85841_(1f, -1f, -1f);
            case BewlrModel.CM_CENTER_FLIP_TOP -> {
                pose.m_252880_(0.5f, 1.5f, 0.5f);
                pose.m_85841_(1f, -1f, -1f);
            }
            default -> {}
        }
    }
}
