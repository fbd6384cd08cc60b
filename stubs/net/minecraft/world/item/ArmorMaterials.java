package net.minecraft.world.item;

/** Stand-in for Minecraft's ArmorMaterials: the vanilla materials the example and tests wear. */
public enum ArmorMaterials implements ArmorMaterial {
    IRON, DIAMOND
}
