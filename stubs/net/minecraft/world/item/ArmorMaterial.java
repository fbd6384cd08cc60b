package net.minecraft.world.item;

/** Stand-in for Minecraft's ArmorMaterial; nothing here reads a material's values. */
public interface ArmorMaterial {
}
