/*
 * Keeps the animated textures of foil items ticking under Sodium by marking each sprite of the
 * item's model as active whenever the stack is handled here. The stack overloads get a model from
 * the client item renderer and pass it to the model overload. That overload checks the config
 * switch, lazily resolves Sodium's SpriteUtil once, and walks a per-model sprite list cached in a
 * weak map. invalidate clears only that cache.
 */
package com.evreno.mod.outline;

import com.evreno.mod.EvreNo;
import com.evreno.mod.config.Config;
import com.evreno.mod.platform.Platform;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Sodium 的可选兼容：遍历带附魔光泽物品的烘焙模型四边形，通过 Sodium 公共 API
 * {@code SpriteUtil.markSpriteActive} 将其精灵标为活跃，使其动画得以更新。
 * 以 {@link Platform#isModLoaded} 门控并走反射调用，无 Sodium 时不做任何事。
 */
public final class SodiumCompat {
    private static final String SODIUM_MODID = "sodium";
    private static final String SPRITE_UTIL_CLASS = "net.caffeinemc.mods.sodium.api.texture.SpriteUtil";

    /**
     * Set on the first resolve call even when Sodium is absent or the lookup fails, so the
     * reflection runs at most once.
     */
    private static boolean resolved;
    private static Method markSpriteActive;
    private static Object spriteUtilInstance;
    // 诊断日志节流：10 秒至多一条
    private static long lastDiagLogMs;
    // 烘焙模型→去重四边形精灵；弱引用键，模型不再被引用时自然回收
    private static final Map<BakedModel, List<TextureAtlasSprite>> MODEL_SPRITES = new WeakHashMap<>();

    private SodiumCompat() {
    }

    /**
     * 按 {@code (stack, level, entity, seed)} 取得该栈的模型并标活其四边形精灵。
     * {@code level} 为 null 时使用客户端当前世界。
     */
    public static void markStackSprites(ItemStack stack, Level level, LivingEntity entity, int seed) {
        // The model overload repeats these gates; checking here first skips the model lookup for
        // empty or non-foil stacks.
        if (stack.isEmpty() || !stack.hasFoil() || !Config.SODIUM_TEXTURE_COMPAT.get()) return;
        try {
            // The fallback client world can itself be null when no world is loaded; it is passed
            // on as is.
            Level renderLevel = level != null ? level : Minecraft.getInstance().level;
            BakedModel model = Minecraft.getInstance().getItemRenderer().getModel(stack, renderLevel, entity, seed);
            markStackSprites(stack, model);
        } catch (Throwable ignored) {
            // 取模型失败时静默
        }
    }

    /** 不指定世界的重载，使用客户端当前世界。 */
    public static void markStackSprites(ItemStack stack, LivingEntity entity, int seed) {
        markStackSprites(stack, null, entity, seed);
    }

    /**
     * 遍历烘焙模型的四边形，对其精灵调用 {@code markSpriteActive}。
     */
    public static void markStackSprites(ItemStack stack, BakedModel model) {
        if (stack.isEmpty() || !stack.hasFoil() || !Config.SODIUM_TEXTURE_COMPAT.get() || model == null) return;
        Method mark = resolve();
        // Both must be set: resolve clears them together on failure, and returns null without
        // setting them when Sodium is not loaded.
        if (mark == null || spriteUtilInstance == null) return;
        for (TextureAtlasSprite sprite : collectSprites(model)) {
            try {
                mark.invoke(spriteUtilInstance, sprite);
            } catch (Throwable ignored) {
                // 调用失败：仅跳过该精灵
            }
        }
    }

    /** 收集烘焙模型的去重四边形精灵并按模型缓存；取四边形失败时缓存空列表。 */
    private static List<TextureAtlasSprite> collectSprites(BakedModel model) {
        // A hit returns the same shared list instance every call, so callers only read it.
        List<TextureAtlasSprite> cached = MODEL_SPRITES.get(model);
        if (cached != null) return cached;
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        try {
            // A null state and null side ask for the model's unculled quads; the fixed seed keeps
            // the quad choice, and so the cached list, stable for models that pick quads at
            // random.
            for (BakedQuad quad : model.getQuads(null, null, RandomSource.create(42L))) {
                TextureAtlasSprite sprite = quad.getSprite();
                // contains keeps only the first occurrence, so a model whose six quads share one
                // texture yields a one-item list.
                if (sprite != null && !sprites.contains(sprite)) sprites.add(sprite);
            }
        } catch (Throwable ignored) {
            // Clearing drops a partial result, so a failure caches an empty list and the model is
            // not retried until invalidate.
            sprites.clear();
        }
        MODEL_SPRITES.put(model, sprites);
        return sprites;
    }

    /** 延迟解析 Sodium 的 {@code SpriteUtil.INSTANCE.markSpriteActive}；未启用 Sodium 或解析失败返回 null。 */
    private static Method resolve() {
        if (resolved) return markSpriteActive;
        resolved = true;
        try {
            // With Sodium absent this returns before logDiag, so nothing is logged and
            // markSpriteActive stays null.
            if (!Platform.isModLoaded(SODIUM_MODID)) return null;
            Class<?> api = Class.forName(SPRITE_UTIL_CLASS);
            Field instanceField = api.getField("INSTANCE");
            // INSTANCE is used directly, not through a Supplier, and becomes the receiver of every
            // markSpriteActive call.
            spriteUtilInstance = instanceField.get(null);
            markSpriteActive = api.getMethod("markSpriteActive", TextureAtlasSprite.class);
        } catch (Throwable t) {
            markSpriteActive = null;
            spriteUtilInstance = null;
            logDiag("解析失败: " + t.getClass().getSimpleName());
        }
        return markSpriteActive;
    }

    /** 节流输出 Sodium 兼容不可用的提示，建议关闭 Sodium 的「仅动画可见纹理」。 */
    private static void logDiag(String detail) {
        long now = System.currentTimeMillis();
        // lastDiagLogMs starts at 0, so the first message passes; a second one arriving 4,000 ms
        // later is dropped, while one at 10,000 ms or more is logged.
        if (now - lastDiagLogMs < 10000L) return;
        lastDiagLogMs = now;
        EvreNo.LOGGER.info("[Enchanted Outlines] Sodium 动画兼容不可用({}): 如遇附魔物品动画冻结,请关闭 Sodium 的\"仅动画可见纹理\"", detail);
    }

    /** 丢弃精灵缓存；保留已解析的 Sodium 句柄不变。 */
    public static void invalidate() {
        // The next markStackSprites call rebuilds each model's list from its quads.
        MODEL_SPRITES.clear();
    }
}
