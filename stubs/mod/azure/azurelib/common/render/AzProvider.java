package mod.azure.azurelib.common.render;

import mod.azure.azurelib.common.model.AzBakedModel;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Stand-in for AzureLib's AzProvider: hands out the baked model a renderer draws. */
public class AzProvider {
    private final AzBakedModel model;

    public AzProvider(AzBakedModel model) {
        this.model = model;
    }

    public AzBakedModel provideBakedModel(LivingEntity entity, ItemStack stack) {
        return model;
    }
}
