/*
 * Routes the Platform support calls to NeoForge: resource ids are built through ResourceLocation's
 * factories, and mod presence is read from the loader's ModList.
 */
package com.evreno.mod.platform;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

public final class NeoForgePlatformSupport implements Platform.Support {
    @Override
    public ResourceLocation id(String namespace, String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    @Override
    public ResourceLocation vanilla(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }

    @Override
    public ResourceLocation tryParse(String value) {
        // Returns null instead of throwing when the text is not a valid id.
        return ResourceLocation.tryParse(value);
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }
}
