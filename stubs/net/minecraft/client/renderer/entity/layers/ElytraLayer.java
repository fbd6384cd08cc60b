package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.ElytraModel;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Minecraft's ElytraLayer: holds the wing model in a private field. */
public class ElytraLayer<T extends LivingEntity, M> {
    private final ElytraModel<T> elytraModel;

    public ElytraLayer(ElytraModel<T> elytraModel) {
        this.elytraModel = elytraModel;
    }
}
