package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

/** Stand-in for GeckoLib's GeoQuad: four vertices and the face normal. */
public record GeoQuad(GeoVertex[] vertices, Vector3f normal) {
}
