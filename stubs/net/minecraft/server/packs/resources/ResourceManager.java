package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's ResourceManager: lists resources under a folder of every namespace. */
public interface ResourceManager extends ResourceProvider {
    Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter);
}
