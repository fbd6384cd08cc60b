package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Stand-in for Minecraft's ModelPart: posed cubes and children, drawn face by face with normals. */
public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new java.util.NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
        if (!visible) return;
        pose.m_85836_();
        translateAndRotate(pose);
        for (Cube cube : cubes) {
            cube.compile(pose.m_85850_(), consumer, light, overlay, r, g, b, a);
        }
        for (ModelPart child : children.values()) {
            child.render(pose, consumer, light, overlay, r, g, b, a);
        }
        pose.m_85849_();
    }

    /**
     * No scale is applied; Minecraft's ModelPart also scales by its xScale, yScale and zScale
     * fields, which this stub lacks.
     */
    public void translateAndRotate(PoseStack pose) {
        pose.m_252880_(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            pose.m_252781_(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }

    /** A box in pixels; its six faces wind counter-clockwise seen from outside. */
    public static final class Cube {
        /** Per face: the normal, then four corners as bits (1 = max x, 2 = max y, 4 = max z). */
        private static final int[][] FACES = {
            {1, 0, 0, 1, 3, 7, 5}, {-1, 0, 0, 0, 4, 6, 2}, {0, 1, 0, 2, 6, 7, 3},
            {0, -1, 0, 0, 1, 5, 4}, {0, 0, 1, 4, 5, 7, 6}, {0, 0, -1, 0, 2, 3, 1},
        };
        /**
         * Every face spans the whole texture, u and v from 0 to 1; Minecraft's Cube maps each face
         * to its own region from the part's texture offset and texture size.
         */
        private static final float[] U = {0, 0, 1, 1};
        private static final float[] V = {0, 1, 1, 0};
        private final float[] min;
        private final float[] max;

        public Cube(float x, float y, float z, float width, float height, float depth) {
            min = new float[] {x, y, z};
            max = new float[] {x + width, y + height, z + depth};
        }

        public void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay,
                            float r, float g, float b, float a) {
            for (int[] face : FACES) {
                // The normal is normalized here; Minecraft's Cube passes the transformed normal on
                // without normalizing it.
                Vector3f n = pose.normal().transform(new Vector3f(face[0], face[1], face[2])).normalize();
                for (int i = 0; i < 4; i++) {
                    int c = face[3 + i];
                    Vector4f p = pose.m_252922_().transform(new Vector4f(
                            ((c & 1) != 0 ? max[0] : min[0]) / 16.0F,
                            ((c & 2) != 0 ? max[1] : min[1]) / 16.0F,
                            ((c & 4) != 0 ? max[2] : min[2]) / 16.0F, 1.0F));
                    consumer.m_5954_(p.x(), p.y(), p.z(), r, g, b, a, U[i], V[i], overlay, light, n.x(), n.y(), n.z());
                }
            }
        }
    }
}
