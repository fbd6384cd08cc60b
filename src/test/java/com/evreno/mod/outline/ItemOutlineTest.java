/*
 * Drives OutlineRenderer.renderItemOutline through TestHost for enchanted items drawn in several
 * ways, then checks the one batch each draw flushes: its render type, its vertex count and the
 * bounds of the shifted or pushed-out geometry. The cases cover a plain baked model, GeckoLib and
 * AzureLib geo models, and custom renderers whose static model and texture are read. They also
 * cover geometry captured from a custom renderer under two capture versions switched in Config,
 * the guards on that capture, and the platform library's replacement and dynamic renderers. Last
 * come Sodium sprite marking, its cache reset on reload, and recording animated texture frames.
 * Config flags changed here are set back in finally blocks so later tests see the defaults.
 */
package com.evreno.mod.outline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.leolezury.eternalstarlight.common.client.renderer.ESItemStackRenderer;
import com.blackgear.platform.client.v2.render.DynamicItemRenderer;
import com.blackgear.platform.client.v2.render.ItemRendererRegistry;
import com.blackgear.platform.core.util.event.ResultHolder;
import com.evreno.mod.config.Config;
import com.evreno.mod.mixin.SpriteContentsAnimatedTextureMixin;
import com.github.L_Ender.cataclysm.client.render.CMItemstackRenderer;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import mod.azure.azurelib.common.model.AzBakedModel;
import mod.azure.azurelib.common.render.AzProvider;
import mod.azure.azurelib.common.render.item.AzItemRenderer;
import mod.azure.azurelib.common.render.item.AzItemRendererConfig;
import mod.azure.azurelib.common.render.item.AzItemRendererRegistry;
import net.caffeinemc.mods.sodium.api.texture.SpriteUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.ItemModelShaper;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Batch;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

class ItemOutlineTest {
    /**
     * Render types are compared with assertSame, so the renderer must return the same cached
     * instance for the same texture and index on every call.
     */
    private static final OutlineRenderer RENDERER = OutlineRenderer.INSTANCE;
    private static final ResourceLocation TEXTURE = new ResourceLocation("test", "textures/item/box.png");
    /**
     * CUSTOM has no quads and asks for a custom renderer, so any outline drawn with it has to come
     * from the item's renderer or a registry, never from the model.
     */
    private static final BakedModel CUSTOM = TestHost.model(List.of(), true);

    /** A custom renderer drawing a box of {@code size} at {@code at} into the game's global buffers, or as {@code mode}. */
    private static BlockEntityWithoutLevelRenderer boxRenderer(float at, float size, VertexFormat.Mode mode) {
        // The render type binds TEXTURE, which the captured outline is expected to ignore in
        // favour of the geo render type.
        RenderType type = RenderType.create("entity_cutout", DefaultVertexFormat.NEW_ENTITY, mode, 256, true, false,
                RenderType.CompositeState.builder().setTextureState(new RenderStateShard.TextureStateShard(TEXTURE, false, false))
                        .createCompositeState(true));
        return new BlockEntityWithoutLevelRenderer() {
            @Override
            public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers,
                                  int light, int overlay) {
                // Sizes and positions are given in blocks and multiplied by 16 for the pixel-based
                // cube. For example, at 20 puts the box 320 px, or 20 blocks, from the origin. The
                // draw goes into the game's own buffer source rather than the buffers passed in.
                new ModelPart(List.of(new ModelPart.Cube(at * 16, at * 16, at * 16, size * 16, size * 16, size * 16)), Map.of())
                        .render(pose, Minecraft.getInstance().m_91269_().bufferSource().m_6299_(type), light, overlay, 1, 1, 1, 1);
            }
        };
    }

    /**
     * Fails unless exactly one batch was flushed, which also catches an outline drawn twice or not
     * at all.
     */
    private static Batch only(List<Batch> batches) {
        assertEquals(1, batches.size());
        return batches.get(0);
    }

    @Test
    void vanillaItemDrawsCopiesShiftedAroundItsOwnPlane() {
        ItemStack stack = TestHost.enchanted(TestHost.item("iron_axe"));
        TextureAtlasSprite sprite = new TextureAtlasSprite(new ResourceLocation("minecraft", "item/iron_axe"));
        Batch batch = only(TestHost.drawItem(stack, ItemDisplayContext.GUI, TestHost.model(List.of(TestHost.quad(sprite, 1, 0.5F)), false)));
        assertSame(RENDERER.armorOutlineRenderType(TextureAtlas.LOCATION_BLOCKS, 0), batch.renderType());
        // One 4-vertex quad drawn as 8 shifted copies gives 32 vertices.
        assertEquals(4 * 8, batch.vertices().size());
        assertEquals(0xFF8040CC, batch.vertices().get(0).argb());
        // GUI shift: half the default thickness 2 in sixteenths, in x and y, none out of the plane.
        float[] b = TestHost.bounds(batch);
        // The size-1 quad from 0 to 1 grows by 0.0625 on each side: thickness 2 px halved is 1 px,
        // and 1/16 = 0.0625.
        assertEquals(-0.0625F, b[0], 1e-6F);
        assertEquals(1.0625F, b[4], 1e-6F);
        // Both the z minimum and maximum stay at the quad's plane 0.5, so no copy moves along z.
        assertEquals(0.5F, b[2], 1e-6F);
        assertEquals(0.5F, b[5], 1e-6F);
    }

    /**
     * Only the GeoAnimatable marker is needed here; the anonymous subclass in the test supplies
     * the GeoItemRenderer and its model.
     */
    static class GeoItem extends Item implements GeoAnimatable {
        GeoItem() {
            super(new Item.Properties());
        }
    }

    @Test
    void geckoLibItemDrawsItsBonesPushedOut() {
        ResourceLocation modelId = new ResourceLocation("test", "geo/wand.geo.json");
        GeoBone bone = new GeoBone("blade");
        bone.getCubes().add(TestHost.geoBox(-0.5F, 0, -0.5F, 1));
        // Putting the baked bone into GeckoLibCache under modelId lets the renderer's
        // getModelResource lookup find it without any file.
        GeckoLibCache.getBakedModels().put(modelId, new BakedGeoModel(List.of(bone)));
        GeoItem item = TestHost.register("geo_wand", new GeoItem() {
            @Override
            public void initializeClient(Consumer<IClientItemExtensions> consumer) {
                consumer.accept(new IClientItemExtensions() {
                    @Override
                    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                        return new GeoItemRenderer<GeoItem>(new GeoModel<>() {
                            @Override
                            public ResourceLocation getModelResource(GeoItem animatable) {
                                return modelId;
                            }

                            @Override
                            public ResourceLocation getTextureResource(GeoItem animatable) {
                                return TEXTURE;
                            }
                        });
                    }
                });
            }
        });
        Batch batch = only(TestHost.drawItem(TestHost.enchanted(item), ItemDisplayContext.FIXED, CUSTOM));
        assertSame(RENDERER.armorOutlineRenderType(TEXTURE, 0), batch.renderType());
        // Six faces of four vertices each give 24, and the render type uses the geo model's
        // TEXTURE rather than the block atlas.
        assertEquals(24, batch.vertices().size());
        // Centred by +0.5, each corner pushed 0.03 along its diagonal normal.
        assertEquals(-0.03F / (float) Math.sqrt(3), TestHost.bounds(batch)[0], 1e-5F);
    }

    @Test
    void azureLibItemDrawsItsProvidedModel() {
        GeoBone bone = new GeoBone("root");
        bone.getCubes().add(TestHost.geoBox(0, 0, 0, 0.5F));
        Item item = TestHost.item("azure_blade");
        // The renderer is registered only in AzItemRendererRegistry, not on the item, and its
        // config maps every stack to TEXTURE, which the render type must then carry.
        AzItemRendererRegistry.register(item, new AzItemRenderer(new AzItemRendererConfig(stack -> TEXTURE),
                new AzProvider(new AzBakedModel(List.of(bone)))));
        Batch batch = only(TestHost.drawItem(TestHost.enchanted(item), ItemDisplayContext.GROUND, CUSTOM));
        assertSame(RENDERER.armorOutlineRenderType(TEXTURE, 0), batch.renderType());
        // One 0.5-block box again yields 6 × 4 = 24 vertices.
        assertEquals(24, batch.vertices().size());
    }

    @Test
    void modelHolderItemsDrawTheirStaticModelWithItsTexture() {
        // Eternal Starlight fills its field on a first render; its texture is a static of the model class.
        Item spear = TestHost.declaring("example_spear", new ESItemStackRenderer());
        Batch batch = only(TestHost.drawItem(TestHost.enchanted(spear), ItemDisplayContext.FIXED, CUSTOM));
        assertSame(RENDERER.armorOutlineRenderType(ESItemStackRenderer.SpearModel.TEXTURE, 0), batch.renderType());
        // 48 vertices are 12 quads from the static spear model. After the pose flip, the head's
        // top sits at 30/16 = 1.875 blocks, plus the 0.03 push.
        assertEquals(48, batch.vertices().size());
        // scale(1, -1, -1): the spear head at y -30..-24 px ends on top.
        assertEquals(30 / 16F + 0.03F, TestHost.bounds(batch)[4], 1e-5F);
        // Cataclysm's weapons name their fields in the spec table.
        Item coral = TestHost.declaring("coral_spear", new CMItemstackRenderer());
        batch = only(TestHost.drawItem(TestHost.enchanted(coral), ItemDisplayContext.FIXED, CUSTOM));
        // The coral spear's render type uses the texture held in CMItemstackRenderer's static
        // field, not the model's own class.
        assertSame(RENDERER.armorOutlineRenderType(CMItemstackRenderer.CORAL_SPEAR_TEXTURE, 0), batch.renderType());
    }

    @Test
    void capturedItemIsOutlinedByV2ThenV1WhenV2IsOff() {
        // A GeckoLib item may hand its renderer out through its render provider alone.
        Item item = TestHost.item("captured_box");
        BlockEntityWithoutLevelRenderer renderer = boxRenderer(0, 1, VertexFormat.Mode.QUADS);
        GeoRenderProvider.register(item, () -> renderer);
        ItemStack stack = TestHost.enchanted(item);
        // With capture v2 at its default (on), the box drawn into the global buffers is captured
        // and outlined with the geo render type.
        Batch v2 = only(TestHost.drawItem(stack, ItemDisplayContext.FIXED, CUSTOM));
        assertSame(RENDERER.geoOutlineRenderType(0), v2.renderType());
        assertEquals(24, v2.vertices().size());
        // The captured box is pushed out by 0.0301 along each corner's diagonal, so every axis
        // moves by that over √3.
        assertEquals(-0.0301F / (float) Math.sqrt(3), TestHost.bounds(v2)[0], 1e-5F);
        // Turning v2 off makes the same stack take the v1 capture path; the finally block below
        // restores the flag.
        Config.BEWLR_CAPTURE_V2.set(false);
        try {
            // V1 scales the offset by half the largest span.
            Batch v1 = only(TestHost.drawItem(stack, ItemDisplayContext.FIXED, CUSTOM));
            assertEquals(-0.0151F / (float) Math.sqrt(3), TestHost.bounds(v1)[0], 1e-5F);
            // The GUI pose mirrors y, reversing every posed winding: the hull still encloses the 16-unit box.
            PoseStack gui = new PoseStack();
            // The arguments 16, -16, 16 make the unit box span 16 units with y negated, so it
            // covers y from -16 to 0.
            gui.m_85841_(16, -16, 16);
            float[] b = TestHost.bounds(only(TestHost.drawn(() -> RENDERER.renderItemOutline(stack, ItemDisplayContext.GUI, gui, CUSTOM))));
            // Every bound must lie outside the posed box: x and z beyond 0 and 16, y beyond -16
            // and 0. This shows the outline still wraps the box after the winding reversal.
            assertTrue(b[0] < 0 && b[1] < -16 && b[2] < 0 && b[3] > 16 && b[4] > 0 && b[5] > 16);
        } finally {
            Config.BEWLR_CAPTURE_V2.set(true);
        }
        // Captured geometry must not be left in the game's buffer source, so the box is not drawn
        // a second time by the normal pass.
        assertTrue(Minecraft.getInstance().m_91269_().bufferSource().drawn.isEmpty());
    }

    @Test
    void captureGuardsRejectHugeFarAndNonQuadGeometry() {
        // Each renderer trips one guard: a box 70 blocks wide, a 1-block box 20 blocks from the
        // origin, and a box drawn in LINES mode instead of QUADS.
        for (BlockEntityWithoutLevelRenderer renderer : List.of(boxRenderer(0, 70, VertexFormat.Mode.QUADS),
                boxRenderer(20, 1, VertexFormat.Mode.QUADS), boxRenderer(0, 1, VertexFormat.Mode.LINES))) {
            // identityHashCode gives each renderer its own registry path, since declaring
            // registers a new item on every call.
            ItemStack stack = TestHost.enchanted(TestHost.declaring("guarded_" + System.identityHashCode(renderer), renderer));
            // A rejected capture produces no batch at all, not a fallback outline.
            assertTrue(TestHost.drawItem(stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, CUSTOM).isEmpty());
        }
    }

    @Test
    void platformLibraryReplacementModelIsOutlined() {
        Item item = TestHost.item("platform_shield");
        TextureAtlasSprite sprite = new TextureAtlasSprite(new ResourceLocation("minecraft", "item/shield"));
        // The replacement's quad is size 2 while the model passed to drawItem is size 1, so the
        // bounds show which one was outlined.
        BakedModel replacement = TestHost.model(List.of(TestHost.quad(sprite, 2, 0)), false);
        ItemRendererRegistry.Renderer renderer = new ItemRendererRegistry.Renderer() {
            @Override
            public boolean shouldUse() {
                return true;
            }

            @Override
            public ResultHolder<BakedModel> renderFirstPerson(ItemStack stack, ItemDisplayContext context, ItemModelShaper shaper) {
                return ResultHolder.cancel(replacement);
            }
        };
        ItemRendererRegistry.INSTANCE.get().register(item, renderer);
        Batch batch = only(TestHost.drawItem(TestHost.enchanted(item), ItemDisplayContext.GUI,
                TestHost.model(List.of(TestHost.quad(sprite, 1, 0)), false)));
        // Max x 2.0625 is the size-2 replacement plus the 0.0625 GUI shift; the passed size-1
        // model would have given 1.0625.
        assertEquals(2.0625F, TestHost.bounds(batch)[3], 1e-6F);
        // An item its dynamic renderer draws is outlined from that renderer, whatever its model.
        Item dynamic = TestHost.declaring("platform_lantern", boxRenderer(0, 1, VertexFormat.Mode.QUADS));
        DynamicItemRenderer.INSTANCE.get().register(dynamic, renderer);
        batch = only(TestHost.drawItem(TestHost.enchanted(dynamic), ItemDisplayContext.GUI,
                TestHost.model(List.of(TestHost.quad(sprite, 1, 0)), false)));
        // The geo render type shows the dynamic renderer's box was captured and outlined, instead
        // of the size-1 quad model that was passed in.
        assertSame(RENDERER.geoOutlineRenderType(0), batch.renderType());
    }

    @Test
    void sodiumMarksSpritesOfEnchantedItemsUnlessDisabled() {
        ItemStack stack = TestHost.enchanted(TestHost.item("golden_hoe"));
        TextureAtlasSprite sprite = new TextureAtlasSprite(new ResourceLocation("minecraft", "item/golden_hoe"));
        // With Sodium texture compat at its default (on), drawing the quad marks its sprite active
        // in SpriteUtil.
        TestHost.drawItem(stack, ItemDisplayContext.GUI, TestHost.model(List.of(TestHost.quad(sprite, 1, 0)), false));
        assertTrue(SpriteUtil.INSTANCE.isActive(sprite));
        // A fresh sprite is used so the mark left by the first draw cannot satisfy the final
        // check.
        TextureAtlasSprite other = new TextureAtlasSprite(new ResourceLocation("minecraft", "item/golden_hoe_2"));
        Config.SODIUM_TEXTURE_COMPAT.set(false);
        try {
            TestHost.drawItem(stack, ItemDisplayContext.GUI, TestHost.model(List.of(TestHost.quad(other, 1, 0)), false));
        } finally {
            Config.SODIUM_TEXTURE_COMPAT.set(true);
        }
        // With compat off, the second draw leaves its sprite unmarked; the flag was restored
        // before this assertion.
        assertFalse(SpriteUtil.INSTANCE.isActive(other));
    }

    @Test
    void reloadDropsCachedSprites() {
        ItemStack stack = TestHost.enchanted(TestHost.item("golden_pickaxe"));
        // A mutable list lets the model gain a quad after its sprites were first read and cached.
        List<BakedQuad> quads = new ArrayList<>();
        quads.add(TestHost.quad(new TextureAtlasSprite(new ResourceLocation("minecraft", "item/a")), 1, 0));
        BakedModel model = TestHost.model(quads, false);
        TestHost.drawItem(stack, ItemDisplayContext.GUI, model);
        TextureAtlasSprite added = new TextureAtlasSprite(new ResourceLocation("minecraft", "item/b"));
        quads.add(TestHost.quad(added, 1, 0));
        TestHost.drawItem(stack, ItemDisplayContext.GUI, model);
        // The second draw still uses the sprite list cached from the first, so the added sprite
        // stays unmarked.
        assertFalse(SpriteUtil.INSTANCE.isActive(added));
        // An empty reload clears that cache, so the next draw reads both quads and marks the added
        // sprite.
        TestHost.reload(Map.of());
        TestHost.drawItem(stack, ItemDisplayContext.GUI, model);
        assertTrue(SpriteUtil.INSTANCE.isActive(added));
    }

    @Test
    void animatedTextureFrameIsRecorded() throws Exception {
        // An anonymous instance of the mixin class stands for an animated texture; the same object
        // is expected as the map key.
        Object animatedTexture = new SpriteContentsAnimatedTextureMixin() {
        };
        // The handler is looked up by name and signature and called reflectively with null
        // callback info.
        Method handler = SpriteContentsAnimatedTextureMixin.class.getDeclaredMethod("evreno$recordFrame",
                int.class, int.class, int.class, CallbackInfo.class);
        handler.setAccessible(true);
        // The third int, 3, is the value expected back in the map below.
        handler.invoke(animatedTexture, 0, 0, 3, null);
        // SPRITE_FRAMES is static, hence get(null); it maps each animated texture object to the
        // frame recorded for it.
        Field frames = OutlineRenderer.class.getDeclaredField("SPRITE_FRAMES");
        frames.setAccessible(true);
        assertEquals(3, ((Map<?, ?>) frames.get(null)).get(animatedTexture));
    }
}
