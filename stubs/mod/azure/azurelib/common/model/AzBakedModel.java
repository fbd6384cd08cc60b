package mod.azure.azurelib.common.model;

import java.util.List;

import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Stand-in for AzureLib's AzBakedModel. AzureLib's bone graph is GeckoLib's, forked: this stand-in
 * reuses the GeckoLib stand-in's bones, cubes, quads and vertices.
 */
public class AzBakedModel {
    private final List<GeoBone> topLevelBones;

    public AzBakedModel(List<GeoBone> topLevelBones) {
        this.topLevelBones = topLevelBones;
    }

    public List<GeoBone> getTopLevelBones() {
        return topLevelBones;
    }
}
