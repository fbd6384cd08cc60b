/*
 * Lookups go by the stack's item; an unregistered item gives an empty Optional.
 */
package com.tacz.guns.api;

import com.tacz.guns.client.resource.GunDisplayInstance;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Stand-in for TACZ's TimelessAPI: the gun display the host registers per gun item. */
public final class TimelessAPI {
    private static final Map<Item, GunDisplayInstance> DISPLAYS = new IdentityHashMap<>();

    private TimelessAPI() {
    }

    public static void registerGunDisplay(Item gun, GunDisplayInstance display) {
        DISPLAYS.put(gun, display);
    }

    public static Optional<GunDisplayInstance> getGunDisplay(ItemStack stack) {
        return Optional.ofNullable(DISPLAYS.get(stack.getItem()));
    }
}
