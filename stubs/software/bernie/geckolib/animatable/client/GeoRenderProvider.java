package software.bernie.geckolib.animatable.client;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;

/** Stand-in for GeckoLib's GeoRenderProvider: the renderers a geo item provides, by item. */
public interface GeoRenderProvider {
    Map<Item, GeoRenderProvider> PROVIDERS = new IdentityHashMap<>();

    static void register(Item item, GeoRenderProvider provider) {
        PROVIDERS.put(item, provider);
    }

    static GeoRenderProvider of(Item item) {
        return PROVIDERS.get(item);
    }

    BlockEntityWithoutLevelRenderer getGeoItemRenderer();
}
