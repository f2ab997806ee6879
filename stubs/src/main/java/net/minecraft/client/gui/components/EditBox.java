// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field: holds its text, a cursor and a selection (between the cursor and the
 * highlight position); typed characters replace the selection, the responder hears every change.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos, highlightPos;
    private boolean bordered = true;
    private boolean editable = true;
    private int textColor = 0xFFE0E0E0;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            changed();
        }
        setCursorPosition(cursorPos);
        setHighlightPos(highlightPos);
    }

    public int getMaxLength() { return maxLength; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public boolean isBordered() { return bordered; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public void setTextColor(int color) { this.textColor = color; }
    public int getCursorPosition() { return cursorPos; }
    public void setCursorPosition(int pos) { cursorPos = clamp(pos); }
    public void setHighlightPos(int pos) { highlightPos = clamp(pos); }

    public void moveCursorTo(int pos, boolean extendSelection) {
        setCursorPosition(pos);
        if (!extendSelection) setHighlightPos(cursorPos);
    }

    public void moveCursorToStart(boolean extendSelection) { moveCursorTo(0, extendSelection); }
    public void moveCursorToEnd(boolean extendSelection) { moveCursorTo(value.length(), extendSelection); }

    public String getHighlighted() {
        return value.substring(Math.min(cursorPos, highlightPos), Math.max(cursorPos, highlightPos));
    }

    /** Replaces the selection with text (cut to fit the maximum length). */
    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos), end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        if (room <= 0 && text.length() > 0 && start == end) return;
        // The text is inserted as given; Minecraft's box first strips characters not allowed in
        // chat, which this stub does not.
        String add = text.length() > room ? text.substring(0, Math.max(0, room)) : text;
        String next = value.substring(0, start) + add + value.substring(end);
        if (!filter.test(next)) return;
        value = next;
        moveCursorTo(start + add.length(), false);
        changed();
    }

    /** Deletes the selection, or count characters from the cursor (negative: backwards). */
    public void deleteChars(int count) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int a = clamp(cursorPos + count), start = Math.min(a, cursorPos), end = Math.max(a, cursorPos);
        if (start == end) return;
        String next = value.substring(0, start) + value.substring(end);
        if (!filter.test(next)) return;
        value = next;
        moveCursorTo(start, false);
        changed();
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!visible || !isFocused() || !editable) return false;
        int c = event.codepoint();
        // Only control codes and 127 are refused; Minecraft's box also refuses the section sign,
        // which this stub lets through.
        if (c < 32 || c == 127) return false;
        insertText(Character.toString(c));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!visible || !isFocused()) return false;
        // SDL scancodes
        switch (event.key()) {
            // Only these six keys are handled, none with Shift to select, word jumps or clipboard
            // shortcuts as in Minecraft's box.
            case 42 -> { if (editable) deleteChars(-1); }
            case 76 -> { if (editable) deleteChars(1); }
            case 80 -> moveCursorTo(cursorPos - 1, false);
            case 79 -> moveCursorTo(cursorPos + 1, false);
            case 74 -> moveCursorToStart(false);
            case 77 -> moveCursorToEnd(false);
            default -> { return false; }
        }
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Every character is taken as Font.CHAR_WIDTH wide and the text as never scrolled;
        // Minecraft measures real glyph widths from the scrolled position.
        int pos = (int) ((event.x() - getX() - (bordered ? 4 : 0)) / Font.CHAR_WIDTH);
        moveCursorTo(pos, false);
    }

    /**
     * Nothing is drawn, unlike Minecraft's box, which draws its border, text, selection and
     * cursor.
     */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {}

    private int clamp(int pos) { return Math.max(0, Math.min(value.length(), pos)); }

    private void changed() {
        if (responder != null) responder.accept(value);
    }
}
