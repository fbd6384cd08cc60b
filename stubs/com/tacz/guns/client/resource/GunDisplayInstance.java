package com.tacz.guns.client.resource;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for TACZ's GunDisplayInstance: the gun model's texture. */
public class GunDisplayInstance {
    private final ResourceLocation modelTexture;

    public GunDisplayInstance(ResourceLocation modelTexture) {
        this.modelTexture = modelTexture;
    }

    public ResourceLocation getModelTexture() {
        return modelTexture;
    }
}
