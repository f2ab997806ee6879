/*
 * Draws the nation screens' shared widgets with fills, gradients, text and texture blits, and
 * supplies helpers for colour mixing, text wrapping and digit-only edit boxes. ChipList and Fields
 * hold per-frame state: a screen clears them, adds chips and places fields while drawing, then
 * asks them what lies under a click or tooltip point. Chips are searched from last added to first,
 * so later-drawn ones win, while fields are searched in placement order. The colour helpers return
 * RGB without alpha, so drawing calls OR in opaque alpha where they need it.
 */
package com.britenix.reignofnether.nation.gui;

import com.britenix.reignofnether.nation.Nation;
import com.britenix.reignofnether.util.Faction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/** The nation screens' shared look (panels, cards, flags, chips) and small input helpers. */
public final class NationGuiUtil {
    private NationGuiUtil() {}

    /**
     * ARGB colours: PANEL is nearly opaque, and SECTION is a half-transparent black that darkens
     * what lies beneath it.
     */
    private static final int PANEL = 0xF0201C18;
    private static final int PANEL_EDGE = 0xFF6B5A3E;
    private static final int TITLE = 0xFF3A3026;
    private static final int SECTION = 0x80000000;
    private static final int TEXT = 0xFFE8E0D0;
    private static final int GOLD = 0xFFF2C94C;

    /** Screens that keep their own GUI scale when the window is resized. */
    public interface AutoScaledScreen {
    }

    /**
     * Re-running init with the window's current GUI-scaled size rebuilds the screen's layout for
     * the new size.
     */
    public static void resizeAutoScaled(Screen screen, Minecraft mc) {
        screen.init(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
    }

    // ===== drawing (nothing shows in this build; the calls keep their shape) =====

    public static void drawPanel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, PANEL);
        outline(g, x, y, w, h, PANEL_EDGE);
    }

    public static void drawTitleBar(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // A vertical gradient from the title colour at the top to the panel colour at the bottom,
        // so the bar blends into the panel below.
        g.fillGradient(x, y, x + w, y + h, TITLE, PANEL);
    }

    public static void drawHeader(GuiGraphicsExtractor g, String text, int x, int y) {
        g.text(Minecraft.getInstance().font, text, x, y, GOLD, true);
    }

    public static void drawHeaderRule(GuiGraphicsExtractor g, String label, int x, int y, int w) {
        Font font = Minecraft.getInstance().font;
        g.text(font, label, x, y, GOLD, false);
        // The rule starts 4 pixels after the label and is one pixel tall at y + 4, near the middle
        // of the text's height.
        g.fill(x + font.width(label) + 4, y + 4, x + w, y + 5, PANEL_EDGE);
    }

    public static void drawSection(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, SECTION);
    }

    public static void drawCard(GuiGraphicsExtractor g, int x, int y, int w, int h, int rgb, boolean highlighted) {
        // The fill is the card colour moved 70% towards black at alpha 0xC0: 0xFF0000 gives red
        // 255 - 0.7 * 255 = 76.5, cut to 76, so 0xC04C0000.
        g.fill(x, y, x + w, y + h, 0xC0000000 | mix(rgb, 0x000000, 0.7f));
        // Highlighting lightens only the outline, by 40% towards white.
        outline(g, x, y, w, h, 0xFF000000 | (highlighted ? brighten(rgb, 0.4f) : rgb));
    }

    public static void drawBadge(GuiGraphicsExtractor g, int x, int y, int w, int h, int rgb, Component label) {
        g.fill(x, y, x + w, y + h, 0xFF000000 | rgb);
        // (h - 8) / 2 centres the 8-pixel-high text vertically.
        g.centeredText(Minecraft.getInstance().font, label, x + w / 2, y + (h - 8) / 2, TEXT);
    }

    public static void drawField(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean focused) {
        g.fill(x, y, x + w, y + h, 0xFF000000);
        outline(g, x, y, w, h, focused ? GOLD : PANEL_EDGE);
    }

    /** flag: Nation.FLAG_W x FLAG_H RGB pixels, row by row. */
    public static void drawFlagPixels(GuiGraphicsExtractor g, int[] flag, int x, int y, int w, int h, boolean frame) {
        int fw = Nation.FLAG_W, fh = Nation.FLAG_H;
        for (int py = 0; py < fh; py++)
            for (int px = 0; px < fw; px++) {
                int i = py * fw + px;
                // A short array stops only the current row, but every later index is larger, so
                // each later row also stops at its first pixel and the rest stays undrawn.
                if (i >= flag.length)
                    break;
                // Cell edges come from px * w / fw in integer maths, so cells tile the width
                // exactly even when w is no multiple of fw: w 45 over 30 columns gives edges 0, 1,
                // 3, 4 and widths alternating 1 and 2.
                g.fill(x + px * w / fw, y + py * h / fh, x + (px + 1) * w / fw, y + (py + 1) * h / fh, 0xFF000000 | flag[i]);
            }
        // The frame sits one pixel outside the flag, so it covers none of its pixels.
        if (frame)
            outline(g, x - 1, y - 1, w + 2, h + 2, PANEL_EDGE);
    }

    public static void drawNationFlag(GuiGraphicsExtractor g, @Nullable Nation nation, int x, int y, int w, int h) {
        // A missing nation or flag shows as a plain grey block of the same size, without a frame.
        if (nation == null || nation.flag == null)
            g.fill(x, y, x + w, y + h, 0xFF505050);
        else
            drawFlagPixels(g, nation.flag, x, y, w, h, true);
    }

    public static void drawIcon(GuiGraphicsExtractor g, Identifier icon, int x, int y, int size) {
        // The texture size passed equals the drawn size and u, v start at 0, so the whole texture
        // is drawn as a size x size square.
        g.blit(RenderPipelines.GUI_TEXTURED, icon, x, y, 0, 0, size, size, size, size);
    }

    public static void drawIconSlot(GuiGraphicsExtractor g, Identifier icon, int x, int y, int size) {
        // The slot background reaches 2 pixels past the icon on every side.
        g.fill(x - 2, y - 2, x + size + 2, y + size + 2, SECTION);
        drawIcon(g, icon, x, y, size);
    }

    private static void outline(GuiGraphicsExtractor g, int x, int y, int w, int h, int argb) {
        // Four one-pixel strips along the inside of the edges, so the outline stays within x..x+w
        // and y..y+h.
        g.fill(x, y, x + w, y + 1, argb);
        g.fill(x, y + h - 1, x + w, y + h, argb);
        g.fill(x, y, x + 1, y + h, argb);
        g.fill(x + w - 1, y, x + w, y + h, argb);
    }

    // ===== values =====

    public static Identifier getFactionIcon(Faction faction) {
        String path = switch (faction) {
            case VILLAGERS -> "textures/item/emerald.png";
            case MONSTERS -> "textures/item/bone.png";
            case PIGLINS -> "textures/item/gold_ingot.png";
            // Any other faction falls back to the barrier item texture.
            default -> "textures/item/barrier.png";
        };
        return Identifier.fromNamespaceAndPath("minecraft", path);
    }

    /** Each channel moved towards white by amount (0..1). */
    public static int brighten(int rgb, float amount) {
        // brighten(0x3A3026, 0.2) moves red 58 to 58 + 0.2 * 197 = 97.4, cut to 97.
        return mix(rgb, 0xFFFFFF, amount);
    }

    /** a to b by t (0..1), per RGB channel; no alpha in the result. */
    public static int mix(int a, int b, float t) {
        // Each channel is interpolated separately and the int cast truncates, so fractional
        // results round down.
        int r = (int) Mth.lerp(t, (a >> 16) & 0xFF, (b >> 16) & 0xFF);
        int gr = (int) Mth.lerp(t, (a >> 8) & 0xFF, (b >> 8) & 0xFF);
        int bl = (int) Mth.lerp(t, a & 0xFF, b & 0xFF);
        return r << 16 | gr << 8 | bl;
    }

    /** Word-wrapped lines of the text, each no wider than width. */
    public static List<FormattedCharSequence> wrap(Component text, int width) {
        Font font = Minecraft.getInstance().font;
        // Only the component's own top-level style is kept; getString flattens the text, so the
        // styles of its parts are lost.
        Style style = text.getStyle();
        List<FormattedCharSequence> lines = new ArrayList<>();
        // The -1 limit keeps empty paragraphs, including one after a trailing newline, so they
        // still produce blank lines.
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                String next = line.length() == 0 ? word : line + " " + word;
                // A word joins the current line unless the joined text gets too wide; a single
                // word wider than width is never split and takes a line of its own.
                if (font.width(next) > width && line.length() > 0) {
                    lines.add(FormattedCharSequence.forward(line.toString(), style));
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(next);
                }
            }
            // The last line of each paragraph is always added, even when empty.
            lines.add(FormattedCharSequence.forward(line.toString(), style));
        }
        return lines;
    }

    // ===== input and sound =====

    // sounds play nowhere in this build
    public static void playClick() {
    }

    /** An edit box taking digits only. */
    public static EditBox numberBox(Font font, int maxLen) {
        EditBox box = new EditBox(font, 0, 0, 40, 14, Component.empty());
        box.setMaxLength(maxLen);
        // allMatch holds for an empty string, so the box can still be cleared.
        box.setFilter(s -> s.chars().allMatch(Character::isDigit));
        return box;
    }

    public static int numberIn(EditBox box) {
        try {
            // Empty reads as 0; digits too large for an int make parseInt fail and read as
            // Integer.MAX_VALUE.
            return box.getValue().isEmpty() ? 0 : Integer.parseInt(box.getValue());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    public static void selectAll(EditBox box) {
        // The cursor at the end with the highlight anchor at 0 selects the whole text.
        box.moveCursorToEnd(false);
        box.setHighlightPos(0);
    }

    /** The wheel steps the number by 1 (10 with shift), within 0..max. */
    public static void wheelNumber(EditBox box, double delta, int max) {
        int step = Minecraft.getInstance().hasShiftDown() ? 10 : 1;
        // The current value is clamped into 0..max before stepping, and the sum is a long so it
        // cannot overflow near Integer.MAX_VALUE; 7 with shift and a positive delta gives 17,
        // which the next line clamps to a max of 10, and stepping down from 0 stays at 0.
        long value = Math.max(0, Math.min(numberIn(box), max)) + (long) Math.signum(delta) * step;
        box.setValue(Integer.toString((int) Math.max(0, Math.min(max, value))));
    }

    // ===== quads =====

    public static Quads quads(GuiGraphicsExtractor g) {
        return new Quads(g);
    }

    /** Chained flat quads. */
    public static class Quads {
        private final GuiGraphicsExtractor g;

        private Quads(GuiGraphicsExtractor g) {
            this.g = g;
        }

        public Quads rect(float x1, float y1, float x2, float y2, int argb) {
            // Float corners are rounded to whole GUI pixels.
            g.fill(Math.round(x1), Math.round(y1), Math.round(x2), Math.round(y2), argb);
            return this;
        }

        public Quads grad(float x1, float y1, float x2, float y2, int topArgb, int bottomArgb) {
            g.fillGradient(Math.round(x1), Math.round(y1), Math.round(x2), Math.round(y2), topArgb, bottomArgb);
            return this;
        }

        public Quads hgrad(float x1, float y1, float x2, float y2, int leftArgb, int rightArgb) {
            // one column at a time across the width
            int l = Math.round(x1), r = Math.round(x2);
            // Column x gets t = (x - l) / (r - l), so the left column is exactly leftArgb and the
            // last is one step short of rightArgb: l 0, r 4 gives t 0, 0.25, 0.5, 0.75. Full alpha
            // is added back because mix drops it.
            for (int x = l; x < r; x++)
                g.fill(x, Math.round(y1), x + 1, Math.round(y2), 0xFF000000 | mix(leftArgb, rightArgb, (float) (x - l) / Math.max(1, r - l)));
            return this;
        }

        public Quads outline(float x, float y, int w, int h, int argb) {
            NationGuiUtil.outline(g, Math.round(x), Math.round(y), w, h, argb);
            return this;
        }

        public void end() {
        }
    }

    // ===== chips and fields =====

    public enum ChipStyle { NORMAL, PRIMARY, GOLD, DANGER, TAB, TAB_ACTIVE, SELECTED }

    private record Chip(int x, int y, int w, int h, boolean clickable, @Nullable Runnable onClick,
                        @Nullable List<Component> tooltip) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /** Clickable labels drawn this frame; the screen asks it about clicks and tooltips. */
    public static class ChipList {
        private final List<Chip> chips = new ArrayList<>();

        public void add(GuiGraphicsExtractor g, int x, int y, int w, int h, Component label, ChipStyle style,
                        boolean enabled, int mouseX, int mouseY, Runnable onClick, @Nullable List<Component> tooltip) {
            // TAB and NORMAL share the default colour.
            int colour = switch (style) {
                case PRIMARY -> 0xFF3C6E47;
                case GOLD -> 0xFF8A6D1E;
                case DANGER -> 0xFF7A2A22;
                case TAB_ACTIVE, SELECTED -> 0xFF5A4A34;
                default -> 0xFF3A3026;
            };
            boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
            // Hover brightens the colour 20% towards white and restores full alpha; a disabled
            // chip is grey whatever its style or hover.
            g.fill(x, y, x + w, y + h, enabled ? (hover ? 0xFF000000 | brighten(colour, 0.2f) : colour) : 0xFF303030);
            g.centeredText(Minecraft.getInstance().font, label, x + w / 2, y + (h - 8) / 2, enabled ? TEXT : 0xFF808080);
            // Chips are recorded in draw order, which click and getTooltip rely on for finding the
            // topmost one.
            chips.add(new Chip(x, y, w, h, enabled, onClick, tooltip));
        }

        public void addInvisible(int x, int y, int w, int h, boolean clickable, @Nullable Runnable onClick,
                                 @Nullable List<Component> tooltip) {
            // Same hit area as a drawn chip with nothing painted, for hit tests made without a
            // frame.
            chips.add(new Chip(x, y, w, h, clickable, onClick, tooltip));
        }

        /** The topmost (last added) chip under the point takes the click. */
        public boolean click(double mx, double my) {
            for (int i = chips.size() - 1; i >= 0; i--) {
                Chip c = chips.get(i);
                if (!c.contains(mx, my))
                    continue;
                // A disabled chip on top still ends the search, so chips beneath it get no click.
                if (!c.clickable() || c.onClick() == null)
                    return false;
                playClick();
                c.onClick().run();
                return true;
            }
            return false;
        }

        public @Nullable List<Component> getTooltip(int mx, int my) {
            // Unlike click, a chip without a tooltip lets the search go on to chips beneath it.
            for (int i = chips.size() - 1; i >= 0; i--)
                if (chips.get(i).contains(mx, my) && chips.get(i).tooltip() != null)
                    return chips.get(i).tooltip();
            return null;
        }

        public void clear() {
            chips.clear();
        }
    }

    private record Field(EditBox box, int x, int y, int w, int h, boolean warn, @Nullable List<Component> tip) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /** Edit boxes laid out this frame: placed, focused by a click, with tooltips. */
    public static class Fields {
        private final List<Field> fields = new ArrayList<>();

        public void place(GuiGraphicsExtractor g, EditBox box, int x, int y, int w, int h) {
            place(g, box, x, y, w, h, false, null);
        }

        public void place(GuiGraphicsExtractor g, EditBox box, int x, int y, int w, int h, boolean warn,
                          @Nullable List<Component> tip) {
            // The box is moved and sized to match the drawn field each time it is placed.
            box.setPosition(x, y);
            box.setWidth(w);
            box.setHeight(h);
            drawField(g, x, y, w, h, box.isFocused());
            // A warning adds a red outline over the normal one.
            if (warn)
                outline(g, x, y, w, h, 0xFFD04030);
            // Replacing any earlier entry for the same box keeps one rectangle per box, so placing
            // it every frame doesn't grow the list.
            fields.removeIf(f -> f.box() == box);
            fields.add(new Field(box, x, y, w, h, warn, tip));
        }

        public @Nullable EditBox at(double mx, double my) {
            // The first placed field under the point wins, unlike chips, where the last added is
            // checked first.
            for (Field f : fields)
                if (f.contains(mx, my))
                    return f.box();
            return null;
        }

        /** Focuses the field under the point (and unfocuses the others): true if there was one. */
        public boolean click(Screen screen, double mx, double my) {
            EditBox hit = at(mx, my);
            for (Field f : fields)
                f.box().setFocused(f.box() == hit);
            // The screen's focus changes only on a hit.
            if (hit != null)
                screen.setFocused(hit);
            return hit != null;
        }

        public @Nullable List<Component> tooltipAt(int mx, int my) {
            for (Field f : fields)
                if (f.contains(mx, my) && f.tip() != null)
                    return f.tip();
            return null;
        }

        /**
         * Returns a new array of x, y, w, h from the box's last placement, or null if it has not
         * been placed since the last clear.
         */
        public int @Nullable [] rectOf(EditBox box) {
            for (Field f : fields)
                if (f.box() == box)
                    return new int[] {f.x(), f.y(), f.w(), f.h()};
            return null;
        }

        public void clear() {
            fields.clear();
        }
    }
}
