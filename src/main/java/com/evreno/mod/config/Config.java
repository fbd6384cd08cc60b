/*
 * Client config built in one pass: each static field defines an entry on the shared builder in
 * declaration order. SPEC is built from the builder last, and it is what EvreNo registers as the
 * CLIENT config. Static initialisers run top to bottom, so an entry declared after SPEC would not
 * be part of it.
 */
package com.evreno.mod.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 客户端配置.
 */
public final class Config {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.BooleanValue ENABLE_TACZ_COMPAT = BUILDER
            .comment("Outline TACZ guns through their gun model.")
            .define("enableTaczCompat", true);
    public static final ForgeConfigSpec.DoubleValue TACZ_FIRST_PERSON_THICKNESS_SCALE = BUILDER
            .comment("Multiplier on a TACZ gun's outline thickness in first person.")
            .defineInRange("taczFirstPersonThicknessScale", 1.0, 0.0, 10.0);
    public static final ForgeConfigSpec.BooleanValue BEWLR_GLOBAL_BUFFER_SWAP = BUILDER
            .comment("While capturing a custom item renderer, also swap the global buffer source, for renderers that ignore the one they are given.")
            .define("bewlrGlobalBufferSwap", true);
    public static final ForgeConfigSpec.BooleanValue BEWLR_CAPTURE_V2 = BUILDER
            .comment("Outline captured custom item renderers with the local-space capture (V2) before the posed one (V1).")
            .define("bewlrCaptureV2", true);
    public static final ForgeConfigSpec.BooleanValue DIAGNOSTIC_LOGGING = BUILDER
            .comment("Log throttled diagnostics of the custom renderer capture.")
            .define("diagnosticLogging", false);
    public static final ForgeConfigSpec.BooleanValue SODIUM_TEXTURE_COMPAT = BUILDER
            .comment("With Sodium, mark the sprites of enchanted items active so their animations keep running.")
            .define("sodiumTextureCompat", true);

    public static final ForgeConfigSpec SPEC = BUILDER.build();

    private Config() {
    }
}
