/*
 * Unit tests for OutlineDef.parse and colorAt on JSON parsed with Gson, run without TestHost or
 * any reload. They cover rejected inputs, alpha handling, period clamping, interpolation,
 * wrap-round and easing.
 */
package com.evreno.mod.outline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonParser;

import java.util.List;

import org.junit.jupiter.api.Test;

class OutlineDefTest {
    private static OutlineDef parse(String json) {
        return OutlineDef.parse(JsonParser.parseString(json));
    }

    /**
     * Black to red keeps green and blue at 0, so each result shows the blend in the red byte
     * alone.
     */
    private static OutlineDef blackToRed(String extra) {
        return parse("{\"mode\": \"cycle\", \"colors\": [\"#000000\", \"#FF0000\"]" + extra + "}");
    }

    @Test
    void parseRejectsMalformedDefinitions() {
        for (String bad : List.of("[]",
                "{\"mode\": \"pulse\", \"color\": \"#FFFFFF\"}",
                "{\"easing\": \"bounce\", \"color\": \"#FFFFFF\"}",
                "{\"color\": \"#FFFFFF\", \"thickness\": -1}",
                "{\"mode\": \"cycle\"}",
                "{\"mode\": \"cycle\", \"colors\": []}",
                "{\"color\": \"#zz\"}",
                "{\"color\": \"#12345\"}")) {
            // Every bad input must throw IllegalArgumentException; the input string doubles as the
            // failure message.
            assertThrows(IllegalArgumentException.class, () -> parse(bad), bad);
        }
    }

    @Test
    void colourAlphaIsForcedAndOneColourCycleIsStatic() {
        OutlineDef def = parse("{\"color\": \"#00FF0000\"}");
        // The 8-digit colour's 00 alpha is replaced by FF, giving opaque red.
        assertEquals(0xFFFF0000, def.color());
        // With no thickness key the field is null, which ColorResolver turns into its default of
        // 2.
        assertNull(def.thickness());
        // A cycle with a single colour has nothing to blend, so it counts as not animated.
        assertFalse(parse("{\"mode\": \"cycle\", \"colors\": [\"#112233\"]}").isAnimated());
    }

    @Test
    void periodIsClampedToItsRange() {
        // 10 ms becomes 250 ms: at 62 ms the blend is 62/125 of the way to red.
        assertEquals(0xFF7E0000, blackToRed(", \"period_ms\": 10").colorAt(62));
        // The huge period is clamped down, and 300 000 ms still lands exactly on full red.
        assertEquals(0xFFFF0000, blackToRed(", \"period_ms\": 10000000").colorAt(300_000));
    }

    @Test
    void cycleInterpolatesWrapsAndEases() {
        OutlineDef linear = blackToRed(", \"period_ms\": 1000");
        // With period 1000 red peaks at 500 ms, so 125 ms gives 125 / 500 × 255 = 63.75, or 0x3F.
        assertEquals(0xFF3F0000, linear.colorAt(125));
        // The second half blends back to the first colour; times before the offset wrap round.
        assertEquals(0xFF7F0000, linear.colorAt(750));
        // Shifting -250 by the 1000 ms offset wraps round to the same 750 ms point, hence the same
        // 0x7F.
        assertEquals(0xFF7F0000, blackToRed(", \"period_ms\": 1000, \"offset_ms\": 1000").colorAt(-250));
        // Smooth easing of t = 0.25 gives 3t² − 2t³ = 0.15625, and × 255 = 39.8 gives 0x27, below
        // the linear 0x3F.
        assertEquals(0xFF270000, blackToRed(", \"period_ms\": 1000, \"easing\": \"smooth\"").colorAt(125));
    }
}
