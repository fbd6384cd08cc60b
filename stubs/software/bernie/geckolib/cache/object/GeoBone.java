package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for GeckoLib's GeoBone: a posed node of cubes and child bones that can be hidden. */
public class GeoBone {
    private final String name;
    private final List<GeoCube> cubes = new ArrayList<>();
    private final List<GeoBone> children = new ArrayList<>();
    /**
     * Pivots stay zero here because nothing sets them, unlike GeckoLib, where each bone takes its
     * pivot from the model file.
     */
    private float posX, posY, posZ, pivotX, pivotY, pivotZ, rotX, rotY, rotZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    private boolean hidden, hidingChildren;

    public GeoBone(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public List<GeoCube> getCubes() { return cubes; }
    public List<GeoBone> getChildBones() { return children; }
    public float getPosX() { return posX; }
    public float getPosY() { return posY; }
    public float getPosZ() { return posZ; }
    public float getPivotX() { return pivotX; }
    public float getPivotY() { return pivotY; }
    public float getPivotZ() { return pivotZ; }
    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }
    public boolean isHidden() { return hidden; }
    public boolean isHidingChildren() { return hidingChildren; }

    public void updatePosition(float x, float y, float z) {
        posX = x;
        posY = y;
        posZ = z;
    }

    public void updateRotation(float x, float y, float z) {
        rotX = x;
        rotY = y;
        rotZ = z;
    }

    /**
     * Only this bone's own flag changes in this stub, unlike GeckoLib, whose setHidden also hides
     * the child bones.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
