package net.minecraftforge.client.extensions.common;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Forge's IClientItemExtensions: what an item declares in initializeClient. */
public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    static IClientItemExtensions of(ItemStack stack) {
        IClientItemExtensions[] declared = {DEFAULT};
        if (!stack.isEmpty()) {
            stack.getItem().initializeClient(extensions -> declared[0] = extensions);
        }
        return declared[0];
    }

    /** The item's own renderer; none unless the item declares one. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        // Gives null in this stub, unlike Forge, whose default hands back the game's shared
        // block-entity item renderer.
        return null;
    }

    default HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
                                                   HumanoidModel<?> original) {
        return original;
    }
}
