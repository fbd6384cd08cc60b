package net.minecraft.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Reader;

/** Stand-in for Minecraft's GsonHelper: typed reads of JSON members, over Gson. */
public final class GsonHelper {
    private GsonHelper() {
    }

    public static String m_13851_(JsonObject json, String name, String fallback) {
        return json.has(name) ? m_13805_(json.get(name), name) : fallback;
    }

    public static String m_13906_(JsonObject json, String name) {
        if (!json.has(name)) {
            throw new JsonSyntaxException("Missing " + name + ", expected to find a string");
        }
        return m_13805_(json.get(name), name);
    }

    public static String m_13805_(JsonElement element, String name) {
        // Only a JSON string is accepted here, unlike Minecraft, which turns any primitive, such
        // as a number or boolean, into its string form.
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return element.getAsString();
        }
        throw new JsonSyntaxException("Expected " + name + " to be a string, was " + element);
    }

    public static int m_13824_(JsonObject json, String name, int fallback) {
        return json.has(name) ? number(json.get(name), name).intValue() : fallback;
    }

    public static float m_13915_(JsonObject json, String name) {
        if (!json.has(name)) {
            throw new JsonSyntaxException("Missing " + name + ", expected to find a Float");
        }
        return number(json.get(name), name).floatValue();
    }

    private static Number number(JsonElement element, String name) {
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            return element.getAsNumber();
        }
        throw new JsonSyntaxException("Expected " + name + " to be a number, was " + element);
    }

    public static <T> T m_13776_(Gson gson, Reader reader, Class<T> type) {
        try {
            JsonReader json = new JsonReader(reader);
            json.setLenient(false);
            return gson.getAdapter(type).read(json);
        } catch (IOException e) {
            throw new JsonParseException(e);
        }
    }
}
