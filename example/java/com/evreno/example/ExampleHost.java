package com.evreno.example;

import com.evreno.mod.EvreNo;
import com.evreno.mod.outline.ColorResolver;
import com.evreno.mod.outline.OutlineColorEvent;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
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
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Plays the game's part on the stand-in host: registers items, starts the mod as Forge would,
 * reloads the example resource pack and prints the outline each item gets.
 */
public final class ExampleHost {
    public static void main(String[] args) throws Exception {
        ModList.get().declare("minecraft", "forge", EvreNo.MODID);
        Map<String, Item> items = new LinkedHashMap<>();
        for (String name : new String[] {"diamond_sword", "netherite_sword", "golden_sword", "bow"}) {
            items.put(name, Registry.register(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", name),
                    new Item(new Item.Properties())));
        }

        new EvreNo();
        MinecraftForge.EVENT_BUS.addListener(OutlineColorEvent.class,
                event -> System.out.println("OutlineColorEvent: outline colours changed"));

        // The mod's own resources come first, the example pack over them, as the game stacks packs.
        Path modResources = Path.of(EvreNo.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        MultiPackResourceManager resources = new MultiPackResourceManager(List.of(modResources, Path.of("example/pack")));
        List<PreparableReloadListener> listeners = new ArrayList<>();
        var modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.post(new RegisterClientReloadListenersEvent(listeners));
        modBus.post(new RegisterShadersEvent(resources));
        for (PreparableReloadListener listener : listeners) {
            listener.reload(CompletableFuture::completedFuture, resources, null, null, Runnable::run, Runnable::run).join();
        }

        Enchantment sharpness = new Enchantment();
        for (Map.Entry<String, Item> entry : items.entrySet()) {
            ItemStack enchanted = new ItemStack(entry.getValue());
            enchanted.enchant(sharpness, 1);
            System.out.printf("%-16s enchanted: #%08X at 0 ms, #%08X at 500 ms, thickness %.1f; plain: %d%n",
                    entry.getKey(), ColorResolver.resolve(enchanted, 0), ColorResolver.resolve(enchanted, 500),
                    ColorResolver.thickness(enchanted), ColorResolver.resolve(new ItemStack(entry.getValue()), 0));
        }
    }
}
