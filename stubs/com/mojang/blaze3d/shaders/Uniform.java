package com.mojang.blaze3d.shaders;

import java.nio.FloatBuffer;

/** Stand-in for Minecraft's shader Uniform: holds the float values last set. */
public class Uniform {
    private final FloatBuffer values;

    public Uniform(float[] initial) {
        values = FloatBuffer.wrap(initial.clone());
    }

    public void set(float value) {
        values.put(0, value);
    }

    public FloatBuffer getFloatBuffer() {
        return values;
    }
}
