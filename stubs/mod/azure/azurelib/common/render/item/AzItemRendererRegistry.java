package mod.azure.azurelib.common.render.item;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;

/** Stand-in for AzureLib's AzItemRendererRegistry: the renderer registered per item. */
public final class AzItemRendererRegistry {
    private static final Map<Item, AzItemRenderer> RENDERERS = new IdentityHashMap<>();

    private AzItemRendererRegistry() {
    }

    public static void register(Item item, AzItemRenderer renderer) {
        RENDERERS.put(item, renderer);
    }

    public static AzItemRenderer getOrNull(Item item) {
        return RENDERERS.get(item);
    }
}
