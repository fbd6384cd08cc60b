/*
 * Acts as the game and Forge loader for these tests. Its static block declares the loaded mods,
 * finds the mod's resources, constructs the mod once, and posts the reload-listener and shader
 * registration events, so any test that touches this class starts with a running mod. Tests then
 * register items, build enchanted stacks and baked or geo models, call OutlineRenderer's item
 * hook, and read the batches its outline buffers flushed. They can also reload the collected
 * listeners over a temporary resource pack. Items made by item are shared across test classes by
 * path, and each reload builds a new pack.
 */
package com.evreno.mod.outline;

import com.evreno.mod.EvreNo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Batch;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.joml.Vector3f;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;

/** The host's part for the tests: the mod is started once per test run, as Forge starts it once. */
final class TestHost {
    /**
     * Location of the compiled mod classes, used as the base pack so the mod's own shaders and
     * assets load.
     */
    static final Path MOD_RESOURCES;
    /**
     * Filled by the RegisterClientReloadListenersEvent post below; reload runs the listeners in
     * the order they were added.
     */
    static final List<PreparableReloadListener> LISTENERS = new ArrayList<>();
    /**
     * Caches items by path so a path is registered once even when several test classes ask for it.
     */
    private static final Map<String, Item> ITEMS = new HashMap<>();

    static {
        // Declared before the mod is built, so mod-loaded checks see these ids, including the
        // mod's own id and sodium.
        ModList.get().declare("minecraft", "forge", EvreNo.MODID, "sodium");
        try {
            // The code source of EvreNo must convert to a Path; a bad URI aborts class loading
            // with IllegalStateException.
            MOD_RESOURCES = Path.of(EvreNo.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        // The mod is built here once per run; StartTest expects a second construction to be
        // refused.
        new EvreNo();
        var modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.post(new RegisterClientReloadListenersEvent(LISTENERS));
        // Shaders load from the mod's resources alone, with no test pack.
        modBus.post(new RegisterShadersEvent(new MultiPackResourceManager(List.of(MOD_RESOURCES))));
    }

    private TestHost() {
    }

    static Item item(String path) {
        // computeIfAbsent returns the same Item for a repeated path, so diamond_sword means one
        // item in every test class.
        return ITEMS.computeIfAbsent(path, p -> register(p, new Item(new Item.Properties())));
    }

    static <T extends Item> T register(String path, T item) {
        // Every item goes in the minecraft namespace, which the minecraft/ folder of the outline
        // files refers to.
        return Registry.register(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", path), item);
    }

    static ItemStack enchanted(Item item) {
        ItemStack stack = new ItemStack(item);
        // Any enchantment makes the stack eligible for an outline; the same item unenchanted
        // resolves to 0.
        stack.enchant(new Enchantment(), 1);
        return stack;
    }

    /** An item declaring {@code renderer} as its custom renderer, as Forge items do in initializeClient. */
    static Item declaring(String path, BlockEntityWithoutLevelRenderer renderer) {
        // Unlike item, this registers a new Item on every call, so callers must pass paths not
        // used before.
        return register(path, new Item(new Item.Properties()) {
            @Override
            public void initializeClient(Consumer<IClientItemExtensions> consumer) {
                consumer.accept(new IClientItemExtensions() {
                    @Override
                    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                        return renderer;
                    }
                });
            }
        });
    }

    /** Runs {@code draw} and returns what the outline buffers flushed meanwhile. */
    static List<Batch> drawn(Runnable draw) {
        // Clearing first drops batches left by earlier draws.
        OutlineRenderer.INSTANCE.outlineBuffers.drawn.clear();
        draw.run();
        // Copied so that later draws cannot change the returned list.
        return List.copyOf(OutlineRenderer.INSTANCE.outlineBuffers.drawn);
    }

    /** Calls the item hook as ItemRenderer.render's injection does, with an identity pose. */
    static List<Batch> drawItem(ItemStack stack, ItemDisplayContext context, BakedModel model) {
        return drawn(() -> OutlineRenderer.INSTANCE.renderItemOutline(stack, context, new PoseStack(), model));
    }

    /** min x, y, z then max x, y, z of a batch. */
    static float[] bounds(Batch batch) {
        // Starting at the opposite extremes lets the first vertex set every bound; an empty batch
        // returns these values unchanged.
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (BufferBuilder.Vertex v : batch.vertices()) {
            float[] p = {v.x(), v.y(), v.z()};
            for (int i = 0; i < 3; i++) {
                b[i] = Math.min(b[i], p[i]);
                b[i + 3] = Math.max(b[i + 3], p[i]);
            }
        }
        return b;
    }

    /** A baked model: {@code quads} unculled, or none and drawn by its item's custom renderer. */
    static BakedModel model(List<BakedQuad> quads, boolean customRenderer) {
        return new BakedModel() {
            @Override
            public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
                // Quads come back only for the null side, so they count as unculled and are drawn
                // once rather than once per face.
                return side == null ? quads : List.of();
            }

            @Override
            public boolean isCustomRenderer() {
                return customRenderer;
            }
        };
    }

    /** A quad facing +z at {@code z}, from (0, 0) to (size, size), in the block format. */
    static BakedQuad quad(TextureAtlasSprite sprite, float size, float z) {
        // 32 ints are 4 vertices of 8 ints each, the size of the block vertex format.
        int[] data = new int[32];
        float[][] corners = {{0, 0}, {size, 0}, {size, size}, {0, size}};
        for (int v = 0; v < 4; v++) {
            // Per vertex: x, y, z, a zero colour, then u and v as the corner divided by 16, with
            // the last two ints left 0. A size-1 quad gets UVs from 0 to 1/16.
            float[] element = {corners[v][0], corners[v][1], z, 0, corners[v][0] / 16, corners[v][1] / 16};
            for (int i = 0; i < 6; i++) {
                data[v * 8 + i] = Float.floatToRawIntBits(element[i]);
            }
        }
        // Tint index -1, with Direction.SOUTH as the face pointing to +z.
        return new BakedQuad(data, -1, Direction.SOUTH, sprite, false);
    }

    /** A humanoid armour model: an 8 px box per part, as the armour layer's model. */
    static HumanoidModel<LivingEntity> humanoid() {
        Map<String, ModelPart> parts = new HashMap<>();
        for (String name : new String[] {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"}) {
            // Every part gets the same 8 px cube starting at (-4, 0, -4).
            parts.put(name, new ModelPart(List.of(new ModelPart.Cube(-4, 0, -4, 8, 8, 8)), Map.of()));
        }
        return new HumanoidModel<>(new ModelPart(List.of(), parts));
    }

    /** A geo cube from (x, y, z) to (x + size) in blocks, as GeckoLib bakes them; faces counter-clockwise from outside. */
    static GeoCube geoBox(float x, float y, float z, float size) {
        // Each row is a normal x, y, z followed by four corner indices. Bit 0 of an index picks
        // the far x, bit 1 the far y and bit 2 the far z. For example, the +x face uses corners 1,
        // 3, 7 and 5, which all have bit 0 set.
        int[][] faces = {{1, 0, 0, 1, 3, 7, 5}, {-1, 0, 0, 0, 4, 6, 2}, {0, 1, 0, 2, 6, 7, 3},
            {0, -1, 0, 0, 1, 5, 4}, {0, 0, 1, 4, 5, 7, 6}, {0, 0, -1, 0, 2, 3, 1}};
        GeoQuad[] quads = new GeoQuad[6];
        for (int f = 0; f < 6; f++) {
            GeoVertex[] vertices = new GeoVertex[4];
            for (int i = 0; i < 4; i++) {
                int c = faces[f][3 + i];
                // The four corners in order get UVs (0,0), (0,1), (1,1) and (1,0).
                vertices[i] = new GeoVertex(new Vector3f(x + (c & 1) * size, y + (c >> 1 & 1) * size, z + (c >> 2 & 1) * size),
                        i < 2 ? 0 : 1, i % 3 == 0 ? 0 : 1);
            }
            quads[f] = new GeoQuad(vertices, new Vector3f(faces[f][0], faces[f][1], faces[f][2]));
        }
        return new GeoCube(quads, new Vec3(0, 0, 0), new Vec3(0, 0, 0));
    }

    /** Reloads every registered listener over a pack holding {@code files} (path under outlines/ → text). */
    static void reload(Map<String, String> files) {
        try {
            // A new directory per call means files from an earlier reload never carry over, so
            // Map.of() yields an empty table.
            Path pack = Files.createTempDirectory("outline-pack");
            for (Map.Entry<String, String> file : files.entrySet()) {
                // A key such as minecraft/diamond_sword.json lands under
                // assets/enchanted_outlines/outlines/.
                Path target = pack.resolve("assets/enchanted_outlines/outlines").resolve(file.getKey());
                Files.createDirectories(target.getParent());
                Files.writeString(target, file.getValue());
            }
            // The mod resources come first and the test pack after them, so the mod's own assets
            // stay available during the reload.
            MultiPackResourceManager resources = new MultiPackResourceManager(List.of(MOD_RESOURCES, pack));
            for (PreparableReloadListener listener : LISTENERS) {
                // A barrier that is already complete and executors that run in place make join
                // wait for the whole reload on this thread; the profiler arguments are null.
                listener.reload(CompletableFuture::completedFuture, resources, null, null, Runnable::run, Runnable::run).join();
            }
        } catch (IOException e) {
            // IO failures are rethrown unchecked so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
