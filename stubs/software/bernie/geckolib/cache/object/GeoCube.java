package software.bernie.geckolib.cache.object;

import net.minecraft.world.phys.Vec3;

/** Stand-in for GeckoLib's GeoCube: its quads, rotated about its pivot. */
public record GeoCube(GeoQuad[] quads, Vec3 pivot, Vec3 rotation) {
}
