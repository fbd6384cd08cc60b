/*
 * Classifies item stacks by the namespace of their item's registry id, with one predicate for the
 * TACZ-related namespaces and one for hazennstuff. Both are stateless static checks.
 */
package com.evreno.mod.outline;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * TACZ 相关物品的命名空间判定.
 */
final class TaczOutline {

    private TaczOutline() {
    }

    /**
     * 物品是否属于 {@code tacz} 或 {@code thearsenalcollection} 命名空间.
     */
    static boolean isTaczNamespace(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        // A null id yields false rather than throwing.
        return id != null
                && ("tacz".equals(id.m_135827_())
                || "thearsenalcollection".equals(id.m_135827_()));
    }

    /**
     * 物品是否属于 {@code hazennstuff} 命名空间.
     */
    static boolean isHazenNamespace(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        // Same null-safe namespace test as above, for one namespace.
        return id != null && "hazennstuff".equals(id.m_135827_());
    }
}
