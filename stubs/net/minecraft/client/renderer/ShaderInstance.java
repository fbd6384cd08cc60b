package net.minecraft.client.renderer;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.util.GsonHelper;

/**
 * Stand-in for Minecraft's ShaderInstance: reads the core shader's program JSON and its uniforms,
 * and checks that its vertex and fragment sources are there; nothing is compiled.
 */
public class ShaderInstance {
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation shaderLocation, VertexFormat format) throws IOException {
        String namespace = shaderLocation.m_135827_();
        JsonObject json;
        try (Reader reader = open(provider, new ResourceLocation(namespace, "shaders/core/" + shaderLocation.m_135815_() + ".json")).m_215508_()) {
            json = GsonHelper.m_13776_(new Gson(), reader, JsonObject.class);
        }
        for (String stage : new String[] {"vertex", "fragment"}) {
            ResourceLocation program = ResourceLocation.m_135820_(GsonHelper.m_13906_(json, stage));
            open(provider, new ResourceLocation(program.m_135827_(), "shaders/core/" + program.m_135815_() + (stage.equals("vertex") ? ".vsh" : ".fsh")));
        }
        for (JsonElement element : json.getAsJsonArray("uniforms")) {
            JsonObject uniform = element.getAsJsonObject();
            // Each uniform is sized by its values array, and its type and count entries are
            // ignored; Minecraft sizes each uniform by its count and rejects a mismatched values
            // array.
            float[] values = new float[uniform.getAsJsonArray("values").size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = uniform.getAsJsonArray("values").get(i).getAsFloat();
            }
            uniforms.put(GsonHelper.m_13906_(uniform, "name"), new Uniform(values));
        }
    }

    private static Resource open(ResourceProvider provider, ResourceLocation file) throws FileNotFoundException {
        return provider.getResource(file).orElseThrow(() -> new FileNotFoundException(file.toString()));
    }

    /** The named uniform, or null when the program declares none of that name. */
    public Uniform getUniform(String name) {
        return uniforms.get(name);
    }
}
