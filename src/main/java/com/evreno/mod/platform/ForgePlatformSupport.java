/*
 * Implements Platform.Support for Forge: identifiers are built directly as ResourceLocation
 * objects, and mod presence is read from Forge's ModList, with each method being a single call.
 */
package com.evreno.mod.platform;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;

public final class ForgePlatformSupport implements Platform.Support {
    @Override
    public ResourceLocation id(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    @Override
    public ResourceLocation vanilla(String path) {
        // Fixes the namespace to minecraft, so callers only supply the path.
        return new ResourceLocation("minecraft", path);
    }

    @Override
    public ResourceLocation tryParse(String value) {
        return ResourceLocation.m_135820_(value);
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }
}
