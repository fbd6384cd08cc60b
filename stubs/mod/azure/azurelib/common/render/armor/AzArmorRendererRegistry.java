package mod.azure.azurelib.common.render.armor;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Stand-in for AzureLib's AzArmorRendererRegistry: the armour renderer registered per item. */
public final class AzArmorRendererRegistry {
    private static final Map<Item, AzArmorRenderer> RENDERERS = new IdentityHashMap<>();

    private AzArmorRendererRegistry() {
    }

    public static void register(Item item, AzArmorRenderer renderer) {
        RENDERERS.put(item, renderer);
    }

    public static AzArmorRenderer getOrNull(ItemStack stack) {
        return RENDERERS.get(stack.getItem());
    }
}
