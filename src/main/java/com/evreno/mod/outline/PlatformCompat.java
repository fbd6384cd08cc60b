/*
 * Looks up, once and by reflection, a singleton item renderer registry and a dynamic renderer
 * registry from the Platform library, then answers per stack whether an active renderer supplies a
 * replacement model or takes over rendering. Both public methods call ensureResolved before
 * reading the static handles, which all callers share. A missing class, member or any reflective
 * failure leaves the affected handles null, and the public methods then return their neutral
 * result: the fallback model or false.
 */
package com.evreno.mod.outline;

import com.google.common.base.Supplier;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemModelShaper;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * 通过反射解析 Platform 库（{@code com.blackgear.platform}）的物品渲染器注册表，
 * 取得渲染器提供的替换模型，或判定物品是否由其动态渲染器接管。
 *
 * <p>库不存在或解析失败时静默回退原版行为。</p>
 */
public final class PlatformCompat {
    private static final String REGISTRY_CLASS = "com.blackgear.platform.client.v2.render.ItemRendererRegistry";
    private static final String DYNAMIC_CLASS = "com.blackgear.platform.client.v2.render.DynamicItemRenderer";
    private static final String RESULT_HOLDER_CLASS = "com.blackgear.platform.core.util.event.ResultHolder";

    /**
     * Set before the lookups run, so a failed lookup is never retried; later calls just see null
     * handles.
     */
    private static boolean resolved;
    // ItemRendererRegistry
    private static Object registryInstance;
    /**
     * The six model-registry handles are assigned together only after every lookup succeeds, and
     * cleared together on failure, so either all are set or all are null.
     */
    private static Method registryGet;
    private static Method rendererShouldUse;
    private static Method rendererRenderFirstPerson;
    private static Method holderIsCancelled;
    private static Method holderGetValue;
    // DynamicItemRenderer
    private static Object dynamicInstance;
    private static Method dynamicGet;

    private PlatformCompat() {
    }

    /**
     * 若该物品的渲染器处于启用状态，且其 {@code renderFirstPerson} 返回已取消的结果并携带模型，则返回该模型；
     * 否则原样返回 {@code fallback}。
     *
     * @param stack    物品栈
     * @param context  物品显示上下文
     * @param fallback 原版解析出的模型
     * @return 替换模型，或 {@code fallback}
     */
    public static BakedModel resolveRenderModel(ItemStack stack, ItemDisplayContext context, BakedModel fallback) {
        if (stack == null || stack.isEmpty()) return fallback;
        ensureResolved();
        // Checking these three is enough, because the other handles are assigned in the same step
        // and so are non-null too.
        if (registryInstance == null || registryGet == null || rendererRenderFirstPerson == null) return fallback;

        try {
            Object renderer = registryGet.invoke(registryInstance, stack.getItem());
            if (renderer == null || !isShouldUse(renderer)) return fallback;

            // The shaper is passed as the third argument, matching the parameter types the method
            // was looked up with.
            ItemModelShaper shaper = Minecraft.getInstance().getItemRenderer().getItemModelShaper();
            Object holder = rendererRenderFirstPerson.invoke(renderer, stack, context, shaper);
            // Only a holder whose isCancelled returns exactly Boolean.TRUE carries a replacement;
            // a null holder or any other result keeps the fallback.
            if (holder == null || !Boolean.TRUE.equals(holderIsCancelled.invoke(holder))) return fallback;

            Object value = holderGetValue.invoke(holder);
            // A null value or one that is not a BakedModel also falls back.
            return value instanceof BakedModel baked ? baked : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * 物品是否注册了处于启用状态的 {@code DynamicItemRenderer}。
     *
     * @param stack 物品栈
     * @return 若由动态渲染器接管则为 {@code true}
     */
    public static boolean hasDynamicRenderer(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        ensureResolved();
        if (dynamicInstance == null || dynamicGet == null) return false;

        try {
            Object renderer = dynamicGet.invoke(dynamicInstance, stack.getItem());
            // A registered but inactive renderer counts as not taking over.
            return renderer != null && isShouldUse(renderer);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isShouldUse(Object renderer) {
        // This handle comes from the model-registry lookup, so if that lookup failed, dynamic
        // renderers are also reported as inactive.
        if (rendererShouldUse == null) return false;
        try {
            return Boolean.TRUE.equals(rendererShouldUse.invoke(renderer));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Synchronized so two threads cannot run the lookups at once; the flag limits the work to the
     * first call.
     */
    private static synchronized void ensureResolved() {
        if (resolved) return;
        resolved = true;
        resolveModelRegistry();
        // The two lookups are independent: a failure in one leaves the other's handles usable,
        // apart from shouldUse, which only the first sets.
        resolveDynamicRegistry();
    }

    private static void resolveModelRegistry() {
        try {
            Class<?> registryClass = Class.forName(REGISTRY_CLASS);
            Object instance = singletonOf(registryClass);
            // Renderer is nested in the registry class; the objects returned by get are only used
            // through its shouldUse and renderFirstPerson methods.
            Class<?> rendererClass = Class.forName(REGISTRY_CLASS + "$Renderer");
            Class<?> holderClass = Class.forName(RESULT_HOLDER_CLASS);

            // get takes an ItemLike, which is why callers can pass stack.getItem() directly.
            Method get = registryClass.getMethod("get", ItemLike.class);
            Method shouldUse = rendererClass.getMethod("shouldUse");
            Method renderFirstPerson = rendererClass.getMethod("renderFirstPerson", ItemStack.class,
                    ItemDisplayContext.class, ItemModelShaper.class);
            Method isCancelled = holderClass.getMethod("isCancelled");
            Method getValue = holderClass.getMethod("getValue");

            registryInstance = instance;
            registryGet = get;
            rendererShouldUse = shouldUse;
            rendererRenderFirstPerson = renderFirstPerson;
            holderIsCancelled = isCancelled;
            holderGetValue = getValue;
        } catch (Throwable ignored) {
            registryInstance = null;
            registryGet = null;
            rendererShouldUse = null;
            rendererRenderFirstPerson = null;
            holderIsCancelled = null;
            holderGetValue = null;
        }
    }

    private static void resolveDynamicRegistry() {
        try {
            Class<?> dynamicClass = Class.forName(DYNAMIC_CLASS);
            Object instance = singletonOf(dynamicClass);
            dynamicInstance = instance;
            // If getMethod throws here, dynamicInstance has already been assigned, so the catch
            // resets both fields.
            dynamicGet = dynamicClass.getMethod("get", ItemLike.class);
        } catch (Throwable ignored) {
            dynamicInstance = null;
            dynamicGet = null;
        }
    }

    /**
     * 读取类上的静态 {@code INSTANCE} 字段（一个 {@code Supplier}），并由其 {@code get()} 取得单例；
     * 字段或取值失败时抛出。
     */
    private static Object singletonOf(Class<?> registryClass) throws Exception {
        Field instanceField = registryClass.getField("INSTANCE");
        Object supplier = instanceField.get(null);
        Method supplierGet = Supplier.class.getMethod("get");
        return supplierGet.invoke(supplier);
    }
}
