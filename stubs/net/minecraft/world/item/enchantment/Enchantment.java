package net.minecraft.world.item.enchantment;

/** Stand-in for Minecraft's Enchantment; a stack that holds one shows the glint. */
public class Enchantment {
}
