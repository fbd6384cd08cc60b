package software.bernie.geckolib.core.animatable;

/** Stand-in for GeckoLib's GeoAnimatable: what a geo model is asked about. */
public interface GeoAnimatable {
}
