/*
 * Checks that the OutlineResources reload listener builds its table from
 * outlines/<namespace>/<item>.json files written by TestHost.reload, and that each reload replaces
 * the table rather than merging into it. Files with the wrong layout, unknown items or bad content
 * are dropped one by one without losing the valid entries beside them.
 */
package com.evreno.mod.outline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class OutlineResourcesTest {
    private static final String RED = "{\"color\": \"#FF0000\"}";

    static {
        for (String name : new String[] {"diamond_sword", "golden_sword", "iron_sword", "stone_sword"}) {
            TestHost.item(name);
        }
    }

    private static OutlineDef def(String path) {
        return OutlineResources.def(new ResourceLocation("minecraft", path));
    }

    @Test
    void reloadReplacesTheDefinitionTable() {
        TestHost.reload(Map.of("minecraft/diamond_sword.json", RED));
        assertEquals(0xFFFF0000, def("diamond_sword").color());
        TestHost.reload(Map.of());
        assertNull(def("diamond_sword"));
    }

    @Test
    void filesOutsideOutlinesNamespaceItemAreSkipped() {
        // None of these match: one has no namespace folder, one is nested a level too deep, and
        // one lacks the .json extension.
        TestHost.reload(Map.of(
                "diamond_sword.json", RED,
                "minecraft/extra/diamond_sword.json", RED,
                "minecraft/diamond_sword.txt", RED));
        assertNull(def("diamond_sword"));
    }

    @Test
    void unknownItemsAndBadFilesAreSkippedAlone() {
        // Each bad file fails for its own reason: an unregistered item, truncated JSON, a non-hex
        // colour, and static mode with no colour.
        TestHost.reload(Map.of(
                "minecraft/diamond_sword.json", RED,
                "minecraft/unregistered_sword.json", RED,
                "minecraft/golden_sword.json", "{ \"color\": ",
                "minecraft/iron_sword.json", "{\"color\": \"#GG0000\"}",
                "minecraft/stone_sword.json", "{\"mode\": \"static\"}"));
        // The valid diamond_sword entry survives all four failures beside it.
        assertEquals(0xFFFF0000, def("diamond_sword").color());
        assertNull(def("unregistered_sword"));
        assertNull(def("golden_sword"));
        assertNull(def("iron_sword"));
        assertNull(def("stone_sword"));
    }
}
