/*
 * A second register call for an item replaces the first; unknown items give null.
 */
package com.blackgear.platform.client.v2.render;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/** Stand-in for the Platform library's DynamicItemRenderer: items drawn wholly by their own renderer. */
public final class DynamicItemRenderer {
    public static final Supplier<DynamicItemRenderer> INSTANCE = Suppliers.memoize(DynamicItemRenderer::new);
    private final Map<Item, ItemRendererRegistry.Renderer> renderers = new IdentityHashMap<>();

    public void register(ItemLike item, ItemRendererRegistry.Renderer renderer) {
        renderers.put(item.asItem(), renderer);
    }

    public ItemRendererRegistry.Renderer get(ItemLike item) {
        return renderers.get(item.asItem());
    }
}
