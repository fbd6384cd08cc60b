package mod.azure.azurelib.common.render.armor;

import java.util.function.Function;

import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.render.AzProvider;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * Stand-in for AzureLib's AzArmorRenderer and its pipeline: the config names the texture, the
 * pipeline context's bone context poses and hides the armour bones as GeckoLib's armour renderer
 * does (the GeckoLib stand-in's, reused).
 */
public class AzArmorRenderer {
    private final AzProvider provider;
    private final Pipeline pipeline;

    public AzArmorRenderer(Function<ItemStack, ResourceLocation> texture, AzProvider provider) {
        this.provider = provider;
        this.pipeline = new Pipeline(new Config(texture), new Context(new BoneContext()));
    }

    public AzProvider provider() {
        return provider;
    }

    public Pipeline rendererPipeline() {
        return pipeline;
    }

    public record Pipeline(Config config, Context context) {
    }

    public record Context(BoneContext boneContext) {
    }

    public record Config(Function<ItemStack, ResourceLocation> texture) {
        public ResourceLocation textureLocation(LivingEntity entity, ItemStack stack) {
            return texture.apply(stack);
        }

        /** AzureLib looks bones up through a provider; the stand-in finds them by name. */
        public Object boneProvider() {
            return null;
        }
    }

    public static final class BoneContext {
        private final GeoArmorRenderer<?> bones = new GeoArmorRenderer<>(null);

        public void grabRelevantBones(AzBakedModel model, Object boneProvider) {
            bones.grabBones(model.getTopLevelBones());
        }

        public void applyBaseTransformations(HumanoidModel<?> baseModel) {
            bones.applyBaseTransformations(baseModel);
        }

        public void applyBoneVisibilityBySlot(EquipmentSlot slot) {
            bones.applyBoneVisibilityBySlot(slot);
        }
    }
}
