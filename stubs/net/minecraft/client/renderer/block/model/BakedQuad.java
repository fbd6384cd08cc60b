package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/**
 * Stand-in for Minecraft's BakedQuad: four vertices in the block format, eight ints each
 * (x, y, z as float bits, colour, u, v as float bits, light, packed normal).
 */
public class BakedQuad {
    private final int[] vertices;
    private final TextureAtlasSprite sprite;

    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) {
        this.vertices = vertices;
        this.sprite = sprite;
    }

    public int[] getVertices() {
        return vertices;
    }

    public TextureAtlasSprite getSprite() {
        return sprite;
    }
}
