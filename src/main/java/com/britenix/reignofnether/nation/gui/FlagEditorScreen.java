/*
 * Edits a private copy of a flag's pixel array in place and hands a fresh copy to the onDone
 * callback only when Done is pressed; Cancel goes back to the parent without calling it. Layout is
 * recomputed from the screen size on every call, so drawing and clicks agree on cell size, canvas
 * corner, palette row and button row. Each frame clears the chip list and re-adds the four
 * buttons, and a click rebuilds them without drawing before testing them. Left clicks paint one
 * pixel or flood-fill, and right clicks take a pixel's colour as the brush.
 */
package com.britenix.reignofnether.nation.gui;

import com.britenix.reignofnether.compat.Compat;
import com.britenix.reignofnether.compat.GuiComponent;
import com.britenix.reignofnether.nation.Nation;

import java.util.Arrays;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Paints a nation's 30x20 flag pixel by pixel: left click paints with the chosen colour, right
 * click picks the colour under the cursor. Done hands the flag to onDone and returns to the parent.
 */
public class FlagEditorScreen extends Screen implements NationGuiUtil.AutoScaledScreen {

    /**
     * Upper bound on a canvas cell's side, so a large window draws the 30x20 flag no bigger than
     * 300x200.
     */
    private static final int CELL_MAX = 10;

    private final @Nullable Screen parent;
    private final int[] flag;
    private final int colour;
    private final Consumer<int[]> onDone;
    private final int[] palette;
    /**
     * The current paint colour; it starts as the nation colour and can become any colour picked
     * off the canvas, not only a palette entry.
     */
    private int brush;
    private boolean fillMode = false;
    private final NationGuiUtil.ChipList chips = new NationGuiUtil.ChipList();

    public FlagEditorScreen(@Nullable Screen parent, int[] flag, int colour, Consumer<int[]> onDone) {
        super(Component.translatable("nation.reignofnether.draw_flag"));
        this.parent = parent;
        this.flag = Nation.sanitiseFlag(flag); // a copy: the caller's flag changes only on Done
        // Only the RGB bits are kept, matching the swatches and pixels, which get full alpha only
        // when drawn.
        this.colour = colour & 0xffffff;
        this.onDone = onDone;
        // the nation colour and its shade first, then the presets
        int[] p = new int[Nation.PRESET_COLOURS.length + 2];
        p[0] = this.colour;
        p[1] = Nation.shade(this.colour, 0.55f);
        System.arraycopy(Nation.PRESET_COLOURS, 0, p, 2, Nation.PRESET_COLOURS.length);
        this.palette = p;
        this.brush = this.colour;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    public void resize(int width, int height) {
        NationGuiUtil.resizeAutoScaled(this, Minecraft.getInstance());
    }

    // canvas cell size and corner, palette row and button row, from the screen size
    private int cell() {
        // The largest cell that leaves 20 pixels each side and 110 for title, palette and buttons,
        // capped at CELL_MAX and at least 2; a 400x300 screen gives min((400-40)/30, (300-110)/20)
        // = min(12, 9) = 9.
        return Math.max(2, Math.min(CELL_MAX, Math.min((width - 40) / Nation.FLAG_W, (height - 110) / Nation.FLAG_H)));
    }

    private int canvasX() {
        // Centres the canvas: with cell 9 on a 400-wide screen it is 270 wide and starts at x 65.
        return (width - cell() * Nation.FLAG_W) / 2;
    }

    private int canvasY() {
        return 30;
    }

    private int paletteY() {
        return canvasY() + cell() * Nation.FLAG_H + 10;
    }

    private static final int SWATCH = 14;

    private int paletteX() {
        return (width - palette.length * (SWATCH + 2)) / 2;
    }

    private int buttonsY() {
        return paletteY() + SWATCH + 12;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        chips.clear();
        int cell = cell(), cx = canvasX(), cy = canvasY();
        int cw = cell * Nation.FLAG_W, ch = cell * Nation.FLAG_H;
        // The panel reaches 14 pixels past the canvas on each side and runs from y 6 to 32 below
        // the top of the button row.
        NationGuiUtil.drawPanel(g, cx - 14, 6, cw + 28, buttonsY() + 32 - 6);
        GuiComponent.drawCenteredString(g, font, title, width / 2, 14, 0xfff2c94c);
        NationGuiUtil.drawFlagPixels(g, flag, cx, cy, cw, ch, true);

        int px = paletteX(), py = paletteY();
        for (int i = 0; i < palette.length; i++) {
            int sx = px + i * (SWATCH + 2);
            // A light border marks each swatch equal to the brush, so after picking a colour that
            // is not in the palette no swatch is marked.
            g.fill(sx - 1, py - 1, sx + SWATCH + 1, py + SWATCH + 1, palette[i] == brush ? 0xffffe9a0 : 0xff07080c);
            g.fill(sx, py, sx + SWATCH, py + SWATCH, 0xff000000 | palette[i]);
        }
        addButtons(g, mouseX, mouseY);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    private void addButtons(@Nullable GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // Four 70-wide buttons with 6-pixel gaps take 298 pixels, centred; on a 400-wide screen
        // the first starts at x 51.
        int bw = 70, gap = 6, total = 4 * bw + 3 * gap;
        int x = (width - total) / 2, y = buttonsY();
        button(g, x, y, bw, Component.translatable(fillMode ? "nation.reignofnether.flag.fill_on" : "nation.reignofnether.flag.fill"),
                fillMode ? NationGuiUtil.ChipStyle.SELECTED : NationGuiUtil.ChipStyle.NORMAL, mouseX, mouseY, () -> fillMode = !fillMode);
        // Revert copies the default flag into the existing array rather than replacing it, since
        // the field is final and Done copies from it.
        button(g, x + (bw + gap), y, bw, Component.translatable("nation.reignofnether.revert"),
                NationGuiUtil.ChipStyle.NORMAL, mouseX, mouseY,
                () -> System.arraycopy(Nation.makeDefaultFlag(colour), 0, flag, 0, Nation.FLAG_SIZE));
        button(g, x + 2 * (bw + gap), y, bw, Component.translatable("gui.cancel"),
                NationGuiUtil.ChipStyle.DANGER, mouseX, mouseY, this::onClose);
        button(g, x + 3 * (bw + gap), y, bw, Component.translatable("gui.done"),
                NationGuiUtil.ChipStyle.PRIMARY, mouseX, mouseY, this::done);
    }

    // with no graphics (a click before any frame) the chip is only laid out
    private void button(@Nullable GuiGraphicsExtractor g, int x, int y, int w, Component label,
                        NationGuiUtil.ChipStyle style, int mouseX, int mouseY, Runnable onClick) {
        if (g != null)
            chips.add(g, x, y, w, 18, label, style, true, mouseX, mouseY, onClick, null);
        else
            chips.addInvisible(x, y, w, 18, true, onClick, null);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean dbl) {
        double mx = event.x(), my = event.y();
        int button = Compat.oldButton(event.button());
        int cell = cell();
        // Math.floor keeps points left of or above the canvas negative; a plain int cast would
        // turn -0.5 into 0 and hit the first column or row.
        int gx = (int) Math.floor((mx - canvasX()) / cell), gy = (int) Math.floor((my - canvasY()) / cell);
        if (gx >= 0 && gy >= 0 && gx < Nation.FLAG_W && gy < Nation.FLAG_H) {
            int i = gy * Nation.FLAG_W + gx;
            if (button == 1)
                brush = flag[i];
            else if (button == 0) {
                if (fillMode) fill(gx, gy);
                else flag[i] = brush;
            }
            // Any click on the canvas is consumed, whichever button it was.
            return true;
        }
        int px = paletteX(), py = paletteY();
        if (button == 0 && my >= py && my < py + SWATCH && mx >= px) {
            // Dividing by the 16-pixel swatch pitch counts the 2-pixel gap after a swatch as part
            // of it: an offset of 35 gives index 2, the first preset.
            int i = (int) ((mx - px) / (SWATCH + 2));
            if (i < palette.length) {
                brush = palette[i];
                return true;
            }
        }
        if (button == 0) {
            // Rebuilt here without graphics so a click before the first frame, or after a resize,
            // tests the buttons where they are laid out now.
            chips.clear();
            addButtons(null, (int) mx, (int) my);
            if (chips.click(mx, my))
                return true;
        }
        return super.mouseClicked(event, dbl);
    }

    // paints the connected area of one colour around the pixel
    private void fill(int x0, int y0) {
        // Flood fill over the four-way connected pixels with the start pixel's colour, using an
        // explicit stack instead of recursion.
        int target = flag[y0 * Nation.FLAG_W + x0];
        // Filling with the colour already there would leave painted pixels still matching target,
        // pushing them again and again past the stack's end.
        if (target == brush) return;
        int[] stack = new int[Nation.FLAG_SIZE];
        int n = 0;
        stack[n++] = y0 * Nation.FLAG_W + x0;
        // Each pixel is painted before it is pushed, so it stops matching target and is pushed at
        // most once; this bounds the stack by the pixel count.
        flag[stack[0]] = brush;
        while (n > 0) {
            int i = stack[--n];
            int x = i % Nation.FLAG_W, y = i / Nation.FLAG_W;
            int[][] next = {{x + 1, y}, {x - 1, y}, {x, y + 1}, {x, y - 1}};
            for (int[] p : next) {
                if (p[0] < 0 || p[1] < 0 || p[0] >= Nation.FLAG_W || p[1] >= Nation.FLAG_H) continue;
                int j = p[1] * Nation.FLAG_W + p[0];
                if (flag[j] != target) continue;
                flag[j] = brush;
                stack[n++] = j;
            }
        }
    }

    private void done() {
        // The callback gets its own copy, unaffected by later changes to this screen's array.
        onDone.accept(Arrays.copyOf(flag, flag.length));
        onClose();
    }

    @Override
    public void onClose() {
        // Cancel also lands here; setting a null parent closes to no screen.
        if (minecraft != null)
            minecraft.gui.setScreen(parent);
    }
}
