/*
 * Checks that OutlineColorEvent is posted on the Forge event bus once per reload, after the new
 * definition table is in place. It does this by resolving an enchanted sword's colour inside a
 * listener. The listener is removed in a finally block so it cannot fire during other tests.
 */
package com.evreno.mod.outline;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.Test;

class OutlineColorEventTest {
    private static final Item SWORD = TestHost.item("diamond_sword");

    @Test
    void postedOnceAfterEachReloadWithTheNewTable() {
        List<Integer> seen = new ArrayList<>();
        // Resolving inside the listener reads whatever table exists at the moment of posting.
        Consumer<OutlineColorEvent> listener = event -> seen.add(ColorResolver.resolve(TestHost.enchanted(SWORD), 0));
        MinecraftForge.EVENT_BUS.addListener(OutlineColorEvent.class, listener);
        try {
            TestHost.reload(Map.of("minecraft/diamond_sword.json", "{\"color\": \"#00FF00\"}"));
            TestHost.reload(Map.of());
        } finally {
            MinecraftForge.EVENT_BUS.unregister(listener);
        }
        // Two entries show one post per reload; green then the fallback 0xFF8040CC show each post
        // saw the table of its own reload.
        assertEquals(List.of(0xFF00FF00, 0xFF8040CC), seen);
    }
}
