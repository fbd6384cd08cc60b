/*
 * Checks that OutlineRenderer draws outline hulls around worn armour, elytra wings and TACZ guns.
 * Each test equips or registers an item through TestHost helpers on a fresh entity, runs one
 * render call inside TestHost.drawn, and checks the captured batches by count, render type, vertex
 * count and bounds. Vanilla armour and elytra are expected under geoOutlineRenderType(0), while
 * GeckoLib, AzureLib and TACZ hulls use armorOutlineRenderType with the model's texture.
 * Registries, GeckoLibCache and Config are static, so the tests that change Config restore it in
 * finally blocks.
 */
package com.evreno.mod.outline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evreno.mod.config.Config;
import com.evreno.mod.mixin.ElytraLayerAccessor;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.bedrock.BedrockCubeBox;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.resource.GunDisplayInstance;
import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.render.AzProvider;
import mod.azure.azurelib.common.render.armor.AzArmorRenderer;
import mod.azure.azurelib.common.render.armor.AzArmorRendererRegistry;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.model.ElytraModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Batch;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.ElytraLayer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

class WornOutlineTest {
    /**
     * The shared singleton; the assertSame checks on its render types rely on it returning the
     * same RenderType object for equal arguments.
     */
    private static final OutlineRenderer RENDERER = OutlineRenderer.INSTANCE;
    /**
     * Serves as the model id, the texture and the TACZ display key alike, so one cache entry or
     * registration matches each renderer's lookup.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("test", "textures/armor/geo.png");
    /** GeoOutline's armour rule for the default thickness 2. */
    private static final float ARMOUR_OFFSET = 2 * 0.5F * 0.04F * 0.468F;

    /**
     * A fresh entity per call keeps slots from carrying over between cases; the item goes in
     * enchanted, and the result holds every batch drawn during renderArmorOutline, empty when
     * nothing was outlined.
     */
    private static List<Batch> wear(Item item, EquipmentSlot slot, HumanoidModel<?> model) {
        LivingEntity entity = new LivingEntity();
        entity.setItemSlot(slot, TestHost.enchanted(item));
        return TestHost.drawn(() -> RENDERER.renderArmorOutline(new PoseStack(), entity, slot, model));
    }

    /**
     * The material is iron whatever the path says, so "golden_chestplate" differs from the others
     * only by its id.
     */
    private static Item armour(String path, ArmorItem.Type type) {
        return TestHost.register(path, new ArmorItem(ArmorMaterials.IRON, type, new Item.Properties()));
    }

    /**
     * Fails unless exactly one batch was drawn, that is, unless the whole hull went through a
     * single render type.
     */
    private static Batch only(List<Batch> batches) {
        assertEquals(1, batches.size());
        return batches.get(0);
    }

    /** Bones for the head and the body, each a 0.5-block box. */
    private static List<GeoBone> armourBones() {
        // Only the body bone should be drawn for the chest slot, giving one 24-vertex box; neither
        // bone is for the feet, which the AzureLib fallback case relies on.
        GeoBone head = new GeoBone("armorHead");
        head.getCubes().add(TestHost.geoBox(-0.25F, 0, -0.25F, 0.5F));
        GeoBone body = new GeoBone("armorBody");
        body.getCubes().add(TestHost.geoBox(-0.25F, 0, -0.25F, 0.5F));
        GeoBone root = new GeoBone("root");
        root.getChildBones().addAll(List.of(head, body));
        return List.of(root);
    }

    /** A state {@code type} was built with, read from the fields Minecraft keeps it in. */
    private static Object state(RenderType type, String shard) throws ReflectiveOperationException {
        // getDeclaredField sees only fields declared by the runtime class itself, so a RenderType
        // class without its own "state" field throws NoSuchFieldException; setAccessible opens the
        // private fields for reading.
        Field composite = type.getClass().getDeclaredField("state");
        composite.setAccessible(true);
        Object state = composite.get(type);
        Field field = state.getClass().getDeclaredField(shard);
        field.setAccessible(true);
        return field.get(state);
    }

    @Test
    void outlineTypesWriteNoDepthAndSampleATexture() throws ReflectiveOperationException {
        // The model drawn after its hull must pass the depth test; the shader's alpha test needs a bound texture.
        for (RenderType type : List.of(RENDERER.geoOutlineRenderType(0), RENDERER.armorOutlineRenderType(TEXTURE, 0))) {
            assertEquals("write_mask_state[writeColor=true, writeDepth=false]", state(type, "writeMaskState").toString());
            assertInstanceOf(RenderStateShard.TextureStateShard.class, state(type, "textureState"));
        }
    }

    @Test
    void vanillaArmourDrawsItsVisiblePartsPushedOut() {
        HumanoidModel<LivingEntity> model = TestHost.humanoid();
        // Hidden parts must get no hull, so the vertex count below covers only the parts still
        // visible.
        model.head.visible = false;
        model.hat.visible = false;
        Batch batch = only(wear(armour("iron_chestplate", ArmorItem.Type.CHESTPLATE), EquipmentSlot.CHEST, model));
        // Vanilla armour uses the plain geo outline type, not the texture-keyed armour type that
        // the GeckoLib and AzureLib cases expect.
        assertSame(RENDERER.geoOutlineRenderType(0), batch.renderType());
        // Five boxes of 24 vertices each, six quads of four: one box per part left visible.
        assertEquals(5 * 24, batch.vertices().size());
        // ARMOUR_OFFSET is 2 × 0.5 × 0.04 × 0.468 = 0.01872, so the lowest x must sit at −0.26872,
        // pushed out from −0.25.
        assertEquals(-0.25F - ARMOUR_OFFSET, TestHost.bounds(batch)[0], 1e-6F);
    }

    @Test
    void armourHookSkipsStacksTheLayerDoesNotDraw() {
        // The layer draws only an ArmorItem made for the slot; an elytra or a misplaced piece gets no hull.
        assertTrue(wear(TestHost.item("elytra"), EquipmentSlot.CHEST, TestHost.humanoid()).isEmpty());
        // Boots worn in the chest slot do not match it, so no batch is drawn.
        assertTrue(wear(armour("iron_boots", ArmorItem.Type.BOOTS), EquipmentSlot.CHEST, TestHost.humanoid()).isEmpty());
        // A chestplate in the chest slot is outlined even under a new registry id.
        assertEquals(1, wear(armour("golden_chestplate", ArmorItem.Type.CHESTPLATE), EquipmentSlot.CHEST, TestHost.humanoid()).size());
    }

    /**
     * Supplies a client extension whose humanoid armour model, for any entity, stack and slot, is
     * a GeckoLib armour renderer naming TEXTURE as both model and texture; the test caches the
     * baked model under that same key.
     */
    static class GeoArmourItem extends ArmorItem implements GeoAnimatable {
        GeoArmourItem() {
            super(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, new Item.Properties());
        }

        @Override
        public void initializeClient(Consumer<IClientItemExtensions> consumer) {
            // One renderer is built per initializeClient call and handed back for every request.
            GeoArmorRenderer<GeoArmourItem> renderer = new GeoArmorRenderer<>(new GeoModel<>() {
                @Override
                public ResourceLocation getModelResource(GeoArmourItem animatable) {
                    return TEXTURE;
                }

                @Override
                public ResourceLocation getTextureResource(GeoArmourItem animatable) {
                    return TEXTURE;
                }
            });
            consumer.accept(new IClientItemExtensions() {
                @Override
                public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
                                                              HumanoidModel<?> original) {
                    return renderer;
                }
            });
        }
    }

    @Test
    void geckoLibArmourDrawsOnlyTheBonesOfItsSlot() {
        // Keyed by TEXTURE because the GeoModel above names TEXTURE as its model resource.
        GeckoLibCache.getBakedModels().put(TEXTURE, new BakedGeoModel(armourBones()));
        Batch batch = only(wear(TestHost.register("geo_chestplate", new GeoArmourItem()), EquipmentSlot.CHEST, TestHost.humanoid()));
        assertSame(RENDERER.armorOutlineRenderType(TEXTURE, 0), batch.renderType());
        // A single box of 24 vertices: only the armorBody bone is outlined for the chest, not
        // armorHead.
        assertEquals(24, batch.vertices().size());
    }

    @Test
    void azureLibArmourFallsBackToTheArmourModelWhenItDrawsNothing() {
        // Every stack maps to TEXTURE, and the same renderer and bones serve both pieces.
        AzArmorRenderer renderer = new AzArmorRenderer(stack -> TEXTURE, new AzProvider(new AzBakedModel(armourBones())));
        Item chestplate = armour("azure_chestplate", ArmorItem.Type.CHESTPLATE);
        Item boots = armour("azure_boots", ArmorItem.Type.BOOTS);
        AzArmorRendererRegistry.register(chestplate, renderer);
        AzArmorRendererRegistry.register(boots, renderer);
        Batch batch = only(wear(chestplate, EquipmentSlot.CHEST, TestHost.humanoid()));
        assertSame(RENDERER.armorOutlineRenderType(TEXTURE, 0), batch.renderType());
        // As with GeckoLib, only the body bone is drawn for the chest.
        assertEquals(24, batch.vertices().size());
        // No bone is for the feet: the worn armour model is outlined instead.
        assertSame(RENDERER.geoOutlineRenderType(0), only(wear(boots, EquipmentSlot.FEET, TestHost.humanoid())).renderType());
    }

    /** The layer as it runs in the game, with the accessor mixin applied. */
    static class AccessibleElytraLayer extends ElytraLayer<LivingEntity, Object> implements ElytraLayerAccessor {
        /**
         * Kept so the accessor can hand back the same model given to the superclass.
         */
        private final ElytraModel<LivingEntity> wings;

        AccessibleElytraLayer(ElytraModel<LivingEntity> wings) {
            super(wings);
            this.wings = wings;
        }

        @Override
        public ElytraModel<?> evreno$getElytraModel() {
            return wings;
        }
    }

    @Test
    void enchantedElytraOutlinesItsWings() {
        // One wing part fills both names, so its 10 × 20 × 2 box is drawn twice: two boxes of 24
        // vertices give the 48 checked below.
        ModelPart wing = new ModelPart(List.of(new ModelPart.Cube(-5, 0, 0, 10, 20, 2)), Map.of());
        ElytraModel<LivingEntity> wings = new ElytraModel<>(new ModelPart(List.of(), Map.of("left_wing", wing, "right_wing", wing)));
        LivingEntity entity = new LivingEntity();
        entity.setItemSlot(EquipmentSlot.CHEST, TestHost.enchanted(TestHost.item("elytra")));
        Batch batch = only(TestHost.drawn(() -> RENDERER.renderElytraOutline(new AccessibleElytraLayer(wings), new PoseStack(), entity)));
        assertSame(RENDERER.geoOutlineRenderType(0), batch.renderType());
        assertEquals(48, batch.vertices().size());
    }

    @Test
    void taczGunsAreOutlinedByTheirGunModelOnly() {
        // The gun is registered under a tacz id and given a display with TEXTURE, matching the
        // armorOutlineRenderType(TEXTURE, 0) its hull is expected under.
        ItemStack gun = TestHost.enchanted(Registry.register(BuiltInRegistries.f_257033_,
                new ResourceLocation("tacz", "modern_kinetic_gun"), new Item(new Item.Properties())));
        TimelessAPI.registerGunDisplay(gun.getItem(), new GunDisplayInstance(TEXTURE));
        BedrockPart root = new BedrockPart();
        root.cubes.add(new BedrockCubeBox(0, 0, 0, 16, 16, 16));
        BedrockPart hidden = new BedrockPart();
        // The hidden child's 64-unit box must be skipped; drawn, it would add 24 vertices and
        // widen the bounds.
        hidden.visible = false;
        hidden.cubes.add(new BedrockCubeBox(0, 0, 0, 64, 64, 64));
        root.children.add(hidden);
        BedrockGunModel model = new BedrockGunModel(List.of(root));
        // Drawn as a plain item in first person the gun gets no hull, so the only hull comes from
        // the gun-model hook.
        assertTrue(TestHost.drawItem(gun, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, TestHost.model(List.of(), false)).isEmpty());

        // The scale is static config shared with other tests, hence the reset to 1.0 in finally.
        Config.TACZ_FIRST_PERSON_THICKNESS_SCALE.set(2.0);
        try {
            // Only the root's visible cube is drawn, 24 vertices; the factor is 1.06, and with the
            // cube spanning 0 to 1 its half-width 0.5 grows to 0.53 about the centre 0.5, so the
            // low x edge lands at 0.5 − 0.53 = −0.03.
            Batch batch = only(TestHost.drawn(() -> TaczGunOutline.onGunModelRenderTail(model, gun,
                    ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, null, new PoseStack())));
            assertSame(RENDERER.armorOutlineRenderType(TEXTURE, 0), batch.renderType());
            assertEquals(24, batch.vertices().size());
            // Scaled about the cube's centre by 1 + 2 × 2 × 0.5 × 0.03.
            assertEquals(-0.03F, TestHost.bounds(batch)[0], 1e-6F);
        } finally {
            Config.TACZ_FIRST_PERSON_THICKNESS_SCALE.set(1.0);
        }
        // With the TACZ compat off the hook must draw nothing; the flag goes back to true so later
        // tests keep the default.
        Config.ENABLE_TACZ_COMPAT.set(false);
        try {
            assertTrue(TestHost.drawn(() -> TaczGunOutline.onGunModelRenderTail(model, gun,
                    ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, null, new PoseStack())).isEmpty());
        } finally {
            Config.ENABLE_TACZ_COMPAT.set(true);
        }
    }
}
