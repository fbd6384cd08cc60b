package mod.azure.azurelib.common.render.item;

import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Stand-in for AzureLib's AzItemRendererConfig: the texture a stack is drawn with. */
public class AzItemRendererConfig {
    private final Function<ItemStack, ResourceLocation> texture;

    public AzItemRendererConfig(Function<ItemStack, ResourceLocation> texture) {
        this.texture = texture;
    }

    public ResourceLocation textureLocation(ItemStack stack) {
        return texture.apply(stack);
    }
}
