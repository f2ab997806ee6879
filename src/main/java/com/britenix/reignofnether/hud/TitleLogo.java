package com.britenix.reignofnether.hud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

/** The animated title wordmark. The art is cut into 13 letter strips that fly in
 *  one after the other and settle into place, each throwing sparks as it lands.
 *
 *  Once settled, a glow pulses behind the letters, a gleam rakes across every few
 *  seconds, embers rise and the letters hop in a slow wave. The seal is drawn
 *  behind and in front of the word by TitleSeal. */
public final class TitleLogo {

    private static final Identifier LOGO =
            Identifier.withDefaultNamespace("textures/gui/title/minecraft.png");
    /** Letter mask used for the glow and shadow passes. */
    private static final Identifier MASK =
            Identifier.fromNamespaceAndPath("reignofnether", "textures/hud/title_logo_mask.png");
    /** Letter art drawn through the gleam band. */
    private static final Identifier FACE =
            Identifier.fromNamespaceAndPath("reignofnether", "textures/hud/title_logo_face.png");

    private static final int TW = 433, TH = 39;
    // {startU, endU} of each letter strip in the texture
    private static final int[][] LETTERS = {
            {1, 33}, {32, 65}, {64, 94}, {93, 126}, {126, 158},
            {168, 200}, {200, 233}, {243, 276}, {275, 308}, {307, 337},
            {336, 369}, {368, 401}, {400, 432}
    };

    private static final long FIRST_DELAY_MS = 250;
    private static final long STEP_MS = 85;
    private static final long FLIGHT_MS = 700;
    private static final long SPARK_MS = 600;
    /** how often the hop wave runs across the settled letters */
    private static final long WAVE_EVERY_MS = 7000;
    private static final int SPARKS = 7;
    /** how often the pale light rakes across the finished title */
    private static final long GLEAM_EVERY_MS = 6000;
    private static final long GLEAM_MS = 1100;
    private static final int EMBERS = 16;
    /** how long the logo shakes when the seal stamps */
    private static final long SHAKE_MS = 420;

    private static final int[] GRADIENT = new int[TH];
    static {
        for (int r = 0; r < TH; r++) {
            float f = r / (float) (TH - 1);
            // Three colour stops down the 39 rows: pale gold to gold over the first 35%, gold to
            // orange until 62%, orange to red for the rest. Row 0 gives f = 0 and row 38 gives f =
            // 1.
            GRADIENT[r] = f < 0.35f ? mix(0xFFF0A8, 0xFFCC3C, f / 0.35f)
                    : f < 0.62f ? mix(0xFFCC3C, 0xFF9420, (f - 0.35f) / 0.27f)
                    : mix(0xFF9420, 0xE8401C, (f - 0.62f) / 0.38f);
        }
    }

    private static long start = 0;
    private static Object lastScreen = null;
    /** per-letter {x, y, rot, scale, alpha} */
    private static final float[][] placed = new float[LETTERS.length][5];

    private TitleLogo() {}

    private static void restartFor(Object screen) {
        // The clock restarts only when a different screen object is passed in, so redrawing the
        // same screen keeps the animation running on.
        if (screen != lastScreen) {
            lastScreen = screen;
            start = Util.getMillis();
            TitleSeal.reset();
        }
    }

    /** stable per-letter pseudo random in [0,1] */
    private static float rnd(int i, int salt) {
        // Integer overflow is intended here: the multiplies and xor-shifts scramble i and salt,
        // and the low 16 bits are scaled to [0,1]. The same (i, salt) always gives the same value,
        // so paths, sparks and embers repeat identically every frame.
        int h = i * 374761393 + salt * 668265263;
        h = (h ^ (h >>> 13)) * 1274126177;
        return (((h ^ (h >>> 16)) & 0xFFFF) / 65535f);
    }

    private static float easeOutBack(float t) {
        float c1 = 1.70158f, c3 = c1 + 1;
        float u = t - 1;
        // Back easing: 0 at t = 0, 1 at t = 1, and above 1 shortly before the end.
        return 1 + c3 * u * u * u + c1 * u * u;
    }

    private static int argb(float alpha, int rgb) {
        return (Mth.clamp((int) (alpha * 255), 0, 255) << 24) | (rgb & 0xFFFFFF);
    }

    private static int mix(int c1, int c2, float t) {
        t = Mth.clamp(t, 0, 1);
        int r = (int) Mth.lerp(t, (c1 >> 16) & 0xFF, (c2 >> 16) & 0xFF);
        int g = (int) Mth.lerp(t, (c1 >> 8) & 0xFF, (c2 >> 8) & 0xFF);
        int b = (int) Mth.lerp(t, c1 & 0xFF, c2 & 0xFF);
        return (r << 16) | (g << 8) | b;
    }

    private static float scaleFor(int width) {
        // Capped at 0.66; below that the 433px art is fitted to the width minus 20px. At width 300
        // the scale is 280 / 433, about 0.647.
        return Math.min(0.66f, (width - 20) / (float) TW);
    }

    /** How far past the 256px texture area the wordmark extends on each side. */
    public static float extraHalfWidth(int width) {
        // Half of the scaled 433px width minus 128, half of 256. At scale 0.66 this is about 142.9
        // - 128 = 14.9px on each side.
        return TW * scaleFor(width) / 2f - 128f;
    }

    /** Top of the highest visible wide button on the screen, or a default below the
     *  title when there is none. Used to fit the seal into the gap above the buttons. */
    private static int buttonsTop(Object screen, int height) {
        int top = Integer.MAX_VALUE;
        if (screen instanceof Screen s) {
            for (GuiEventListener child : s.children()) {
                // Only widgets at least 98px wide count, so small icon buttons do not cut into the
                // room left for the seal.
                if (child instanceof AbstractWidget w
                        && w.visible && w.getWidth() >= 98) {
                    top = Math.min(top, w.getY());
                }
            }
        }
        return top == Integer.MAX_VALUE ? height / 4 + 48 : top;
    }
    /** One letter strip drawn centred on its placed position, plus a shift. */
    private static void letterShifted(GuiGraphicsExtractor g, Identifier tex, int i,
                                      float dx, float dy, int colour) {
        float[] p = placed[i];
        // Strip ends are inclusive, so {1, 33} is 33px wide. Neighbouring strips share a column.
        int u0 = LETTERS[i][0], lw = LETTERS[i][1] + 1 - u0;
        var pose = g.pose();
        pose.pushMatrix();
        pose.translate(p[0], p[1]);
        pose.rotate(p[2]);
        pose.scale(p[3], p[3]);
        pose.translate(dx, dy);
        // Drawn centred on the origin, so the pose rotation and scale pivot on the letter's
        // centre.
        g.blit(RenderPipelines.GUI_TEXTURED, tex, -lw / 2, -TH / 2, u0, 0, lw, TH, TW, TH, colour);
        pose.popMatrix();
    }

    /** Paint one letter in the gold gradient, one texture row at a time. */
    private static void letterInGold(GuiGraphicsExtractor g, int i, float alpha) {
        float[] p = placed[i];
        int u0 = LETTERS[i][0], lw = LETTERS[i][1] + 1 - u0;
        var pose = g.pose();
        pose.pushMatrix();
        pose.translate(p[0], p[1]);
        pose.rotate(p[2]);
        pose.scale(p[3], p[3]);
        for (int r = 0; r < TH; r++) {
            // One blit per texture row, because each row takes its own gradient colour from
            // GRADIENT.
            g.blit(RenderPipelines.GUI_TEXTURED, LOGO, -lw / 2, -TH / 2 + r, u0, r,
                    lw, 1, TW, TH, argb(alpha, GRADIENT[r]));
        }
        pose.popMatrix();
    }

    public static void draw(GuiGraphicsExtractor g, Object screen, int width) {
        restartFor(screen);
        var mc = Minecraft.getInstance();
        // hold the animation at its start while a loading overlay is showing
        if (mc.gui.overlay() != null) {
            // Pushing start forward every frame keeps t near 0 until the overlay is gone.
            start = Util.getMillis();
        }
        final long t = Util.getMillis() - start;
        final int height = mc.getWindow().getGuiScaledHeight();

        final float scale = scaleFor(width);
        final float x0 = width / 2f - TW * scale / 2f;
        final float y0 = 30;
        final float renderH = TH * scale;
        final var pose = g.pose();

        // With 13 letters this is 250 + 12 * 85 + 700 = 1970 ms, when the last letter finishes its
        // flight.
        final long allLanded = FIRST_DELAY_MS + (LETTERS.length - 1) * STEP_MS + FLIGHT_MS;
        // the seal enters a beat after the word lands
        final long sealStart = allLanded + 200;
        // The stamp lands 840 ms after the seal starts entering, so the shake begins at 1970 + 200
        // + 840 = 3010 ms.
        final long stampAt = sealStart + 840; // when the seal stamps down
        final long sinceBlow = t - stampAt;
        float sx = 0, sy = 0;
        if (sinceBlow >= 0 && sinceBlow < SHAKE_MS) {
            float env = 1f - sinceBlow / (float) SHAKE_MS;
            env *= env; // the shake dies fast
            sx = (float) Math.sin(sinceBlow * 0.09) * 3.2f * env;
            sy = (float) Math.cos(sinceBlow * 0.13) * 2.4f * env;
        }
        pose.pushMatrix();
        pose.translate(sx, sy);

        // the sign hangs below the word, sized to the room left above the buttons
        final float room = buttonsTop(screen, height) - (y0 + renderH);
        final float maxSign = 14;
        // Sign scale fits the room above the buttons, clamped between 0.6 and 1.08 scaled by how
        // far the logo is shrunk below 0.66.
        final float signWanted = Mth.clamp((room - 6 - maxSign) / 38f,
                0.6f, (scale / 0.66f) * 1.08f);
        final float neckGap = Mth.clamp(room - 6 - 38 * signWanted,
                3f, 26f);
        final float anchorY = y0 + renderH - 6 * scale;

        TitleSeal.drawBehind(g, width / 2f, anchorY, y0 + renderH - anchorY + neckGap,
                signWanted, t - sealStart, y0 + renderH * 0.4f, width, height);

        // ── flight paths ──
        boolean anyFlying = false;
        for (int i = 0; i < LETTERS.length; i++) {
            int u0 = LETTERS[i][0], lw = LETTERS[i][1] + 1 - u0;
            long since = t - FIRST_DELAY_MS - i * STEP_MS;
            float[] p = placed[i];
            // Letters not yet thrown get alpha 0, and every draw pass below skips alpha 0, so they
            // stay invisible while placed[] still holds stale position values.
            if (since <= 0) { p[4] = 0; continue; }
            float k = Math.min(1f, since / (float) FLIGHT_MS);
            if (k < 1f) anyFlying = true;
            // easeOutBack overshoots past 1 near the end, so fly briefly goes negative and the
            // letter swings slightly past its resting spot before settling at fly = 0.
            float fly = 1f - easeOutBack(k); // 1 = thrown, 0 = delivered

            float fromX = (rnd(i, 1) - 0.5f) * 420;
            float fromY = -140 - rnd(i, 2) * 140;
            float fromRot = (rnd(i, 3) - 0.5f) * 110;
            float bob = 0;
            if (t > allLanded + 600) { // a small hop wave runs across the settled letters
                // The remainder is taken before subtracting i * 60, so each letter hops 60 ms
                // after the one before it; with 13 letters the last starts 720 ms in and ends by
                // 1100 ms, well inside the 7000 ms cycle.
                long wave = (t - allLanded - 600) % WAVE_EVERY_MS - i * 60L;
                if (wave > 0 && wave < 380) bob = (float) Math.sin(wave / 380.0 * Math.PI) * 2.2f;
            }
            p[0] = x0 + (u0 + lw / 2f) * scale + fromX * fly;
            p[1] = y0 + renderH / 2f + fromY * fly - bob;
            p[2] = (float) Math.toRadians(fromRot * fly);
            p[3] = scale * (1f + fly * 1.6f); // pieces leave huge, settle small
            // Alpha reaches full at k = 1/3.5, about 200 ms into a 700 ms flight, so letters are
            // solid well before they land.
            p[4] = Math.min(1f, k * 3.5f);
        }

        // ── pass 1: pulsing glow around each letter ──
        float breathe = 0.75f + 0.25f * (float) Math.sin(t / 900.0);
        for (int i = 0; i < LETTERS.length; i++) {
            float a = placed[i][4];
            if (a <= 0) continue;
            // Each of the 12 angles, 30 degrees apart, draws one outer ring point at radius 6 and
            // one inner at radius 3, both nudged down.
            for (int d = 0; d < 12; d++) { // two rings of twelve offsets each
                double ang = d * Math.PI / 6;
                letterShifted(g, MASK, i, (float) Math.cos(ang) * 6, (float) Math.sin(ang) * 6 + 2,
                        argb(a * 0.05f * breathe, 0xFF2A08));
                letterShifted(g, MASK, i, (float) Math.cos(ang) * 3, (float) Math.sin(ang) * 3 + 1,
                        argb(a * 0.08f * breathe, 0xFF5A14));
            }
        }
        // ── pass 2: drop shadow ──
        for (int i = 0; i < LETTERS.length; i++) {
            if (placed[i][4] > 0) letterShifted(g, MASK, i, 2.5f, 3.5f, argb(placed[i][4] * 0.5f, 0x0A0204));
        }
        // ── pass 3: the letters in the gold gradient ──
        for (int i = 0; i < LETTERS.length; i++) {
            if (placed[i][4] > 0) letterInGold(g, i, placed[i][4]);
        }

        // ── periodic gleam across the finished title ──
        long sinceLanded = t - allLanded - 1200;
        // The gleam waits 1200 ms after landing and never runs while any letter is still in
        // flight.
        if (sinceLanded > 0 && !anyFlying) {
            long envt = sinceLanded % GLEAM_EVERY_MS;
            if (envt < GLEAM_MS) {
                float k = envt / (float) GLEAM_MS;
                // Smoothstep, so the band starts and stops gently across the title.
                k = k * k * (3 - 2 * k);
                float bandW = 14 * scale;
                float slant = 9 * scale; // heavy lean, top pushed right
                float startX = x0 - 40 * scale;
                float xAt = startX + (TW * scale + 80 * scale) * k;
                int slices = 8;
                float sh = renderH / slices;
                for (int layer = 0; layer < 3; layer++) {
                    float lw2 = bandW * (layer == 0 ? 1.7f : layer == 1 ? 1f : 0.4f);
                    float half = lw2 / 2, a = layer == 0 ? 0.18f : layer == 1 ? 0.30f : 0.6f;
                    for (int s = 0; s < slices; s++) {
                        // Upper slices sit further right by up to 7/8 of the slant, which makes
                        // the band lean.
                        float cx = xAt + (slices - 1 - s) * slant / slices;
                        int sy0 = (int) Math.floor(y0 + s * sh);
                        int sy1 = (int) Math.ceil(y0 + (s + 1) * sh);
                        // The scissor clips the bright face art to this slice of the band. Three
                        // layers of different widths and strengths stack into a soft-edged band.
                        g.enableScissor((int) (cx - half), sy0, (int) Math.ceil(cx + half), sy1);
                        for (int i = 0; i < LETTERS.length; i++)
                            letterShifted(g, FACE, i, 0, 0, argb(a, 0xFFFDF0));
                        g.disableScissor();
                    }
                }
            }
        }

        // ── sparks thrown off as each letter lands ──
        for (int i = 0; i < LETTERS.length; i++) {
            long since = t - FIRST_DELAY_MS - i * STEP_MS;
            int u0 = LETTERS[i][0], lw = LETTERS[i][1] + 1 - u0;
            float cx = x0 + (u0 + lw / 2f) * scale;
            long landedFor = since - FLIGHT_MS;
            // Sparks live only during the first 600 ms after each letter lands.
            if (landedFor <= 0 || landedFor >= SPARK_MS) continue;
            float s = landedFor / 1000f, life = 1f - landedFor / (float) SPARK_MS;
            for (int k = 0; k < SPARKS; k++) {
                float vx = (rnd(i * 31 + k, 4) - 0.5f) * 130, vy = -40 - rnd(i * 31 + k, 5) * 90;
                float px = cx + (rnd(i * 31 + k, 6) - 0.5f) * lw * scale + vx * s;
                // Sparks start just above the base of the letters, rise first (vy is negative),
                // then fall under the 220 * s^2 term.
                float py = y0 + renderH - 2 + vy * s + 220 * s * s;
                int col = rnd(i * 31 + k, 7) < 0.5f ? 0xF2C94C : 0xFF8A2A;
                int px2 = rnd(i * 31 + k, 8) < 0.4f ? 2 : 1;
                g.fill((int) px, (int) py, (int) px + px2, (int) py + px2, argb(life, col));
            }
        }
        // embers drifting up through the whole mark once every letter has landed:
        // each rises, fades in, fades out mid-climb and starts over
        if (t > allLanded) {
            float settle = (t - allLanded) / 1000f;
            float fullness = Math.min(1f, settle / 1.5f);
            for (int e = 0; e < EMBERS; e++) {
                float period = 2.2f + rnd(e, 61) * 2.4f;
                // Each ember has its own period of 2.2 to 4.6 s and its own phase, so the 16
                // embers do not rise together.
                float u = ((settle + rnd(e, 62) * period) % period) / period;
                float ex = x0 + (0.04f + rnd(e, 63) * 0.92f) * TW * scale
                        + (float) Math.sin(settle * 2.1 + e) * 3f; // sideways drift
                float ey = y0 + renderH * (0.35f + rnd(e, 64) * 0.5f) - u * (22 + rnd(e, 65) * 18);
                // Alpha ramps up over the first 15% of the climb, then fades linearly to 0 at the
                // top. fullness brings all embers in over the first 1.5 s.
                float a = fullness * (u < 0.15f ? u / 0.15f : 1f - (u - 0.15f) / 0.85f) * 0.85f;
                int col = rnd(e, 66) < 0.45f ? 0xFFD45A : rnd(e, 66) < 0.8f ? 0xFF8A2A : 0xFF4A18;
                pose.pushMatrix();
                pose.translate(ex, ey);
                if (rnd(e, 67) < 0.6f) pose.scale(0.5f, 0.5f); // some embers are half size
                g.fill(0, 0, 1, 1, argb(a, col));
                pose.popMatrix();
            }
        }

        // The front part of the seal is drawn after the letters, so it covers them, and it is
        // drawn inside the shake transform.
        TitleSeal.drawFront(g, width / 2f, anchorY, y0 + renderH - anchorY + neckGap, signWanted, t - sealStart);

        pose.popMatrix();
    }
}
