package net.minecraft.client.renderer;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's ItemModelShaper: the baked model the host registers per item. */
public class ItemModelShaper {
    private final Map<Item, BakedModel> models = new IdentityHashMap<>();

    public void register(Item item, BakedModel model) {
        models.put(item, model);
    }

    public BakedModel getItemModel(ItemStack stack) {
        return models.get(stack.getItem());
    }
}
