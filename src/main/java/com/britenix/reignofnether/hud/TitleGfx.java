package com.britenix.reignofnether.hud;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Drawing primitives for the title screen on top of a {@link com.mojang.blaze3d.vertex.PoseStack}.
 *
 * Quads are batched in one shared buffer: coloured fills and textured blits go into separate
 * batches, and a batch is drawn whenever the kind or the texture changes, or on {@link #flush()}.
 */
public final class TitleGfx {

	/**
	 * A single 256 KiB buffer shared by every instance; drawing is expected to happen on the
	 * render thread only.
	 */
	private static final BufferBuilder BUF = new BufferBuilder(1 << 18);

	private final PoseStack stack;
	private final Pose pose = new Pose();
	private boolean fills = false;
	private ResourceLocation texture = null;

	public TitleGfx(PoseStack stack) {
		this.stack = stack;
	}

	/** 2D transforms applied to the underlying pose stack. */
	public final class Pose {
		public void pushMatrix() {
			stack.m_85836_();
		}
		public void popMatrix() {
			stack.m_85849_();
		}
		public void translate(float x, float y) {
			stack.m_252880_(x, y, 0);
		}
		public void rotate(float radians) {
			stack.m_252781_(Axis.f_252403_.m_252961_(radians));
		}
		public void scale(float x, float y) {
			stack.m_85841_(x, y, 1f);
		}
	}

	public Pose pose() {
		return pose;
	}

	/** A rectangle in one colour. */
	public void fill(int x0, int y0, int x1, int y1, int argb) {
		fillGradient(x0, y0, x1, y1, argb, argb);
	}

	/** A rectangle with a vertical gradient from top to bottom. */
	public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
		// Switching from a textured batch to fills draws the textured batch first, because the two
		// use different vertex formats.
		if (!fills) {
			flush();
			BUF.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
			fills = true;
		}
		Matrix4f m = stack.m_85850_().m_252922_();
		// Vertices go top-left, bottom-left, bottom-right, top-right, so the top colour sits on
		// the top edge.
		colour(BUF.m_252986_(m, x0, y0, 0), top).m_5752_();
		colour(BUF.m_252986_(m, x0, y1, 0), bottom).m_5752_();
		colour(BUF.m_252986_(m, x1, y1, 0), bottom).m_5752_();
		colour(BUF.m_252986_(m, x1, y0, 0), top).m_5752_();
	}

	/** A tinted blit of a w×h region at (u, v) from a texture of size texW×texH. */
	public void blit(ResourceLocation tex, int x, int y, float u, float v,
					 int w, int h, int texW, int texH, int argb) {
		// A new batch starts after fills or when the texture changes, since one draw can bind only
		// one texture.
		if (fills || !tex.equals(texture)) {
			flush();
			BUF.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85818_);
			texture = tex;
		}
		Matrix4f m = stack.m_85850_().m_252922_();
		// UVs are normalised; a 16 wide region at u = 32 of a 256 wide texture spans 0.125 to
		// 0.1875.
		float u0 = u / texW, u1 = (u + w) / texW;
		float v0 = v / texH, v1 = (v + h) / texH;
		colour(BUF.m_252986_(m, x, y, 0), argb).m_7421_(u0, v0).m_5752_();
		colour(BUF.m_252986_(m, x, y + h, 0), argb).m_7421_(u0, v1).m_5752_();
		colour(BUF.m_252986_(m, x + w, y + h, 0), argb).m_7421_(u1, v1).m_5752_();
		colour(BUF.m_252986_(m, x + w, y, 0), argb).m_7421_(u1, v0).m_5752_();
	}

	/** Sets the vertex colour from an ARGB int. */
	private static VertexConsumer colour(VertexConsumer vc, int argb) {
		// The top byte is read unsigned so that opaque colours don't turn into negative alpha.
		return vc.m_6122_((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, argb >>> 24);
	}

	/**
	 * Clips drawing to the given rectangle; its corners are transformed by the current pose
	 * and converted to physical pixels.
	 */
	public void enableScissor(int x0, int y0, int x1, int y1) {
		// Quads already queued are drawn before the clip changes, so they are not clipped by the
		// new rectangle.
		flush();
		Matrix4f m = stack.m_85850_().m_252922_();
		Vector4f a = new Vector4f(x0, y0, 0, 1), b = new Vector4f(x1, y1, 0, 1);
		a.mul(m);
		b.mul(m);

		Window window = Minecraft.m_91087_().m_91268_();
		double s = window.m_85449_();
		// Rounds outwards so that partly covered pixels stay visible; min and max keep this
		// correct when the pose rotates or mirrors.
		int left = (int) Math.floor(Math.min(a.x(), b.x()) * s);
		int right = (int) Math.ceil(Math.max(a.x(), b.x()) * s);
		int top = (int) Math.floor(Math.min(a.y(), b.y()) * s);
		int bottom = (int) Math.ceil(Math.max(a.y(), b.y()) * s);
		// The screen coordinates start at the top, while the physical coordinates begin at the bottom
		RenderSystem.enableScissor(left, window.m_85442_() - bottom, Math.max(0, right - left), Math.max(0, bottom - top));
	}

	public void disableScissor() {
		flush();
		RenderSystem.disableScissor();
	}

	/** Draws the current batch, if any. */
	public void flush() {
		if (fills) {
			// The flag is cleared first so that an immediate second flush draws nothing.
			fills = false;
			RenderSystem.enableBlend();
			RenderSystem.defaultBlendFunc();
			RenderSystem.setShader(GameRenderer::m_172811_);
			BufferUploader.m_231202_(BUF.m_231175_());
		} else if (texture != null) {
			// the tint is in the vertex colours, so the shader colour is reset to white
			ResourceLocation tex = texture;
			texture = null;
			RenderSystem.enableBlend();
			RenderSystem.defaultBlendFunc();
			RenderSystem.setShader(GameRenderer::m_172814_);
			RenderSystem.setShaderTexture(0, tex);
			RenderSystem.setShaderColor(1, 1, 1, 1);
			BufferUploader.m_231202_(BUF.m_231175_());
		}
	}
}
