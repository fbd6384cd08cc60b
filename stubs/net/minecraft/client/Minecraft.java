package net.minecraft.client;

import net.minecraft.client.renderer.ItemModelShaper;
import net.minecraft.client.renderer.ItemRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's client: its render buffers, item renderer and current level. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer(new ItemModelShaper());
    public Level level;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }
}
