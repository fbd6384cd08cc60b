package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's ResourceProvider: looks one resource up by id. */
public interface ResourceProvider {
    Optional<Resource> getResource(ResourceLocation id);
}
