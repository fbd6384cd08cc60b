package net.minecraft.client.renderer;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's ItemRenderer: resolves a stack's model through its shaper. */
public class ItemRenderer {
    private final ItemModelShaper itemModelShaper;

    public ItemRenderer(ItemModelShaper itemModelShaper) {
        this.itemModelShaper = itemModelShaper;
    }

    public ItemModelShaper getItemModelShaper() {
        return itemModelShaper;
    }

    /**
     * Level, entity and seed are ignored; Minecraft also resolves the model's item overrides with
     * them.
     */
    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return itemModelShaper.getItemModel(stack);
    }
}
