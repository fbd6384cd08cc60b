package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.world.level.ItemLike;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** Stand-in for Minecraft's Item, with Forge's initializeClient for items that declare a renderer. */
public class Item implements ItemLike {
    public Item(Properties properties) {
    }

    @Override
    public Item asItem() {
        return this;
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    public static class Properties {
    }
}
