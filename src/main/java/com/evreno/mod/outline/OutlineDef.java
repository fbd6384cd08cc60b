package com.evreno.mod.outline;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import net.minecraft.util.GsonHelper;

/**
 * 描边定义——描述一种描边的颜色配方。字段语义:
 *
 * <ul>
 *   <li>{@code mode} ({@code static} / {@code cycle}) — 描边走的模式,默认 {@code static}。</li>
 *   <li>{@code color} — 静态模式的颜色(由{@code static}读,{@code cycle}忽略)。</li>
 *   <li>{@code colors} — 周期插值模式的颜色列表(由{@code cycle}读,{@code static}忽略)。</li>
 *   <li>{@code easing} ({@code linear} / {@code smooth}) — 插值方式。</li>
 *   <li>{@code period_ms} — 一次完整循环的时长。</li>
 *   <li>{@code offset_ms} — 周期时间偏移。</li>
 *   <li>{@code thickness} — 描边厚度覆盖,缺省时为 {@code null},不能为负。</li>
 * </ul>
 */
public final class OutlineDef {
    /**
     * The clamp also keeps periodMs positive, which the floorMod in colorAt relies on.
     */
    private static final int MIN_PERIOD_MS = 250;
    private static final int MAX_PERIOD_MS = 600_000;
    private static final int DEFAULT_PERIOD_MS = 5000;

    /** 解析后的插值颜色调色板;单元素表示纯静态颜色。 */
    private final int[] colors;
    private final int periodMs;
    private final int offsetMs;
    private final boolean smooth;
    /** 厚度覆盖。{@code null}=未设置;非null=覆盖厚度。 */
    private final Float thickness;

    private OutlineDef(int[] colors, int periodMs, int offsetMs, boolean smooth, Float thickness) {
        this.colors = colors;
        this.periodMs = periodMs;
        this.offsetMs = offsetMs;
        this.smooth = smooth;
        this.thickness = thickness;
    }

    /**
     * 解析并校验 JSON 树,返回 {@link OutlineDef}。结构性问题抛{@link IllegalArgumentException}。
     *
     * <p>基础字段:
     * <ul>
     *   <li>{@code mode} — {@code "static"} / {@code "cycle"},默认 {@code "static"}</li>
     *   <li>{@code period_ms} — 数字,夹到 {@code [MIN_PERIOD_MS, MAX_PERIOD_MS]},默认 {@link #DEFAULT_PERIOD_MS}</li>
     * </ul>
     *
     * <p>模式特定字段:
     * <ul>
     *   <li>{@code static} — 要 {@code color}({@code "#RRGGBB"} / {@code "#AARRGGBB"})</li>
     *   <li>{@code cycle} — 要 {@code colors}(非空数组),{@code easing} 可省(默认 {@code linear})</li>
     * </ul>
     *
     * <ul>
     *   <li>{@code offset_ms} — 数字,任意值,默认 {@code 0}</li>
     * </ul>
     */
    public static OutlineDef parse(JsonElement root) {
        if (!root.isJsonObject()) {
            throw new IllegalArgumentException("顶层必须是 JSON 对象");
        }
        JsonObject json = root.getAsJsonObject();

        boolean cycle;
        switch (GsonHelper.m_13851_(json, "mode", "static")) {
            case "static" -> cycle = false;
            case "cycle" -> cycle = true;
            default -> throw new IllegalArgumentException("mode 必须是 \"static\" 或 \"cycle\"," +
                "实为 \"" + GsonHelper.m_13851_(json, "mode", "") + "\"");
        }

        boolean smooth;
        // Easing is checked even in static mode, so a bad easing value rejects a static definition
        // too.
        switch (GsonHelper.m_13851_(json, "easing", "linear")) {
            case "linear" -> smooth = false;
            case "smooth" -> smooth = true;
            default -> throw new IllegalArgumentException("easing 必须是 \"linear\" 或 \"smooth\"," +
                "实为 \"" + GsonHelper.m_13851_(json, "easing", "") + "\"");
        }

        int periodMs = clampPeriod(GsonHelper.m_13824_(json, "period_ms", DEFAULT_PERIOD_MS));
        // The offset is not clamped. colorAt subtracts it in long arithmetic, so any int value is
        // accepted.
        int offsetMs = GsonHelper.m_13824_(json, "offset_ms", 0);
        Float thickness = parseThickness(json);
        // This order decides which error is reported first: a thickness error is raised before a
        // colour error.
        int[] colors = parseColors(json, cycle);
        return new OutlineDef(colors, periodMs, offsetMs, smooth, thickness);
    }

    private static int clampPeriod(int raw) {
        return Math.max(MIN_PERIOD_MS, Math.min(MAX_PERIOD_MS, raw));
    }

    /** 读{@code thickness}字段;缺省返回 null,负数抛异常。 */
    private static Float parseThickness(JsonObject json) {
        if (!json.has("thickness")) return null;
        float value = GsonHelper.m_13915_(json, "thickness");
        if (value < 0) {
            throw new IllegalArgumentException("thickness 不能为负,实为 " + value);
        }
        return value;
    }

    /** 静态模式读{@code color}(必须存在,作为唯一调色板元素);周期模式读{@code colors}
     *  (非空数组,允许 1 个或多个——1 个 = 纯静态颜色)。 */
    private static int[] parseColors(JsonObject json, boolean cycle) {
        if (cycle) {
            if (!json.has("colors") || !json.get("colors").isJsonArray()) {
                throw new IllegalArgumentException("cycle 模式必须提供 colors 数组");
            }
            JsonArray array = json.getAsJsonArray("colors");
            if (array.isEmpty()) {
                throw new IllegalArgumentException("colors 数组不能为空");
            }
            int[] colors = new int[array.size()];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = parseColor(GsonHelper.m_13805_(array.get(i), "colors[" + i + "]"));
            }
            return colors;
        }
        return new int[]{parseColor(GsonHelper.m_13906_(json, "color"))};
    }

    /**
     * 把{@code "#RRGGBB"} 或{@code "#AARRGGBB"} 解析成 0xAARRGGBB 整型。
     * 结果的 alpha 总是强制为 0xFF。
     */
    private static int parseColor(String text) {
        String hex = text.startsWith("#") ? text.substring(1) : text;
        long value;
        try {
            // The value is parsed as a long because 8 hex digits overflow a positive int. The
            // parse runs before the length check, so "#zz" reports non-hex rather than bad length.
            value = Long.parseLong(hex.toLowerCase(Locale.ROOT), 16);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("颜色 \"" + text + "\" 不是合法的十六进制");
        }
        if (hex.length() != 6 && hex.length() != 8) {
            throw new IllegalArgumentException("颜色 \"" + text + "\" 需为 #RRGGBB 或 #AARRGGBB");
        }
        // Alpha is always forced: "#00FF0000" becomes 0xFFFF0000.
        return (int)(value | 0xFF000000L);
    }

    /** {@code colors} 元素数不小于 2 才参与插值,否则视为纯静态颜色。 */
    public boolean isAnimated() {
        // A one-element cycle palette counts as static.
        return colors.length >= 2;
    }

    /** 纯静态颜色(0xAARRGGBB);{@link #isAnimated()} 为 false 时调用。 */
    public int color() {
        return colors[0];
    }

    /**
     * 算出 {@code nowMs} 时刻的插值颜色(0xAARRGGBB)。单元素时直接返回该颜色。
     * 把 {@code nowMs} 减去 {@code offset_ms} 后对 {@code period_ms} 取周期,周期切成
     * {@code colors.length} 个等长段,每段在相邻颜色间插值(最后一段绕回第一个),
     * {@code easing} 为 {@code smooth} 时对段内位置做 smoothstep 重映射。
     */
    public int colorAt(long nowMs) {
        int[] c = colors;
        if (c.length == 1) return c[0];
        // floorMod keeps t in [0, periodMs) even when nowMs is below the offset.
        long t = Math.floorMod(nowMs - offsetMs, periodMs);
        // Example: period 5000, two colours, t=3750 gives pos=1.5, index 1 and f=0.5, blending
        // from c[1] halfway back to c[0].
        double pos = (double) t / periodMs * c.length;
        int index = (int) pos;
        float f = (float) (pos - index);
        int from = c[index % c.length];
        int to = c[(index + 1) % c.length];
        // Smoothstep 3f²−2f³; f=0.25 maps to 0.15625 and keeps the endpoints 0 and 1.
        float blend = smooth ? f * f * (3.0f - 2.0f * f) : f;
        return lerpRgb(from, to, blend);
    }

    /**
     * 厚度覆盖;{@code null} = 未设置。
     */
    public Float thickness() {
        return thickness;
    }

    private static int lerpRgb(int from, int to, float f) {
        // The cast truncates toward zero. Each channel stays in 0..255 because f is below 1.
        // Inputs' alpha is ignored and the result is always opaque.
        int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * f);
        int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * f);
        int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * f);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
