package com.blackgear.platform.client.v2.render;

import com.blackgear.platform.core.util.event.ResultHolder;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.ItemModelShaper;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Stand-in for the Platform library's ItemRendererRegistry: item renderers that may swap the model. */
public final class ItemRendererRegistry {
    public static final Supplier<ItemRendererRegistry> INSTANCE = Suppliers.memoize(ItemRendererRegistry::new);
    private final Map<Item, Renderer> renderers = new IdentityHashMap<>();

    public void register(ItemLike item, Renderer renderer) {
        renderers.put(item.asItem(), renderer);
    }

    public Renderer get(ItemLike item) {
        return renderers.get(item.asItem());
    }

    public interface Renderer {
        boolean shouldUse();

        /** A cancelled result carries the model to draw in place of the item's own. */
        ResultHolder<BakedModel> renderFirstPerson(ItemStack stack, ItemDisplayContext context, ItemModelShaper shaper);
    }
}
