/*
 * Drives the outline mod through a full client start and reload, then through its item and armour
 * hooks, printing what each step yields. Items are registered and the mod constructed before the
 * mod bus events are posted, so EvreNo's handlers add the outline reload listener and load the
 * outline shader. Each listener then reloads synchronously against the layered packs. Colours and
 * thicknesses are printed per item. Hand-built models and poses then go straight to
 * OutlineRenderer.INSTANCE, whose shared outlineBuffers collects the drawn batches; they are
 * cleared before and printed after each render.
 */
package com.evreno.example;

import com.evreno.mod.EvreNo;
import com.evreno.mod.outline.ColorResolver;
import com.evreno.mod.outline.OutlineColorEvent;
import com.evreno.mod.outline.OutlineRenderer;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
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
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Plays the game's part on the stand-in host: registers items, starts the mod as Forge would,
 * reloads the example resource pack and prints the outline each item gets.
 */
public final class ExampleHost {
    public static void main(String[] args) throws Exception {
        // Declares the game, Forge and this mod in the mod list before anything else runs, so
        // presence checks made during start see all three.
        ModList.get().declare("minecraft", "forge", EvreNo.MODID);
        // Insertion order is kept so the colour table prints items in the order listed below.
        Map<String, Item> items = new LinkedHashMap<>();
        for (String name : new String[] {"diamond_sword", "netherite_sword", "golden_sword", "bow", "diamond_chestplate"}) {
            // Only the chestplate becomes an ArmorItem (diamond, chest type); renderArmorOutline
            // later ignores any stack that is not an ArmorItem for the slot it is drawn in.
            items.put(name, Registry.register(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", name),
                    name.endsWith("chestplate") ? new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE, new Item.Properties())
                            : new Item(new Item.Properties())));
        }

        // Constructing the mod registers its handlers on the mod bus, so it must come before the
        // posts below. Without it no reload listener or shader would be registered, and every
        // outline emitter would return early on the null shader.
        new EvreNo();
        // Prints one line for each OutlineColorEvent posted on the Forge bus.
        MinecraftForge.EVENT_BUS.addListener(OutlineColorEvent.class,
                event -> System.out.println("OutlineColorEvent: outline colours changed"));

        // The mod's own resources come first, the example pack over them, as the game stacks packs.
        Path modResources = Path.of(EvreNo.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        MultiPackResourceManager resources = new MultiPackResourceManager(List.of(modResources, Path.of("example/pack")));
        // Filled by the handlers of the event posted next; EvreNo adds the one listener from
        // OutlineResources.create().
        List<PreparableReloadListener> listeners = new ArrayList<>();
        var modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.post(new RegisterClientReloadListenersEvent(listeners));
        // EvreNo's handler builds the outline shader from these resources and stores it in
        // OutlineRenderer.INSTANCE.outlineShader.
        modBus.post(new RegisterShadersEvent(resources));
        for (PreparableReloadListener listener : listeners) {
            // The barrier completes each stage at once, both executors run work on this thread,
            // and join waits. So every listener finishes before the next starts and before colours
            // are read below; the profiler arguments are null.
            listener.reload(CompletableFuture::completedFuture, resources, null, null, Runnable::run, Runnable::run).join();
        }

        Enchantment sharpness = new Enchantment();
        for (Map.Entry<String, Item> entry : items.entrySet()) {
            ItemStack enchanted = new ItemStack(entry.getValue());
            // Level 1 is enough: ColorResolver only asks whether the stack has foil, not which
            // enchantment or level it carries.
            enchanted.enchant(sharpness, 1);
            // The two times show whether a definition is animated: a static or missing definition
            // prints the same colour twice. The plain stack has no enchantment, so resolve returns
            // 0, printed in decimal as 0, meaning no outline.
            System.out.printf("%-18s enchanted: #%08X at 0 ms, #%08X at 500 ms, thickness %.1f; plain: %d%n",
                    entry.getKey(), ColorResolver.resolve(enchanted, 0), ColorResolver.resolve(enchanted, 500),
                    ColorResolver.thickness(enchanted), ColorResolver.resolve(new ItemStack(entry.getValue()), 0));
        }

        // An enchanted diamond sword in the GUI and in the right hand, as ItemRenderer.render's injection calls the hook.
        Item sword = items.get("diamond_sword");
        // Gives the sword the two-face flat model, so getModel below returns a model whose quads
        // renderItemOutline walks.
        Minecraft.getInstance().getItemRenderer().getItemModelShaper().register(sword,
                flatItemModel(new TextureAtlasSprite(new ResourceLocation("minecraft", "item/diamond_sword"))));
        ItemStack stack = new ItemStack(sword);
        stack.enchant(sharpness, 1);
        // No level or entity is passed, and the seed is 0.
        BakedModel model = Minecraft.getInstance().getItemRenderer().getModel(stack, null, null, 0);
        PoseStack gui = new PoseStack();
        gui.m_252880_(8.0F, 8.0F, 150.0F);
        gui.m_85841_(16.0F, -16.0F, 16.0F);
        // The -0.5 on each axis gives the same centring that the pose at ItemRenderer.render's
        // injection point already has.
        gui.m_252880_(-0.5F, -0.5F, -0.5F);
        // The GUI and the hand pass different display contexts, which renderItemOutline's quad
        // path hands on to the flat emitter.
        drawAndPrint("GUI", stack, ItemDisplayContext.GUI, gui, model);
        PoseStack hand = new PoseStack();
        hand.m_252880_(0.56F, -0.52F, -0.72F);
        hand.m_252880_(-0.5F, -0.5F, -0.5F);
        drawAndPrint("first-person right hand", stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, hand, model);

        // An enchanted chestplate worn: the armour layer's model shows the body and arms for the chest slot,
        // and HumanoidArmorLayer.renderArmorPiece's injection calls the hook at its end.
        LivingEntity wearer = new LivingEntity();
        ItemStack chestplate = new ItemStack(items.get("diamond_chestplate"));
        // The level does not matter: colour and thickness depend only on foil and the item's
        // definition.
        chestplate.enchant(sharpness, 3);
        // renderArmorOutline reads the stack back from this slot and returns early unless it is an
        // ArmorItem whose equipment slot matches.
        wearer.setItemSlot(EquipmentSlot.CHEST, chestplate);
        Map<String, ModelPart> parts = new HashMap<>();
        // The HumanoidModel built below reads its parts from this root by these names, so all
        // seven are put in.
        parts.put("head", new ModelPart(List.of(new ModelPart.Cube(-4, -8, -4, 8, 8, 8)), Map.of()));
        parts.put("hat", new ModelPart(List.of(new ModelPart.Cube(-4, -8, -4, 8, 8, 8)), Map.of()));
        parts.put("body", new ModelPart(List.of(new ModelPart.Cube(-4, 0, -2, 8, 12, 4)), Map.of()));
        parts.put("right_arm", new ModelPart(List.of(new ModelPart.Cube(-3, -2, -2, 4, 12, 4)), Map.of()));
        parts.put("left_arm", new ModelPart(List.of(new ModelPart.Cube(-1, -2, -2, 4, 12, 4)), Map.of()));
        parts.put("right_leg", new ModelPart(List.of(new ModelPart.Cube(-2, 0, -2, 4, 12, 4)), Map.of()));
        parts.put("left_leg", new ModelPart(List.of(new ModelPart.Cube(-2, 0, -2, 4, 12, 4)), Map.of()));
        HumanoidModel<LivingEntity> armour = new HumanoidModel<>(new ModelPart(List.of(), parts));
        armour.rightArm.x = -5.0F;
        armour.rightArm.y = 2.0F;
        armour.leftArm.x = 5.0F;
        armour.leftArm.y = 2.0F;
        // Only body and arms stay visible, the parts the armour layer shows for the chest slot, so
        // the outline covers just those three cubes.
        armour.head.visible = armour.hat.visible = armour.rightLeg.visible = armour.leftLeg.visible = false;
        PoseStack entityPose = new PoseStack();
        entityPose.m_85841_(-1.0F, -1.0F, 1.0F);
        entityPose.m_252880_(0.0F, -1.501F, 0.0F);
        // outlineBuffers is one buffer source on the singleton, shared by every render; clearing
        // its drawn list first leaves only this render's batches to print.
        MultiBufferSource.BufferSource gpu = OutlineRenderer.INSTANCE.outlineBuffers;
        gpu.drawn.clear();
        // This draws only with the shader loaded, a nonzero colour and a positive thickness.
        // Unless a geo armour path draws first, renderWorn pushes the visible parts outward into
        // the hull type.
        OutlineRenderer.INSTANCE.renderArmorOutline(entityPose, wearer, EquipmentSlot.CHEST, armour);
        System.out.println("chestplate worn:");
        printDrawn(gpu);
    }

    /**
     * The same clear, render and print sequence as the worn case, for one item display context.
     */
    private static void drawAndPrint(String where, ItemStack stack, ItemDisplayContext context, PoseStack pose, BakedModel model) {
        MultiBufferSource.BufferSource gpu = OutlineRenderer.INSTANCE.outlineBuffers;
        gpu.drawn.clear();
        OutlineRenderer.INSTANCE.renderItemOutline(stack, context, pose, model);
        System.out.println(where + ":");
        printDrawn(gpu);
    }

    /** What the stand-in GPU received, per render type: vertex count, first colour and bounds. */
    static void printDrawn(MultiBufferSource.BufferSource gpu) {
        // Each batch is one render type's output; the bounds are of the coordinates the buffer
        // received.
        for (MultiBufferSource.BufferSource.Batch batch : gpu.drawn) {
            float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
            // -Float.MAX_VALUE is used, not Float.MIN_VALUE, which is the smallest positive float,
            // so negative coordinates still raise the max; the first vertex sets both ends.
            float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            for (BufferBuilder.Vertex v : batch.vertices()) {
                float[] p = {v.x(), v.y(), v.z()};
                for (int i = 0; i < 3; i++) {
                    min[i] = Math.min(min[i], p[i]);
                    max[i] = Math.max(max[i], p[i]);
                }
            }
            // Only the first vertex's colour is shown, as the outline emitters pass one colour for
            // a whole draw.
            System.out.printf("  %s: %d vertices, colour #%08X, bounds (%.3f, %.3f, %.3f) to (%.3f, %.3f, %.3f)%n",
                    batch.renderType(), batch.vertices().size(), batch.vertices().get(0).argb(),
                    min[0], min[1], min[2], max[0], max[1], max[2]);
        }
    }

    /** A flat item model: the sprite's front and back faces, half a pixel either side of the centre plane. */
    private static BakedModel flatItemModel(TextureAtlasSprite sprite) {
        // The front face at z 8.5/16 = 0.53125 runs x from 0 to 1, and the back at 7.5/16 =
        // 0.46875 runs from 1 to 0, so their corner order, and so their facing, is reversed.
        List<BakedQuad> quads = List.of(face(sprite, 8.5F / 16.0F, 0.0F, 1.0F), face(sprite, 7.5F / 16.0F, 1.0F, 0.0F));
        return new BakedModel() {
            @Override
            public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
                // Quads are given only for the null side; the quad path also asks each Direction
                // and gets empty lists, so no quad is counted twice.
                return side == null ? quads : List.of();
            }

            @Override
            public boolean isCustomRenderer() {
                // False keeps renderItemOutline off the custom-renderer path, unless the platform
                // reports a dynamic renderer for the stack.
                return false;
            }
        };
    }

    /** One face in the block format, x running from {@code x0} to {@code x1}; the sprite fills the first 16th of the atlas. */
    private static BakedQuad face(TextureAtlasSprite sprite, float z, float x0, float x1) {
        float[][] corners = {{x0, 0.0F}, {x1, 0.0F}, {x1, 1.0F}, {x0, 1.0F}};
        int[] data = new int[32];
        for (int v = 0; v < 4; v++) {
            data[v * 8] = Float.floatToRawIntBits(corners[v][0]);
            data[v * 8 + 1] = Float.floatToRawIntBits(corners[v][1]);
            data[v * 8 + 2] = Float.floatToRawIntBits(z);
            // A colour word of all ones, opaque white; slots 6 and 7 stay zero.
            data[v * 8 + 3] = -1;
            data[v * 8 + 4] = Float.floatToRawIntBits(corners[v][0] / 16.0F);
            // v is flipped so y = 1 maps to v = 0. Corner (x1 = 1, 0) gets u = 1/16 = 0.0625 and v
            // = 1/16, while corner (x0 = 0, 1) gets u = 0 and v = 0.
            data[v * 8 + 5] = Float.floatToRawIntBits((1.0F - corners[v][1]) / 16.0F);
        }
        // Tint index -1 and shade false. The face direction comes from its depth: 0.53125 > 0.5
        // gives SOUTH, 0.46875 gives NORTH.
        return new BakedQuad(data, -1, z > 0.5F ? Direction.SOUTH : Direction.NORTH, sprite, false);
    }
}
