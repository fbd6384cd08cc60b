package net.minecraft.client.renderer.texture;

/** Stand-in for Minecraft's OverlayTexture: the packed "no overlay" coordinates. */
public final class OverlayTexture {
    public static final int f_118083_ = 10 << 16;

    private OverlayTexture() {
    }
}
