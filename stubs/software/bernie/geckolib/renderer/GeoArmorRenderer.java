package software.bernie.geckolib.renderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/**
 * Stand-in for GeckoLib's GeoArmorRenderer: an armour model whose geo bones follow the wearer's
 * humanoid parts, only the bones of the slot being drawn left visible.
 */
public class GeoArmorRenderer<T extends GeoAnimatable> extends HumanoidModel<LivingEntity> {
    private static final String[] BONE_NAMES = {"armorHead", "armorBody", "armorRightArm", "armorLeftArm",
        "armorRightLeg", "armorLeftLeg", "armorRightBoot", "armorLeftBoot"};
    private static final EquipmentSlot[] BONE_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.CHEST,
        EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.FEET};

    private final GeoModel<T> model;
    private final GeoBone[] bones = new GeoBone[BONE_NAMES.length];

    public GeoArmorRenderer(GeoModel<T> model) {
        // The base humanoid parts are empty and sit at zero in this stub, unlike GeckoLib, which
        // bakes the player's inner armour layer.
        super(new ModelPart(List.of(), emptyParts()));
        this.model = model;
    }

    private static Map<String, ModelPart> emptyParts() {
        Map<String, ModelPart> parts = new HashMap<>();
        for (String name : new String[] {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"}) {
            parts.put(name, new ModelPart(List.of(), Map.of()));
        }
        return parts;
    }

    public GeoModel<T> getGeoModel() {
        return model;
    }

    /** Finds the armour bones by name anywhere in the model. */
    public void grabRelevantBones(BakedGeoModel bakedModel) {
        grabBones(bakedModel.topLevelBones());
    }

    public void grabBones(List<GeoBone> topLevelBones) {
        for (int i = 0; i < BONE_NAMES.length; i++) {
            bones[i] = find(topLevelBones, BONE_NAMES[i]);
        }
    }

    private static GeoBone find(List<GeoBone> bones, String name) {
        for (GeoBone bone : bones) {
            GeoBone found = bone.getName().equals(name) ? bone : find(bone.getChildBones(), name);
            if (found != null) return found;
        }
        return null;
    }

    /** Poses each armour bone as the wearer's matching part: geo y runs up, the model's down. */
    public void applyBaseTransformations(HumanoidModel<?> baseModel) {
        ModelPart[] parts = {baseModel.head, baseModel.body, baseModel.rightArm, baseModel.leftArm,
            baseModel.rightLeg, baseModel.leftLeg, baseModel.rightLeg, baseModel.leftLeg};
        for (int i = 0; i < bones.length; i++) {
            if (bones[i] != null) {
                bones[i].updatePosition(parts[i].x, -parts[i].y, parts[i].z);
                bones[i].updateRotation(-parts[i].xRot, -parts[i].yRot, parts[i].zRot);
            }
        }
    }

    public void applyBoneVisibilityBySlot(EquipmentSlot slot) {
        for (int i = 0; i < bones.length; i++) {
            if (bones[i] != null) bones[i].setHidden(BONE_SLOTS[i] != slot);
        }
    }
}
