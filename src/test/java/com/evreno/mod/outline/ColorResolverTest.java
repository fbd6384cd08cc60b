/*
 * Checks how ColorResolver picks an outline colour and thickness for a stack. An unenchanted stack
 * and the empty stack both get 0. An enchanted stack takes its item's loaded definition, static or
 * cycling. An item without a file falls back to a default colour and thickness. Each test first
 * reloads the outline table through TestHost, so results do not depend on earlier tests, and the
 * second test confirms a definition's colour reaches the emitted vertices unchanged.
 */
package com.evreno.mod.outline;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Batch;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class ColorResolverTest {
    private static final Item SWORD = TestHost.item("diamond_sword");
    private static final Item CYCLING = TestHost.item("netherite_sword");
    /**
     * No outline file names stick in either test, so this item always exercises the fallback path.
     */
    private static final Item UNDEFINED = TestHost.item("stick");

    @Test
    void definitionThenDefaultAndNoneForPlainStacks() {
        TestHost.reload(Map.of(
                "minecraft/diamond_sword.json", "{\"color\": \"#123456\"}",
                "minecraft/netherite_sword.json",
                "{\"mode\": \"cycle\", \"colors\": [\"#FF0000\", \"#0000FF\"], \"period_ms\": 1000, \"thickness\": 4}"));
        // A definition alone draws nothing: the sword has one, yet unenchanted it resolves to 0,
        // the same as the empty stack.
        assertEquals(0, ColorResolver.resolve(new ItemStack(SWORD)));
        assertEquals(0, ColorResolver.resolve(ItemStack.EMPTY));
        assertEquals(0xFF123456, ColorResolver.resolve(TestHost.enchanted(SWORD), 0));
        // The cycle blends from red towards blue over the first half of the 1000 ms period, so 0
        // ms gives pure red and 500 ms gives pure blue.
        assertEquals(0xFFFF0000, ColorResolver.resolve(TestHost.enchanted(CYCLING), 0));
        assertEquals(0xFF0000FF, ColorResolver.resolve(TestHost.enchanted(CYCLING), 500));
        assertEquals(4.0F, ColorResolver.thickness(TestHost.enchanted(CYCLING)));
        // With no file the stick takes the fallback colour 0xFF8040CC and, below, the fallback
        // thickness 2.
        assertEquals(0xFF8040CC, ColorResolver.resolve(TestHost.enchanted(UNDEFINED), 0));
        assertEquals(2.0F, ColorResolver.thickness(TestHost.enchanted(UNDEFINED)));
    }

    @Test
    void whiteDefinitionDrawsAWhiteOutline() {
        TestHost.reload(Map.of("minecraft/diamond_sword.json", "{\"color\": \"#FFFFFF\"}"));
        TextureAtlasSprite sprite = new TextureAtlasSprite(new ResourceLocation("minecraft", "item/diamond_sword"));
        List<Batch> drawn = TestHost.drawItem(TestHost.enchanted(SWORD), ItemDisplayContext.GUI,
                TestHost.model(List.of(TestHost.quad(sprite, 1, 0.5F)), false));
        // The single GUI batch carries the white colour in its first vertex as 0xFFFFFFFF, so a
        // white definition is not swapped for the fallback.
        assertEquals(1, drawn.size());
        assertEquals(0xFFFFFFFF, drawn.get(0).vertices().get(0).argb());
    }
}
