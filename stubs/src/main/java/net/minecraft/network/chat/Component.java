// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

/** A piece of chat text: contents, a style and appended siblings. getString() is the plain text. */
public interface Component {
    ComponentContents getContents();
    Style getStyle();
    List<Component> getSiblings();

    /** The plain text of this component and its siblings, translations resolved (or key plus args). */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        appendPlain(sb);
        return sb.toString();
    }
    default void appendPlain(StringBuilder sb) {
        sb.append(getContents().text());
        for (Component c : getSiblings()) c.appendPlain(sb);
    }
    default MutableComponent copy() {
        MutableComponent m = new MutableComponent(getContents(), getStyle());
        for (Component c : getSiblings()) m.append(c.copy());
        return m;
    }
    default MutableComponent plainCopy() { return new MutableComponent(getContents(), Style.EMPTY); }
    /**
     * The whole text takes the root style here; Minecraft keeps each sibling's own style.
     */
    default FormattedCharSequence getVisualOrderText() { return FormattedCharSequence.forward(getString(), getStyle()); }

    static MutableComponent literal(String text) { return new MutableComponent(new PlainTextContents(text == null ? "null" : text), Style.EMPTY); }
    static MutableComponent empty() { return literal(""); }
    static Component nullToEmpty(String text) { return text == null ? empty() : literal(text); }
    static MutableComponent translatable(String key) { return translatable(key, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, null, args), Style.EMPTY);
    }
    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(new TranslatableContents(key, fallback, args), Style.EMPTY);
    }
}
