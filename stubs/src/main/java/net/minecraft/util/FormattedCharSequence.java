// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.util;

import java.util.List;
import net.minecraft.network.chat.Style;

/** A styled run of characters, fed one code point at a time. */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            // Positions count code points here; Minecraft passes the char index, which differs
            // after a surrogate pair.
            for (int i = 0, pos = 0; i < text.length(); pos++) {
                int cp = text.codePointAt(i);
                if (!sink.accept(pos, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }
    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence p : parts) if (!p.accept(sink)) return false;
            return true;
        };
    }
    static FormattedCharSequence composite(FormattedCharSequence a, FormattedCharSequence b) { return composite(List.of(a, b)); }

    /** The plain text of a sequence. */
    static String toPlainString(FormattedCharSequence seq) {
        StringBuilder sb = new StringBuilder();
        seq.accept((pos, style, cp) -> { sb.appendCodePoint(cp); return true; });
        return sb.toString();
    }
}
