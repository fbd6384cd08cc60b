package net.caffeinemc.mods.sodium.api.texture;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** Stand-in for Sodium's SpriteUtil: keeps the sprites marked active for this frame's animation. */
public final class SpriteUtil {
    public static final SpriteUtil INSTANCE = new SpriteUtil();
    private final Set<TextureAtlasSprite> active = Collections.newSetFromMap(new IdentityHashMap<>());

    private SpriteUtil() {
    }

    public void markSpriteActive(TextureAtlasSprite sprite) {
        active.add(sprite);
    }

    public boolean isActive(TextureAtlasSprite sprite) {
        return active.contains(sprite);
    }
}
