package com.mojang.blaze3d.vertex;

/** Stand-in for Minecraft's VertexFormat: a named layout and the primitive modes. */
public class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Mode {
        LINES, TRIANGLES, QUADS
    }
}
