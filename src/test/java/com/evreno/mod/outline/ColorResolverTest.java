package com.evreno.mod.outline;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class ColorResolverTest {
    private static final Item SWORD = TestHost.item("diamond_sword");
    private static final Item CYCLING = TestHost.item("netherite_sword");
    private static final Item UNDEFINED = TestHost.item("stick");

    @Test
    void definitionThenDefaultAndNoneForPlainStacks() {
        TestHost.reload(Map.of(
                "minecraft/diamond_sword.json", "{\"color\": \"#123456\"}",
                "minecraft/netherite_sword.json",
                "{\"mode\": \"cycle\", \"colors\": [\"#FF0000\", \"#0000FF\"], \"period_ms\": 1000, \"thickness\": 4}"));
        assertEquals(-1, ColorResolver.resolve(new ItemStack(SWORD)));
        assertEquals(-1, ColorResolver.resolve(ItemStack.EMPTY));
        assertEquals(0xFF123456, ColorResolver.resolve(TestHost.enchanted(SWORD), 0));
        assertEquals(0xFFFF0000, ColorResolver.resolve(TestHost.enchanted(CYCLING), 0));
        assertEquals(0xFF0000FF, ColorResolver.resolve(TestHost.enchanted(CYCLING), 500));
        assertEquals(4.0F, ColorResolver.thickness(TestHost.enchanted(CYCLING)));
        assertEquals(0xFF8040CC, ColorResolver.resolve(TestHost.enchanted(UNDEFINED), 0));
        assertEquals(2.0F, ColorResolver.thickness(TestHost.enchanted(UNDEFINED)));
    }
}
