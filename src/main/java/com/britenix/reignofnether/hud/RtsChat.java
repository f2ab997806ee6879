package com.britenix.reignofnether.hud;

import com.britenix.reignofnether.nation.gui.NationGuiUtil;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.util.Mth;

/**
 * Layout and drawing helpers for the chat while the RTS view is on, keeping it clear of the
 * HUD panels at the bottom left of the screen.
 */
public final class RtsChat {

	private static final Minecraft MC = Minecraft.getInstance();

	/** How far the chat drops while it is open. */
	public static final int OPEN_DROP = 19;

	private RtsChat() {
	}

	public static boolean active() {
		return OrthoviewClientEvents.isEnabled();
	}

	/** Caps the chat width at 9/20 of the scaled screen width, but never below 180. */
	public static int capWidth(int width) {
		int screen = MC.getWindow().getGuiScaledWidth();
		// On a 640 wide scaled screen the cap is 288; on a 320 wide one 9/20 gives 144, so the
		// floor of 180 applies.
		return Math.min(width, Math.max(180, screen * 9 / 20));
	}

	/** The right edge of the chat panel in screen coordinates. */
	public static int panelRight(ChatComponent chat) {
		double scale = chat.getScale();
		// The chat width is divided by the scale and rounded up, and 12 is added before scaling
		// back; at width 320 and scale 0.5 that is (640 + 12) * 0.5 = 326.
		int k = Mth.ceil(chat.getWidth() / scale);
		return (int) Math.ceil((k + 12) * scale);
	}

	/**
	 * How far the chat has to be lifted so that it sits above the HUD panels below it.
	 * Zero means nothing is in the way.
	 */
	public static int lift(ChatComponent chat, int screenHeight) {
		// Only panels up to the chat's right edge count, so a narrower chat may need no lift.
		int top = HudClientEvents.getHudTopLeft(panelRight(chat), screenHeight);
		int bottom = screenHeight - 40;
		// Keeps a 4-pixel gap above the panels; with bottom 440 and the panels' top at 400 the
		// lift is 440 - 396 = 44.
		return Math.max(0, bottom - (top - 4));
	}

	/**
	 * How many lines of room the closed chat has between its bottom and the HUD panels above
	 * it at the left of the screen.
	 */
	public static int closedRoom(ChatComponent chat, int screenHeight) {
		// Starts from where the chat's bottom actually is after it has been lifted.
		int bottom = screenHeight - 40 - lift(chat, screenHeight);
		int top = HudClientEvents.getHudBottomTopLeft(panelRight(chat), screenHeight)
				+ 3;
		// The room is divided by the chat scale, so a scale of 0.5 doubles the line count; a
		// negative room gives zero.
		return Math.max(0, (int) ((bottom - top) / chat.getScale()));
	}

	/** The chat box: drop shadow, dark gradient fill, gold outline and a highlight along the top. */
	public static void drawPanel(GuiGraphicsExtractor pose, int x1, int y1, int x2, int y2) {
		NationGuiUtil.Quads q = NationGuiUtil.quads(pose);
		q.rect(x1 + 2, y1 + 2, x2 + 2, y2 + 2, 0x50000000);
		q.rect(x1, y1, x2, y2, 0xFF07080C);
		q.grad(x1 + 1, y1 + 1, x2 - 1, y2 - 1, 0xE0161C2B, 0xE00C1019);
		q.outline(x1 + 1, y1 + 1, x2 - x1 - 2, y2 - y1 - 2, 0xFFA8841F);
		q.rect(x1 + 2, y1 + 2, x2 - 2, y1 + 3, 0x30FFE9A0);
		q.end();
	}

	/** The text box of the input. */
	public static void drawInput(GuiGraphicsExtractor pose, int x1, int y1, int x2, int y2) {
		NationGuiUtil.Quads q = NationGuiUtil.quads(pose);
		q.rect(x1, y1, x2, y2, 0xFF07080C);
		q.grad(x1 + 1, y1 + 1, x2 - 1, y2 - 1, 0xF0202838, 0xF0121722);
		q.outline(x1 + 1, y1 + 1, x2 - x1 - 2, y2 - y1 - 2, 0xFFC9A227);
		q.end();
	}

	/**
	 * A dark background strip behind one chat line with a gold left edge, faded with the
	 * line's alpha.
	 */
	public static void drawLineStrip(GuiGraphicsExtractor pose, int x1, int y1, int x2, int y2, int alpha) {
		// An alpha of 3 or below would be almost invisible, so nothing is drawn.
		if (alpha <= 3) return;
		// The strip is 1.5 times as opaque as the text, capped at 255; an alpha of 200 gives 255
		// rather than 300.
		int a = Math.min(255, alpha * 3 / 2);
		NationGuiUtil.Quads q = NationGuiUtil.quads(pose);
		q.rect(x1, y1, x2, y2, (a << 24) | 0x111726);
		q.rect(x1, y1, x1 + 1, y2, ((a * 3 / 4) << 24) | 0xC9A227);
		q.end();
	}

	/**
	 * Maps the chat scrollbar's colours to gold tones, keeping their alpha; any other colour
	 * is returned unchanged.
	 */
	public static int scrollbarColour(int colour) {
		// Matches only on the RGB bits so that faded scrollbars are recognised as well.
		int a = colour & 0xFF000000;
		int rgb = colour & 0x00FFFFFF;
		if (rgb == 0x3333AA) return a | 0xC9A227;
		if (rgb == 0xCC3333) return a | 0xFFD54A;
		if (rgb == 0xCCCCCC) return a | 0xFFE9A0;
		return colour;
	}
}
