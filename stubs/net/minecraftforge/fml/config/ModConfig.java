package net.minecraftforge.fml.config;

/** Stand-in for Forge's ModConfig: the config types. */
public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON, CLIENT, SERVER
    }
}
