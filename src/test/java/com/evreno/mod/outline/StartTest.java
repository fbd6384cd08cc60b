/*
 * Checks what constructing the mod sets up. The mod is known to the platform, the client config
 * spec is registered, OutlineResources is among the collected reload listeners, and the outline
 * shader is loaded with an AlphaBoost uniform that setOutlineAlphaBoost writes. A second test
 * posts a shader registration over an empty resource manager and expects it to fail.
 */
package com.evreno.mod.outline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evreno.mod.EvreNo;
import com.evreno.mod.config.Config;
import com.evreno.mod.platform.Platform;

import java.io.UncheckedIOException;
import java.util.List;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startInstallsPlatformConfigReloadListenerAndShader() {
        // Touching TestHost runs its static start of the mod before the checks below.
        TestHost.item("stick");
        assertTrue(Platform.isModLoaded(EvreNo.MODID));
        assertSame(Config.SPEC, ModLoadingContext.get().getConfig(ModConfig.Type.CLIENT));
        assertTrue(TestHost.LISTENERS.stream().anyMatch(OutlineResources.class::isInstance));
        ShaderInstance shader = OutlineRenderer.INSTANCE.outlineShader;
        assertNotNull(shader);
        OutlineRenderer.INSTANCE.setOutlineAlphaBoost(2.0F);
        // The setter's value is read back from the uniform's float buffer at index 0.
        assertEquals(2.0F, shader.getUniform("AlphaBoost").getFloatBuffer().get(0));
        // Forge constructs the mod once; a second start is refused by the platform install.
        assertThrows(IllegalStateException.class, EvreNo::new);
    }

    @Test
    void missingShaderFailsTheShaderRegistration() {
        TestHost.item("stick");
        // An empty resource manager holds no shader files, so posting the event throws
        // UncheckedIOException.
        RegisterShadersEvent event = new RegisterShadersEvent(new MultiPackResourceManager(List.of()));
        assertThrows(UncheckedIOException.class, () -> FMLJavaModLoadingContext.get().getModEventBus().post(event));
    }
}
