/*
 * Records mouse button state from SDL button events and controls cursor visibility and window grab
 * through SDL. Two independent flags can hide the cursor: one set by hideAndConfine and cleared by
 * showAndRelease, the other set by setRulerHidden. The cursor is shown again only once both are
 * cleared.
 */
package com.britenix.reignofnether.compat;

import net.minecraft.client.Minecraft;

import org.lwjgl.sdl.SDLMouse;
import org.lwjgl.sdl.SDLVideo;

/** Cursor visibility/confinement and tracked button state via SDL3. */
public final class Mouse {
	private Mouse() {}

	private static boolean hidden = false;
	private static boolean left = false;
	private static boolean right = false;
	private static boolean middle = false;

	/** SDL button IDs (1 left, 2 middle, 3 right); action 0 means released. */
	public static void noteButton(int button, int action) {
		// Any nonzero action counts as held; button IDs other than 1 to 3 are ignored.
		boolean down = action != 0;
		switch (button) {
			case 1: left = down; break;
			case 2: middle = down; break;
			case 3: right = down; break;
			default: break;
		}
	}

	public static boolean leftDown()   { return left; }
	public static boolean rightDown()  { return right; }
	public static boolean middleDown() { return middle; }

	public static double x() { return Minecraft.getInstance().mouseHandler.xpos(); }
	public static double y() { return Minecraft.getInstance().mouseHandler.ypos(); }

	public static void setPos(double x, double y) {
		SDLMouse.SDL_WarpMouseInWindow(
				Minecraft.getInstance().getWindow().handle(), (float) x, (float) y);
	}

	public static void hideAndConfine() {
		// Returns early when already hidden, so hide and grab are issued only on a state change.
		if (hidden) return;
		hidden = true;
		SDLMouse.SDL_HideCursor();
		SDLVideo.SDL_SetWindowMouseGrab(
				Minecraft.getInstance().getWindow().handle(), true);
	}

	public static void showAndRelease() {
		if (!hidden) return;
		hidden = false;
		// Keeps the cursor hidden while the ruler flag still wants it hidden; the grab is released
		// either way.
		if (!rulerHidden) SDLMouse.SDL_ShowCursor();
		SDLVideo.SDL_SetWindowMouseGrab(
				Minecraft.getInstance().getWindow().handle(), false);
	}

	private static boolean rulerHidden = false;

	/** Hides the cursor independently of hideAndConfine; the cursor is
	 *  only shown again once neither wants it hidden. */
	public static void setRulerHidden(boolean hide) {
		if (hide == rulerHidden) return;
		rulerHidden = hide;
		// While hideAndConfine keeps the cursor hidden, only the flag changes; showAndRelease
		// reads it later.
		if (hidden) return;
		if (hide) SDLMouse.SDL_HideCursor();
		else      SDLMouse.SDL_ShowCursor();
	}
}
