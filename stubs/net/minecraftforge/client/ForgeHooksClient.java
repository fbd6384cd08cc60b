package net.minecraftforge.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** Stand-in for Forge's ForgeHooksClient: the armour model an item declares for a slot. */
public final class ForgeHooksClient {
    private ForgeHooksClient() {
    }

    public static Model getArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> baseModel) {
        // Unlike Forge, a replacement model returned here gets no properties copied from the base
        // model.
        return IClientItemExtensions.of(stack).getHumanoidArmorModel(entity, stack, slot, baseModel);
    }
}
