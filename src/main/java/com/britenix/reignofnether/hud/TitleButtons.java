package com.britenix.reignofnether.hud;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.britenix.reignofnether.ReignOfNether;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.Mth;

/**
 * The red buttons of the title screen, and icons cut out of button textures.
 */
public final class TitleButtons {

	private TitleButtons() {
	}

	private static int c(float alpha, int rgb) {
		// Alpha outside 0..1 is clamped instead of spilling into the colour bits.
		return (Mth.m_14045_((int) (alpha * 255), 0, 255) << 24) | rgb;
	}

	/** alpha in 0..1 */
	public static void drawRed(PoseStack pose, int x, int y, int w, int h, float a, boolean active, boolean lit) {
		int top, bottom;
		if (!active) {
			top = 0x4A2A2D; bottom = 0x2C181A;       // inactive
		} else if (lit) {
			top = 0xD9353C; bottom = 0x8C141A;       // hovered
		} else {
			top = 0xA6222A; bottom = 0x5C0B10;       // normal
		}

		TitleGfx g = new TitleGfx(pose);
		// dark rim and the gradient body
		g.fill(x, y, x + w, y + h, c(a, 0x1A0304));
		g.fillGradient(x + 1, y + 1, x + w - 1, y + h - 1, c(a, top), c(a, bottom));
		// light line along the top
		g.fill(x + 1, y + 1, x + w - 1, y + 2, c(a * (lit ? 0.55f : 0.35f), 0xFFD9C8));
		// shadow line along the bottom
		g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, c(a * 0.45f, 0x000000));
		if (lit) {
			// gold frame on the inside of the rim
			g.fill(x + 1, y + 1, x + w - 1, y + 2, c(a * 0.9f, 0xF2C94C));
			g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, c(a * 0.7f, 0xB8892E));
			g.fill(x + 1, y + 2, x + 2, y + h - 2, c(a * 0.8f, 0xD9AE3E));
			g.fill(x + w - 2, y + 2, x + w - 1, y + h - 2, c(a * 0.8f, 0xD9AE3E));
			// a gleam sweeps across the button over time
			int span = w + 30;
			// Moves one pixel every 5 ms and repeats every span + 60 pixels, starting 30 pixels
			// left of the button; for w = 100 one pass takes 950 ms.
			int pos = (int) ((Util.m_137550_() / 5L) % (span + 60)) - 30;
			for (int i = 0; i < 12; i++) {
				// Fades in from the band's edges to full at its centre, column 6.
				float f = 1f - Math.abs(i - 6) / 6f;
				// The 12-pixel band is shifted left by half the height, and columns outside the
				// gold frame are skipped.
				int sx = x + pos + i - h / 2;
				if (sx < x + 2 || sx >= x + w - 2) continue;
				g.fill(sx, y + 2, sx + 1, y + h - 2, c(a * 0.22f * f, 0xFFFFFF));
			}
		} else if (active && w > 24) {
			// small dark marks at both ends of wide buttons
			g.fill(x + 3, y + h / 2 - 1, x + 5, y + h / 2 + 1, c(a * 0.5f, 0x2A0507));
			g.fill(x + w - 5, y + h / 2 - 1, x + w - 3, y + h / 2 + 1, c(a * 0.5f, 0x2A0507));
		}
		g.flush();
		// Leaves the shader colour white for whatever is drawn next.
		RenderSystem.setShaderColor(1, 1, 1, 1);
	}


	private static final Map<String, ResourceLocation> icons = new HashMap<>();

	/**
	 * Cuts the icon out of a button in a texture: the 2-pixel border is dropped and the grey
	 * button plate is made transparent. Results are cached; null if it couldn't be made.
	 */
	public static ResourceLocation icon(ResourceLocation tex, int u, int v, int w, int h) {
		String key = tex + "@" + u + "," + v + "," + w + "," + h;
		// Failures are cached as null too, so a broken texture is only tried once.
		if (icons.containsKey(key)) return icons.get(key);
		ResourceLocation made = null;
		try {
			Optional<Resource> res = Minecraft.m_91087_().m_91098_().m_213713_(tex);
			if (res.isPresent()) {
				try (InputStream in = res.get().m_215507_();
					 NativeImage src = NativeImage.m_85058_(in)) {
					// The 2-pixel border comes off every side, so a 20×20 button gives a 16×16
					// icon.
					int iw = w - 4, ih = h - 4;
					NativeImage out = new NativeImage(iw, ih, true);
					for (int j = 0; j < ih; j++) {
						for (int i = 0; i < iw; i++) {
							int px = src.m_84985_(u + 2 + i, v + 2 + j);
							// NativeImage pixels are ABGR, which is why red is the low byte here.
							int r = px & 0xFF, g = (px >> 8) & 0xFF, b = (px >> 16) & 0xFF, a = (px >>> 24);
							// mid-grey pixels belong to the button plate, not to the icon
							int avg = (r + g + b) / 3;
							// Near-equal channels within 6 mean grey; only mid greys from 0x40 to
							// 0x9F count as plate, so dark outlines and light highlights are kept.
							boolean grey = Math.abs(r - g) <= 6 && Math.abs(g - b) <= 6;
							boolean plate = grey && avg >= 0x40 && avg <= 0x9F;
							out.m_84988_(i, j, (a == 0 || plate) ? 0 : px);
						}
					}
					// Names are numbered by cache size, so every new icon gets its own name.
					made = new ResourceLocation("reignofnether", "title_icon_" + icons.size());
					Minecraft.m_91087_().m_91097_().m_118495_(made, new DynamicTexture(out));
				}
			}
		} catch (Exception e) {
			ReignOfNether.LOGGER.warn("Couldn't cut the title screen icon out of {}: {}", tex, e.toString());
		}
		icons.put(key, made);
		return made;
	}
}
