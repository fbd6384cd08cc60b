/*
 * Loads per-item outline definitions from JSON files under the outlines folder of the mod's own
 * resource namespace and keeps them in a static table that is swapped whenever resources reload.
 * The first reload stage reads raw JSON into a map keyed by item id. The second stage turns that
 * JSON into definitions and publishes them as one immutable map. It then tells the renderer and
 * color listeners that definitions changed. Callers read the current table through the static
 * lookups at any time.
 */
package com.evreno.mod.outline;

import com.evreno.mod.EvreNo;
import com.evreno.mod.platform.Platform;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * 解析每物品的 <b>{@code outlines/<物品命名空间>/<物品路径>.json}</b>, 随资源重载更新.
 * 定义按资源路径对应到物品 id.
 * <p>
 * 加载失败的文件记一条日志后跳过, 不影响重载; 单文件语义错误时跳过该物品.
 */
public final class OutlineResources extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {

    private static final Gson GSON = new Gson();
    private static final String OUTLINES_DIR = "outlines";
    private static final String JSON_SUFFIX = ".json";

    /** 当前生效的定义表. {@code volatile} 保证重载 apply 后渲染线程可见. */
    private static volatile Map<ResourceLocation, OutlineDef> DEFS = Map.of();

    private OutlineResources() {
    }

    /**
     * Instances come only from here because the constructor is private.
     */
    public static OutlineResources create() {
        return new OutlineResources();
    }

    /**
     * Reads every matching file into raw JSON without checking that the item exists or that the
     * definition is valid; those checks happen in the second stage.
     */
    @Override
    protected Map<ResourceLocation, JsonElement> m_5944_(ResourceManager resourceManager,
                                                         ProfilerFiller profiler) {
        Map<ResourceLocation, JsonElement> files = new HashMap<>();
        var roots = resourceManager.m_214159_(OUTLINES_DIR,
                id -> id.m_135827_().equals(EvreNo.MODID));
        for (var entry : roots.entrySet()) {
            ResourceLocation fileKey = entry.getKey(); // outlines/<命名空间>/<路径>.json
            ResourceLocation itemId = stripOutlinesDir(fileKey);
            if (itemId == null) {
                EvreNo.LOGGER.warn(
                        "[OutlineResources] 跳过路径不合法的轮廓定义文件: {}", fileKey);
                continue;
            }
            // The reader is closed even when parsing throws, and a file that fails leaves no
            // entry, so its item simply gets no definition.
            try (Reader reader = entry.getValue().m_215508_()) {
                files.put(itemId, GsonHelper.m_13776_(GSON, reader, JsonElement.class));
            } catch (IllegalArgumentException | IOException | JsonParseException e) {
                // 仅解析层防护: 读取或解析失败只记录日志, 不中断重载.
                EvreNo.LOGGER.error(
                        "[OutlineResources] 无法解析轮廓定义文件 {}", fileKey, e);
            }
        }
        return files;
    }

    /**
     * 从完整资源路径 {@code outlines/<命名空间>/<路径>.json} 剥出映射键
     * {@code <命名空间>:<路径>}; 路径不合法 (非 {@code .json}, 缺少命名空间子目录或含多级子目录) 返回
     * {@code null}.
     */
    private static ResourceLocation stripOutlinesDir(ResourceLocation fileKey) {
        String path = fileKey.m_135815_();
        if (!path.startsWith(OUTLINES_DIR + "/") || !path.endsWith(JSON_SUFFIX)) {
            return null;
        }
        // For outlines/tacz/ak47.json the slice between the folder prefix and the suffix is
        // tacz/ak47.
        String relative = path.substring(OUTLINES_DIR.length() + 1, path.length() - JSON_SUFFIX.length());
        int slash = relative.indexOf('/');
        // With tacz/ak47 the slash is at 4, giving tacz:ak47; x (no slash), /x, x/ and a/b/c are
        // all rejected.
        if (slash <= 0 || slash == relative.length() - 1
                || relative.indexOf('/', slash + 1) >= 0) {
            return null; // 至少要命名空间目录 + 物品名, 且不允许多级子目录
        }
        return Platform.id(relative.substring(0, slash), relative.substring(slash + 1));
    }

    /**
     * Builds a fresh table each time, so definitions whose files were removed disappear after a
     * reload.
     */
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> files,
                           ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, OutlineDef> parsed = new HashMap<>();
        for (var entry : files.entrySet()) {
            ResourceLocation itemId = entry.getKey();
            if (!BuiltInRegistries.f_257033_.m_7804_(itemId)) {
                // 指向不存在物品的定义(拼错或该物品未注册): 记录警告后跳过.
                EvreNo.LOGGER.warn(
                        "[OutlineResources] 轮廓定义指向不存在的物品 {}, 已跳过", itemId);
                continue;
            }
            // 逐文件隔离解析失败: OutlineDef.parse 校验失败时抛 IllegalArgumentException, 缺字段或类型不符时 GsonHelper 抛 JsonParseException.
            // 不跳过则异常冒泡中断整个重载, 一个坏定义会让所有合法定义一并失效.
            try {
                parsed.put(itemId, OutlineDef.parse(entry.getValue()));
            } catch (IllegalArgumentException | JsonParseException e) {
                EvreNo.LOGGER.warn(
                        "[OutlineResources] 物品 {} 的轮廓定义解析失败, 已跳过: {}", itemId, e.getMessage());
            }
        }
        // The whole table is replaced by one volatile write of an immutable copy, so readers see
        // either the old table or the new one, never a half-filled map.
        DEFS = Map.copyOf(parsed);
        // These run after DEFS is replaced, so any def() lookup made from them already returns the
        // new definitions.
        OutlineRenderer.INSTANCE.invalidate();
        OutlineColorEvent.fire();
        // Nothing is logged when no definition loaded.
        if (!parsed.isEmpty()) {
            EvreNo.LOGGER.info(
                    "[OutlineResources] 已加载 {} 个资源包轮廓定义", parsed.size());
        }
    }

    // ---------- 查询(均从线程安全的不可变表读取) ----------

    /** 指定物品的轮廓定义; 无则 {@code null}. */
    public static OutlineDef def(ResourceLocation itemId) {
        // The guard is needed because a Map.copyOf map throws NullPointerException on get(null).
        return itemId == null ? null : DEFS.get(itemId);
    }

    /** 该物品是否声明了轮廓/颜色动画. */
    public static boolean isAnimated(ResourceLocation itemId) {
        OutlineDef def = def(itemId);
        // Items without a definition count as not animated.
        return def != null && def.isAnimated();
    }
}
