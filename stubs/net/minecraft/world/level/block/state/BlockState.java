package net.minecraft.world.level.block.state;

/** Stand-in for Minecraft's BlockState; item models are asked with none. */
public class BlockState {
}
