package net.minecraft.client.renderer.entity.layers;

/** Stand-in for Minecraft's HumanoidArmorLayer; its renderArmorPiece is where the armour mixin hooks. */
public class HumanoidArmorLayer {
}
