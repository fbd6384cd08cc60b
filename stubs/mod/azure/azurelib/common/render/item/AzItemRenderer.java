package mod.azure.azurelib.common.render.item;

import mod.azure.azurelib.common.render.AzProvider;

/** Stand-in for AzureLib's AzItemRenderer: its config and model provider. */
public class AzItemRenderer {
    private final AzItemRendererConfig config;
    protected final AzProvider provider;

    public AzItemRenderer(AzItemRendererConfig config, AzProvider provider) {
        this.config = config;
        this.provider = provider;
    }

    public AzItemRendererConfig config() {
        return config;
    }
}
