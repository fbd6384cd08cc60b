/*
 * Turns an item stack into an outline colour and thickness. A definition from OutlineResources for
 * the stack's registry id wins; otherwise fixed defaults apply.
 */
package com.evreno.mod.outline;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * 物品描边的颜色与厚度: 资源包定义优先, 否则用默认值.
 */
public final class ColorResolver {
    /** 附魔光泽紫. */
    private static final int DEFAULT_COLOR = 0xFF8040CC;
    /**
     * Used when there is no definition or it has no thickness.
     */
    private static final float DEFAULT_THICKNESS = 2.0F;

    private ColorResolver() {
    }

    /** 当前时刻的描边颜色 (0xAARRGGBB); 空栈或无附魔返回 0, 即不描边 (颜色总是不透明, 不会是 0). */
    public static int resolve(ItemStack stack) {
        return resolve(stack, System.currentTimeMillis());
    }

    /** {@code nowMs} 时刻的描边颜色; 动画定义按该时刻取周期色. */
    public static int resolve(ItemStack stack, long nowMs) {
        // Empty stacks and stacks without foil stop here, before any registry lookup.
        if (stack.isEmpty() || !stack.hasFoil()) return 0;
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        OutlineDef def = OutlineResources.def(id);
        if (def == null) return DEFAULT_COLOR;
        // With an animated definition, 0 ms and 500 ms may give different colours; otherwise the
        // fixed colour is returned whatever the time.
        return OutlineResources.isAnimated(id) ? def.colorAt(nowMs) : def.color();
    }

    /** 描边厚度: 定义里的 thickness 覆盖默认值. */
    public static float thickness(ItemStack stack) {
        OutlineDef def = OutlineResources.def(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
        // There is no foil check here: an unenchanted stack still gets a thickness, for example
        // 2.0 when its definition has none.
        return def != null && def.thickness() != null ? def.thickness() : DEFAULT_THICKNESS;
    }
}
