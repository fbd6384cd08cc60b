package com.evreno.mod.outline;

import com.evreno.mod.EvreNo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** The host's part for the tests: the mod is started once per test run, as Forge starts it once. */
final class TestHost {
    static final Path MOD_RESOURCES;
    static final List<PreparableReloadListener> LISTENERS = new ArrayList<>();
    private static final Map<String, Item> ITEMS = new HashMap<>();

    static {
        ModList.get().declare("minecraft", "forge", EvreNo.MODID, "sodium");
        try {
            MOD_RESOURCES = Path.of(EvreNo.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        new EvreNo();
        var modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.post(new RegisterClientReloadListenersEvent(LISTENERS));
        modBus.post(new RegisterShadersEvent(new MultiPackResourceManager(List.of(MOD_RESOURCES))));
    }

    private TestHost() {
    }

    static Item item(String path) {
        return ITEMS.computeIfAbsent(path, p -> register(p, new Item(new Item.Properties())));
    }

    static <T extends Item> T register(String path, T item) {
        return Registry.register(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", path), item);
    }

    static ItemStack enchanted(Item item) {
        ItemStack stack = new ItemStack(item);
        stack.enchant(new Enchantment(), 1);
        return stack;
    }

    /** Reloads every registered listener over a pack holding {@code files} (path under outlines/ → text). */
    static void reload(Map<String, String> files) {
        try {
            Path pack = Files.createTempDirectory("outline-pack");
            for (Map.Entry<String, String> file : files.entrySet()) {
                Path target = pack.resolve("assets/enchanted_outlines/outlines").resolve(file.getKey());
                Files.createDirectories(target.getParent());
                Files.writeString(target, file.getValue());
            }
            MultiPackResourceManager resources = new MultiPackResourceManager(List.of(MOD_RESOURCES, pack));
            for (PreparableReloadListener listener : LISTENERS) {
                listener.reload(CompletableFuture::completedFuture, resources, null, null, Runnable::run, Runnable::run).join();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
