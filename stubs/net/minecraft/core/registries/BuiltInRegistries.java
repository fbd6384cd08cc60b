package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;

/** Stand-in for Minecraft's BuiltInRegistries: the item registry. */
public final class BuiltInRegistries {
    public static final Registry<Item> f_257033_ = new Registry<>();

    private BuiltInRegistries() {
    }
}
