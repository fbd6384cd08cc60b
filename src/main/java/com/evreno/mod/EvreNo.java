/*
 * Mod entry point: the constructor installs the Forge platform support, registers the client
 * config spec and subscribes two handlers on the mod bus. One adds the outline definitions' reload
 * listener when client reload listeners are collected. The other loads the outline shader and
 * hands it to OutlineRenderer.INSTANCE, whose emitters draw only once it is set.
 */
package com.evreno.mod;

import com.evreno.mod.config.Config;
import com.evreno.mod.outline.OutlineRenderer;
import com.evreno.mod.outline.OutlineResources;
import com.evreno.mod.platform.ForgePlatformSupport;
import com.evreno.mod.platform.Platform;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 模组入口: 安装平台实现, 注册客户端配置, 并在模组总线上注册轮廓定义的重载监听与描边着色器.
 */
@Mod(EvreNo.MODID)
public final class EvreNo {
    /**
     * Namespace of the shader location and the logger's name.
     */
    public static final String MODID = "enchanted_outlines";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    public EvreNo() {
        // Installed first: everything after this may ask Platform for ids or loaded mods.
        Platform.install(new ForgePlatformSupport());
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, Config.SPEC);
        var modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(this::onRegisterReloadListeners);
        modBus.addListener(this::onRegisterShaders);
    }

    private void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        // A fresh listener from OutlineResources.create() is registered on each such event.
        event.registerReloadListener(OutlineResources.create());
    }

    private void onRegisterShaders(RegisterShadersEvent event) {
        try {
            // The callback stores the loaded shader and replaces the field on each shader reload;
            // render types built earlier read the field when drawing.
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                    new ResourceLocation(MODID, "outline"), DefaultVertexFormat.NEW_ENTITY),
                    shader -> OutlineRenderer.INSTANCE.outlineShader = shader);
        } catch (IOException e) {
            // A missing or unreadable shader fails the reload, as the game's own shaders do.
            throw new UncheckedIOException(e);
        }
    }
}
