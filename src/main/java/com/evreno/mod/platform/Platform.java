/*
 * Holds a single Support in a static field that install sets once, and routes each static helper
 * through require to it. Calling any helper before install throws IllegalStateException, and so
 * does a second install.
 */
package com.evreno.mod.platform;

import net.minecraft.resources.ResourceLocation;

/**
 * Centralized facade that exposes loader-specific capabilities consumed by the shared mod code.
 * A concrete implementation must be installed once, before any other call.
 */
public final class Platform {
    /**
     * Volatile so that a value written by install on one thread is visible to helpers called on
     * other threads.
     */
    private static volatile Support support;

    private Platform() {
    }

    public static void install(Support impl) {
        if (impl == null) {
            throw new IllegalStateException("Platform support must not be null");
        }
        if (support != null) {
            throw new IllegalStateException("Platform support already installed");
        }
        support = impl;
    }

    public static ResourceLocation id(String namespace, String path) {
        return require().id(namespace, path);
    }

    public static ResourceLocation vanilla(String path) {
        return require().vanilla(path);
    }

    public static ResourceLocation tryParse(String value) {
        return require().tryParse(value);
    }

    public static boolean isModLoaded(String modId) {
        return require().isModLoaded(modId);
    }

    private static Support require() {
        // Reads the field once into a local, so the null check and the returned value come from
        // the same read.
        Support impl = support;
        if (impl == null) {
            throw new IllegalStateException("Platform support not installed; call Platform.install in the mod constructor");
        }
        return impl;
    }

    public interface Support {
        ResourceLocation id(String namespace, String path);

        ResourceLocation vanilla(String path);

        ResourceLocation tryParse(String value);

        boolean isModLoaded(String modId);
    }
}
