package com.britenix.reignofnether.hud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

import org.joml.Matrix3x2fStack;

/*
	Animated title plate: an anvil-textured plate drops on two chains and swings, the word
	"NATIONS" flies in and slams into it, then glows as lava above a slowly filling lava pool,
	with drips, embers and steam.
*/
public final class TitleSeal {

	private static final Identifier PLATE_TEX = Identifier.withDefaultNamespace("textures/block/anvil.png");
	private static final Identifier GOLD      = Identifier.withDefaultNamespace("textures/block/gold_block.png");

	private static final long DROP_MS  = 420L;
	private static final long FLY_FROM = 580L;
	private static final long IMPACT   = 840L;
	private static final long SINK_MS  = 200L;
	private static final long COOL_MS  = 1800L;
	public  static final long IMPACT_MS = IMPACT;
	private static final long REVEAL  = FLY_FROM + 460L;

	private static final int PLATE_W = 136, PLATE_H = 32, DEPTH = 4;
	// inner field of the plate that the word sits in
	private static final int FIELD_X0 = -62, FIELD_X1 = 62, FIELD_Y0 = -10, FIELD_Y1 = 10;

	private static final float PX = 1.75f;        // wordmark pixel size in the plate's own frame
	private static final float WORD_Y = -3f;
	private static final float THICK  = 0.07f;    // depth of the flying word
	private static final float EYE_Y  = -34f;     // vanishing point of the flying word's perspective

	// ---- The word: 7-row glyphs, lit cells become the letters ----
	private static final String[][] GLYPHS = {
		{"X...X", "XX..X", "X.X.X", "X..XX", "X...X", "X...X", "X...X"},  // N
		{".XXX.", "X...X", "X...X", "XXXXX", "X...X", "X...X", "X...X"},  // A
		{"XXXXX", "..X..", "..X..", "..X..", "..X..", "..X..", "..X.."},  // T
		{"XXX",   ".X.",   ".X.",   ".X.",   ".X.",   ".X.",   "XXX"},   // I
		{".XXX.", "X...X", "X...X", "X...X", "X...X", "X...X", ".XXX."},  // O
		{"X...X", "XX..X", "X.X.X", "X..XX", "X...X", "X...X", "X...X"},  // N
		{".XXXX", "X....", "X....", ".XXX.", "....X", "....X", "XXXX."}, // S
	};
	private static final int GAP   = 2;
	/**
	 * Each glyph takes its width plus one thickening column plus GAP; the trailing GAP of the last
	 * letter is dropped. With six 5-wide letters and one 3-wide: 6*8 + 6 - 2 = 52 columns.
	 */
	private static final int TOTAL = Arrays.stream(GLYPHS).mapToInt(g -> g[0].length() + 1 + GAP).sum() - GAP;
	private static final boolean[][] LIT = new boolean[7][TOTAL];
	private static final int[] LETTER_OF = new int[TOTAL];
	static {
		int ox = 0;
		for (int li = 0; li < GLYPHS.length; li++) {
			String[] gl = GLYPHS[li];
			int w = gl[0].length();
			// The bound check matters for the last letter, whose gap columns run past TOTAL; every
			// column, gaps included, maps to a letter so per-letter effects cover the whole span.
			for (int col = 0; col < w + 1 + GAP && ox + col < TOTAL; col++) LETTER_OF[ox + col] = li;
			for (int row = 0; row < 7; row++) for (int col = 0; col < w + 1; col++)
				// every stroke is thickened by one pixel to the right
				LIT[row][ox + col] = (col < w && gl[row].charAt(col) == 'X') || (col > 0 && gl[row].charAt(col - 1) == 'X');
			ox += w + 1 + GAP;
		}
	}
	private static boolean lit(int x, int row) {
		return row >= 0 && row < 7 && x >= 0 && x < TOTAL && LIT[row][x];
	}

	// horizontal runs of lit cells: {x0, x1 exclusive, row}
	private static final List<int[]> RUNS = new ArrayList<>();
	static {
		for (int row = 0; row < 7; row++) for (int x = 0; x < TOTAL; x++) {
			if (LIT[row][x]) {
				int x1 = x;
				while (x1 + 1 < TOTAL && LIT[row][x1 + 1]) x1++;
				RUNS.add(new int[]{x, x1 + 1, row});
				x = x1;
			}
		}
	}

	private static final int CHAIN_X = 52;
	public static final float SIGN_HEIGHT = 38f;

	private TitleSeal() {}

	// ---- Cue one-shots (fire at most once until reset) ----
	private static boolean rattled, caught, whooshed, struck, hissed;
	public static void reset() { rattled = caught = whooshed = struck = hissed = false; }

	// ---- Helpers ----
	private static float rnd(int i, int salt) {
		// Integer hash of index and salt, so particle positions stay the same every frame without
		// stored state; overflow is intended and wraps.
		int h = i * 374761393 + salt * 668265263;
		h = (h ^ (h >>> 13)) * 1274126177;
		// Keeps the low 16 bits, giving a value in [0, 1].
		return ((h ^ (h >>> 16)) & 0xFFFF) / 65535f;
	}
	private static int argb(float a, int rgb) {
		// Alpha is clamped so over- or under-range fades never wrap into other channels.
		return (Mth.clamp((int) (a * 255), 0, 255) << 24) | (rgb & 0xFFFFFF);
	}
	private static int mix(int c1, int c2, float t) {
		t = Mth.clamp(t, 0f, 1f);
		int r = (int) Mth.lerp(t, (c1 >> 16) & 0xFF, (c2 >> 16) & 0xFF);
		int g = (int) Mth.lerp(t, (c1 >> 8) & 0xFF, (c2 >> 8) & 0xFF);
		int b = (int) Mth.lerp(t, c1 & 0xFF, c2 & 0xFF);
		return (r << 16) | (g << 8) | b;
	}
	private static void play(SoundEvent sound, float pitch, float volume) {
		Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
	}
	private static void tile(GuiGraphicsExtractor g, Identifier tex, int x, int y, int w, int h, int argb) {
		for (int tx = 0; tx < w; tx += 16) for (int ty = 0; ty < h; ty += 16)
			g.blit(RenderPipelines.GUI_TEXTURED, tex, x + tx, y + ty, 0f, 0f, Math.min(16, w - tx), Math.min(16, h - ty), 16, 16, argb);
	}
	private static int lava(float v) {
		v = Mth.clamp(v, 0f, 1f);
		if (v < 0.35f) return mix(0x8A1A08, 0xD8380C, v / 0.35f);
		if (v < 0.7f)  return mix(0xD8380C, 0xFF7A16, (v - 0.35f) / 0.35f);
		return mix(0xFF7A16, 0xFFD45A, (v - 0.7f) / 0.3f);
	}

	// ---- Motion: spring knocks (impulse + decaying sine) feeding the sign's swing ----
	private static float knock(long ms, float amp, float tau, float period) {
		// Zero before the knock starts and after five time constants, where the exp factor is
		// below 1% and not worth computing.
		if (ms < 0 || ms > tau * 5) return 0f;
		return amp * (float) Math.exp(-ms / tau) * (float) Math.sin(ms * 2 * Math.PI / period);
	}
	private static float swing(long since) {
		// A small swing when the chains catch the plate and a larger one when the word strikes it.
		return knock(since - DROP_MS, 1.2f, 420f, 900f)
			+ knock(since - IMPACT, 3.6f, 850f, 1150f);
	}
	private static float plateTop(long since, float chainUnits) {
		float from = -40f;
		// After the drop the plate hangs exactly at chain length; the ease only runs while since <
		// DROP_MS.
		if (since >= DROP_MS) return chainUnits;
		float k = since / (float) DROP_MS, c1 = 2.4f, c3 = c1 + 1f;
		k--;
		// k runs from -1 to 0, so e goes from 0 to 1 with a bump past 1 on the way.
		float e = 1f + c3 * k * k * k + c1 * k * k; // back ease-out: overshoots, then settles
		return from + (chainUnits - from) * e;
	}
	private static void signFrame(Matrix3x2fStack pose, float cx, float anchorY, float size, long since) {
		pose.translate(cx, anchorY);
		pose.rotate((float) Math.toRadians(swing(since)));
		pose.scale(size, size);
	}

	private static void sounds(long since) {
		if (since >= 0 && !rattled) { rattled = true;
			play(SoundEvents.ARMOR_EQUIP_CHAIN.value(), 0.75f, 0.7f); }
		// Timed to when the eased drop first reaches the chain length, not to DROP_MS.
		if (since >= 231f && !caught) { caught = true;
			play(SoundEvents.CHAIN_HIT, 0.7f, 0.8f);
			play(SoundEvents.CHAIN_PLACE, 0.6f, 0.6f); }     // chains catch the plate
		if (since >= FLY_FROM && !whooshed) { whooshed = true;
			play(SoundEvents.BLAZE_SHOOT, 0.6f, 0.35f); }    // word flies in
		if (since >= IMPACT && !struck) { struck = true;
			play(SoundEvents.ANVIL_LAND, 0.72f, 0.6f);
			play(SoundEvents.IRON_DOOR_CLOSE, 0.55f, 0.8f);
			play(SoundEvents.GENERIC_EXPLODE.value(), 0.7f, 0.22f);
			play(SoundEvents.CHAIN_HIT, 0.9f, 0.6f); }
	}

	// ---- Behind layer: chains, the plate and, once revealed, the settled word ----
	public static void drawBehind(GuiGraphicsExtractor g, float cx, float anchorY, float chainLen, float size,
								  long since, float clipTop, int width, int height) {
		if (since <= 0) return;
		sounds(since);
		Matrix3x2fStack pose = g.pose();
		float chainUnits = chainLen / size;
		float top = plateTop(since, chainUnits);
		// Impact glow fades linearly from 1 to 0 over 900 ms after impact; drawPlate squares it.
		float flash = since < IMPACT ? 0f : Math.max(0f, 1f - (since - IMPACT) / 900f);

		// Clips everything above clipTop so chains and plate can slide in from behind a header.
		g.enableScissor(0, (int) clipTop, width, height);
		pose.pushMatrix();
		signFrame(pose, cx, anchorY, size, since);
		drawChains(g, top);
		// The plate's centre sits 16 units below its top, half of PLATE_H.
		pose.translate(0f, top + 16f);
		drawPlate(g, 1f, flash);
		// Until REVEAL the word is drawn by drawFront instead, so it is never drawn twice.
		if (since >= REVEAL) drawWord(g, since - REVEAL);
		pose.popMatrix();
		g.disableScissor();
	}

	// ---- Front layer: the flying word, its sink into the plate, and the impact burst ----
	public static void drawFront(GuiGraphicsExtractor g, float cx, float anchorY, float chainLen, float size, long since) {
		if (since < FLY_FROM) return;
		Matrix3x2fStack pose = g.pose();
		float chainUnits = chainLen / size;
		double a = Math.toRadians(swing(since));
		// plate centre on screen, following the swing
		float down = (chainUnits + 16f) * size;
		// Same rotation as signFrame applied to the point (0, down): positive swing moves the
		// plate left.
		float pcx = cx - (float) Math.sin(a) * down;
		float pcy = anchorY + (float) Math.cos(a) * down;

		if (since < IMPACT) { // flight: swoops in from the upper right, shrinking onto the plate
			float k = (since - FLY_FROM) / (float) (IMPACT - FLY_FROM);
			// Quadratic falloff, 1 at launch, 0 at impact, so offset, tilt and scale all settle at
			// once.
			float far = (1f - k) * (1f - k);
			pose.pushMatrix();
			pose.translate(pcx + far * 90f * size, pcy - far * 55f * size);
			pose.rotate((float) Math.toRadians(-far * 20f));
			pose.scale(size, size);
			// Fades in over the first quarter of the flight.
			drawFlying(g, 1f + far * 3.6f, THICK, Math.min(1f, k * 4f), 0f, since / 1000f, size);
			pose.popMatrix();
		} else if (since < REVEAL) { // sinking in: thickness eases to zero while it turns white-hot
			float k = (since - IMPACT) / (float) SINK_MS;
			float e = 1f - (1f - k) * (1f - k);   // ease-out settle onto flush
			pose.pushMatrix();
			signFrame(pose, cx, anchorY, size, since);
			pose.translate(0f, chainUnits + 16f);
			float spin = since / 1000f;
			drawFlying(g, 1f, THICK * (1f - e), 1f, e, spin, size);
			pose.popMatrix();
		}
		long sinceBlow = since - IMPACT;
		if (sinceBlow >= 0 && sinceBlow < 700) drawBlow(g, pcx, pcy, size, sinceBlow);
	}

	// ---- Chains: alternating face-on and edge-on links from the plate upwards ----
	private static void drawChains(GuiGraphicsExtractor g, float plateTop) {
		final int IR = 0xFF1E2026, IC = 0xFFB4B8C4, ID = 0xFF9CA0AC, IS = 0xFF8C909C;
		final int IH = 0xFF4C505A, ISH = 0xFF6C707C;
		// One unit above the plate's top so the lowest link meets the eyelet.
		int bottom = (int) Math.floor(plateTop) - 1;
		for (int side : new int[]{-CHAIN_X, CHAIN_X}) {
			int x = side, i = 0;
			// Links step 4 units apart, alternating face-on and edge-on, climbing until past the
			// top of the field.
			for (int y = bottom - 7; y + 8 > FIELD_Y0; y -= 4) {
				if (i++ % 2 == 0) { // face-on link
					g.fill(x - 2, y + 1, x - 1, y + 6, IR); g.fill(x + 2, y + 1, x + 3, y + 6, IR);
					g.fill(x - 1, y, x + 2, y + 1, IR); g.fill(x - 1, y + 6, x + 2, y + 7, IR);
					g.fill(x - 1, y + 1, x, y + 6, IC); g.fill(x + 1, y + 1, x + 2, y + 6, ISH);
					g.fill(x, y + 1, x + 1, y + 2, IS); g.fill(x, y + 5, x + 1, y + 6, IH);
				} else {            // edge-on link
					g.fill(x - 1, y - 1, x + 2, y + 8, IR);
					g.fill(x, y, x + 1, y + 7, ID);
				}
			}
		}
	}

	// ---- The plate: shadow, depth, anvil face, gold trim, inner field, bolts, chain eyelets ----
	private static void drawPlate(GuiGraphicsExtractor g, float a, float flash) {
		final int STEEL_DARK = 0x17171B, STEEL_MID = 0x34343B, STEEL_HI = 0x55555F, BARK_HI = 0xCACAD2;
		int w = PLATE_W, h = PLATE_H, x = -w / 2, y = -h / 2;
		// drop shadow
		g.fill(x + 3,          y + 5, x + w + 4 + 3, y + h + 4 + 5, argb(a * 0.35f, 0));
		g.fill(x + 1,          y + 2, x + w + 4 + 1, y + h + 4 + 2, argb(a * 0.25f, 0));
		// plate thickness, darker toward the back
		for (int d = DEPTH; d >= 1; d--) {
			float t = (float) d / DEPTH;
			g.fill(x + d - 1, y + d - 1, x + w + d, y + h + d, argb(a, mix(STEEL_DARK, STEEL_MID, 1f - t)));
		}
		g.fill(x + w, y + 1, x + w + 1, y + h, argb(a * 0.6f, STEEL_HI));                   // side highlight
		g.fill(x - 1, y - 1, x + w + 1, y + h + 1, argb(a, 0x0E0E11));                      // dark outline
		tile(g, PLATE_TEX, x, y, w, h, argb(a, BARK_HI));                                   // plate face
		g.fill(x, y, x + w, y + 1, argb(a * 0.6f, 0xFFFFFF));                               // top highlight
		g.fill(x, y, x + 1, y + h, argb(a * 0.3f, 0xFFFFFF));
		g.fill(x, y + h - 1, x + w, y + h, argb(a * 0.55f, 0));
		g.fill(x + w - 1, y, x + w, y + h, argb(a * 0.45f, 0));
		// gold frame: dropped shadow, lit top/left, shaded right/bottom
		int tx = x + 3, ty = y + 3, tw = w - 6, th = h - 6;
		g.fill(tx - 1, ty - 1, tx + tw + 1, ty + th + 1, argb(a * 0.5f, 0));
		tile(g, GOLD, tx, ty, tw, 2, argb(a, 0xE8C060));
		tile(g, GOLD, tx, ty + th - 2, tw, 2, argb(a, 0xB08A38));
		tile(g, GOLD, tx, ty, 2, th, argb(a, 0xD4AE52));
		tile(g, GOLD, tx + tw - 2, ty, 2, th, argb(a, 0xA88232));
		g.fill(tx, ty, tx + tw, ty + 1, argb(a * 0.6f, 0xFFF4C0));                          // specular line
		// inner field the word sits in
		int fx = FIELD_X0, fy = FIELD_Y0, fw = FIELD_X1 - FIELD_X0, fh = FIELD_Y1 - FIELD_Y0;
		g.fill(fx - 1, fy - 1, fx + fw + 1, fy + fh + 1, argb(a, 0x0B0B0E));                // base border
		tile(g, PLATE_TEX, fx, fy, fw, fh, argb(a, 0x74747E));
		g.fill(fx, fy, fx + fw, fy + 2, argb(a * 0.55f, 0x000000));                         // inset shadow
		g.fill(fx, fy, fx + 1, fy + fh, argb(a * 0.45f, 0x000000));
		g.fill(fx, fy + fh - 1, fx + fw, fy + fh, argb(a * 0.25f, 0xFFFFFF));
		g.fill(fx + fw - 1, fy, fx + fw, fy + fh, argb(a * 0.2f, 0xFFFFFF));
		// impact glow on the field
		if (flash > 0f) g.fill(fx, fy, fx + fw, fy + fh, argb(flash * flash * 0.45f, 0xFF6A1A));
		// corner bolts
		for (int[] b : new int[][]{{x + 5, y + 5}, {x + w - 8, y + 5}, {x + 5, y + h - 8}, {x + w - 8, y + h - 8}}) {
			g.fill(b[0] - 1, b[1] - 1, b[0] + 4, b[1] + 4, argb(a * 0.6f, 0));             // bolt shadow
			g.fill(b[0], b[1], b[0] + 3, b[1] + 3, argb(a, 0xB8892E));                     // face
			g.fill(b[0], b[1], b[0] + 2, b[1] + 1, argb(a, 0xFFE9A0));                     // top lit quarter
			g.fill(b[0] + 2, b[1] + 2, b[0] + 3, b[1] + 3, argb(a, 0x5A3E0E));             // corner shade
		}
		// chain eyelets on the top edge
		for (int sx : new int[]{-CHAIN_X, CHAIN_X}) {
			g.fill(sx - 3, y - 4, sx + 4, y + 2, argb(a, 0x2A1C06));                       // dark outline
			g.fill(sx - 2, y - 3, sx + 3, y + 1, argb(a, 0xC8982E));                       // eyelet
			g.fill(sx - 2, y - 3, sx + 2, y - 2, argb(a, 0xFFE9A0));                       // lit top bar
			g.fill(sx - 1, y - 2, sx + 2, y, argb(a, 0x2A1C06));                           // hole
			g.fill(sx + 2, y - 2, sx + 3, y + 1, argb(a, 0x7A5414));                       // shade edge
		}
	}

	// ---- Flying word: stacked slices in perspective give it depth, front face in lava colours ----
	private static void slice(Matrix3x2fStack pose, float z, float zFar) {
		// deeper slices sit closer to EYE_Y and draw smaller
		pose.translate(0f, EYE_Y + (WORD_Y - EYE_Y) * zFar / z);
		pose.scale(1f / z, 1f / z);
		// Centres the 7-row word on its own origin before scaling cells to PX.
		pose.translate(-TOTAL / 2f * PX, -3.5f * PX);
		pose.scale(PX, PX);
	}

	private static void drawFlying(GuiGraphicsExtractor g, float scale, float thick, float alpha, float white,
								   float time, float size) {
		Matrix3x2fStack pose = g.pose();
		// Depth is the inverse of scale, so a word drawn 4.6 times larger sits nearer the eye; the
		// front face is thick nearer than the back.
		float zFar = 1f / scale, zNear = zFar - thick;
		// how far the front face spreads past the back one at the field edge, in screen pixels
		float spread = FIELD_X1 * size * (1f / zNear - 1f / zFar);
		// About one slice per 0.7 screen pixels of spread, so the sides look solid, capped at 44
		// for cost; at least one slice is always drawn.
		int slices = Mth.clamp((int) Math.ceil(spread / 0.7f), 1, 44);
		for (int i = 0; i < slices; i++) { // dark sides, back to front
			float t = (float) i / slices;
			int side = mix(mix(0x1C0603, 0x6A1A08, t), 0xFF7A20, white * 0.7f);
			pose.pushMatrix();
			slice(pose, zFar + (zNear - zFar) * t, zFar);
			// Sides draw whole runs instead of cells to cut fill calls.
			for (int[] run : RUNS) g.fill(run[0], run[2], run[1], run[2] + 1, argb(alpha, side));
			pose.popMatrix();
		}
		pose.pushMatrix(); // front face
		slice(pose, zNear, zFar);
		for (int row = 0; row < 7; row++) for (int x = 0; x < TOTAL; x++) {
			if (!LIT[row][x]) continue;
			float v = 0.66f + 0.14f * (float) Math.sin(x * 0.7 + row * 0.9 - time * 9f);
			if (!lit(x, row - 1)) v += 0.25f;
			// Top edges are lit and bottom or right edges shaded, giving a bevel.
			if (!lit(x, row + 1) || !lit(x + 1, row)) v -= 0.22f;
			g.fill(x, row, x + 1, row + 1, argb(alpha, mix(lava(v), 0xFFF6DC, white)));
		}
		pose.popMatrix();
	}

	// ---- Impact: an expanding ring round the plate and a burst of sparks and dust ----
	private static void drawBlow(GuiGraphicsExtractor g, float cx, float cy, float size, long ms) {
		float f = ms / 700f;
		int grow = (int) (f * 26f);
		// The ring grows 26 pixels outward horizontally and half that vertically over 700 ms.
		int hw = (int) (PLATE_W * size / 2f) + grow, hh = (int) (PLATE_H * size / 2f) + grow / 2;
		int ring = argb((1f - f) * (1f - f) * 0.5f, 0xFFE2B0);
		int ix = (int) cx, iy = (int) cy;
		g.fill(ix - hw, iy - hh, ix + hw, iy - hh + 1, ring);
		g.fill(ix - hw, iy + hh - 1, ix + hw, iy + hh, ring);
		g.fill(ix - hw, iy - hh, ix - hw + 1, iy + hh, ring);
		g.fill(ix + hw - 1, iy - hh, ix + hw, iy + hh, ring);
		float s = ms / 1000f;
		for (int i = 0; i < 40; i++) {
			// Two in three particles are sparks, the rest dust.
			boolean spark = i % 3 != 0; // the rest are dust
			float side = i % 2 == 0 ? 1f : -1f;
			float vx = side * (50f + rnd(i, 21) * 170f);
			float vy = -30f - rnd(i, 22) * (spark ? 150 : 50);
			float px = cx + side * PLATE_W * size * (0.1f + rnd(i, 23) * 0.4f) + vx * s;
			// Sparks fall faster than dust; the s*s term adds gravity.
			float py = cy + (rnd(i, 26) - 0.3f) * PLATE_H * size + vy * s + (spark ? 300 : 90) * s * s; // with gravity
			int col = spark ? (rnd(i, 24) < 0.4f ? 0xFFE27A : rnd(i, 24) < 0.75f ? 0xFF8A2A : 0xE0401A) : 0x9A948C;
			int sz = spark ? (rnd(i, 25) < 0.3f ? 2 : 1) : (rnd(i, 25) < 0.5f ? 2 : 3);
			g.fill((int) px, (int) py, (int) px + sz, (int) py + sz, argb((1f - f) * (spark ? 1f : 0.3f), col));
		}
	}

	// ---- The settled word: lava pool below, glowing letters, drips, embers and steam ----
	private static void drawWord(GuiGraphicsExtractor g, long ms) {
		float time = ms / 1000f;
		// white-hot blend, fading out over COOL_MS
		float heat = Math.max(0f, 1f - ms / (float) COOL_MS);
		heat *= heat;

		// Plays once per reveal until reset.
		if (!hissed) { hissed = true;
			play(SoundEvents.LAVA_EXTINGUISH, 1.15f, 0.4f);
			play(SoundEvents.LAVA_POP, 0.8f, 0.5f); }
		Matrix3x2fStack pose = g.pose();

		// lava pool filling the bottom of the field over 3.5 s
		float pool = Math.min(1f, ms / 3500f);
		// Pool rises from 0.5 to 2.5 field pixels.
		float poolH = 0.5f + pool * 2f; // pool height in field pixels
		if (pool > 0f) {
			int cols = (FIELD_X1 - FIELD_X0) / 2, levels = 4;
			float fw = FIELD_X1 - FIELD_X0;
			// warm glow above the pool
			g.fillGradient(FIELD_X0, 4, FIELD_X1, FIELD_Y1,
				argb(0f, 0xFF5A10), argb(0.22f * pool, 0xFF5A10));
			pose.pushMatrix();
			pose.translate(FIELD_X0, FIELD_Y1); // columns grow up from the field's bottom edge
			// Each column is two field pixels wide; levels split the pool height into four steps.
			pose.scale(fw / cols, poolH / levels);
			for (int i = 0; i < cols; i++) {
				float wave = 0.75f + 0.25f * (float) Math.sin(i * 0.55 - time * 2.1);
				// Never below one level, so every column stays visible.
				int hc = Math.max(1, Math.round(levels * wave));
				float v = 0.42f + 0.22f * (float) Math.sin(i * 0.47 - time * 1.6) // flow, not flicker
					+ 0.14f * (float) Math.sin(i * 0.19 + time * 0.8);
				g.fill(i, -hc, i + 1, 0, argb(Math.min(1f, pool * 3f), mix(lava(v), 0xFFF6DC, heat)));
				g.fill(i, -hc, i + 1, -hc + 1, argb(Math.min(1f, pool * 3f) * 0.6f, lava(v + 0.3f))); // bright crest
			}
			pose.popMatrix();
		}

		// letters in word pixels, row 0 at the top
		pose.pushMatrix();
		pose.translate(-TOTAL / 2f * PX, WORD_Y - 3.5f * PX);
		pose.scale(PX, PX);
		// Converts the pool surface from field pixels into word pixels, where row 0 is at WORD_Y -
		// 3.5*PX; drips fall to this line.
		float poolTop = (FIELD_Y1 - poolH - WORD_Y) / PX + 3.5f; // pool surface in word pixels
		g.fill(-2, -2, TOTAL + 2, 9, argb(0.06f + heat * 0.1f, 0xFF5A10)); // faint heat haze

		// Three full passes so all halos sit under all glows, and all glows under every letter
		// cell.
		for (int pass = 0; pass < 3; pass++) for (int row = 0; row < 7; row++) for (int x = 0; x < TOTAL; x++) {
			if (!LIT[row][x]) continue;
			if (pass == 0) { // dark halo
				g.fill(x - 1, row - 1, x + 2, row + 2, argb(0.22f, 0x050202));
			} else if (pass == 1) { // orange glow, pulsing per letter
				float pulse = 0.75f + 0.25f * (float) Math.sin(time * 2.2 + LETTER_OF[x] * 0.7);
				g.fill(x - 1, row - 1, x + 2, row + 2, argb((0.1f + heat * 0.12f) * pulse, 0xFF5A10));
			} else { // the letter cells, white-hot while heat lasts
				float v = 0.5f + 0.28f * (float) Math.sin(row * 0.95 - time * 2.6 + x * 0.23)
					+ 0.18f * (float) Math.sin(x * 0.61 + time * 1.3 + row * 0.4);
				if (!lit(x, row - 1))                         v += 0.12f;  // brighter top edges
				else if (!lit(x - 1, row) || !lit(x + 1, row) || !lit(x, row + 1)) v -= 0.2f; // darker other edges
				g.fill(x, row, x + 1, row + 1, argb(1f, mix(lava(v), 0xFFF6DC, heat)));
			}
		}

		// one drip per letter: forms under a bottom-row cell, falls, and splashes on the pool
		for (int li = 0; li < GLYPHS.length; li++) {
			int first = -1, count = 0;
			for (int x = 0; x < TOTAL; x++) if (LETTER_OF[x] == li && LIT[6][x]) {
				if (first < 0) first = x;
				count++;
			}
			// A letter with no lit bottom-row cell gets no drip.
			if (first < 0) continue;
			int s = first;
			// step to a random lit cell of the letter's bottom row
			for (int n = (int) (rnd(li, 31) * count); n > 0; n--) do s++; while (!LIT[6][s]);
			float period = 2.2f + rnd(li, 32) * 2.4f;
			// A per-letter random phase offset keeps drips from falling in step; u cycles from 0
			// to 1 once per period.
			float u = ((time + rnd(li, 33) * period) % period) / period;
			if (u < 0.6f) { // drop grows under the letter
				float gate = u / 0.6f, seg = gate * 1.6f;
				int len = (int) Math.ceil(seg);
				g.fill(s, 7, s + 1, 7 + len, argb(1f, lava(0.5f - len * 0.08f)));
			} else if (u < 0.82f) {
				float fall = (u - 0.6f) / 0.22f;
				// Starts just below the word (rows end at 7) and never moves upward if the pool
				// surface sits above the start.
				float y = 8.6f + fall * fall * Math.max(0f, poolTop - 8.6f); // accelerating fall into the pool
				pose.pushMatrix();
				pose.translate(s, y);
				g.fill(0, 0, 1, 1, argb(1f, lava(0.5f)));
				pose.popMatrix();
			} else if (u < 0.95f) { // splash on the pool surface
				float f = (u - 0.82f) / 0.13f;
				pose.pushMatrix();
				pose.translate(s - 1, poolTop - 0.6f);
				g.fill(0, 0, 3, 1, argb((1f - f) * 0.7f, 0xFFD45A));
				pose.popMatrix();
			}
		}
		for (int i = 0; i < 14; i++) { // rising embers
			float period = 1.4f + rnd(i, 41) * 1.2f;
			float u = ((time + rnd(i, 42) * period) % period) / period;
			float x = rnd(i, 43) * TOTAL + (float) Math.sin(time * 3 + i) * 1.2f;
			float y = 0.5f - u * 10f;
			pose.pushMatrix();
			pose.translate(x, y);
			pose.scale(0.6f, 0.6f);
			g.fill(0, 0, 1, 1, argb((1f - u) * 0.9f, rnd(i, 44) < 0.5f ? 0xFFD45A : 0xFF7A16));
			pose.popMatrix();
		}

		// steam puffs rising off the word during the first 1.5 s
		if (ms < 1500) {
			float f = ms / 1500f;
			for (int i = 0; i < 10; i++) {
				float x = (i + 0.5f + (rnd(i, 51) - 0.5f) * 0.8f) * TOTAL / 10f;
				float y = 3f - f * (7f + rnd(i, 52) * 6f);
				float sz = 1.5f + f * (2.5f + rnd(i, 53) * 2f);
				float a = (1f - f) * (1f - f) * 0.16f;
				pose.pushMatrix();
				pose.translate(x, y);
				pose.scale(sz, sz);
				g.fill(-1, -1, 1, 1, argb(a * 0.5f, 0xE8E8EC)); // outer puff
				pose.scale(0.6f, 0.6f);
				g.fill(-1, -1, 1, 1, argb(a, 0xF2F2F4)); // inner puff
				pose.popMatrix();
			}
		}
		pose.popMatrix();
	}
}
