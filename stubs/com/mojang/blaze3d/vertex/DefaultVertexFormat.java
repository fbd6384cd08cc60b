package com.mojang.blaze3d.vertex;

/** Stand-in for Minecraft's DefaultVertexFormat: the entity layout the outline shader takes. */
public final class DefaultVertexFormat {
    public static final VertexFormat NEW_ENTITY = new VertexFormat("NEW_ENTITY");

    private DefaultVertexFormat() {
    }
}
