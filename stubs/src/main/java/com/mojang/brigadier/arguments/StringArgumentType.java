// Stand-in for Brigadier (Mojang command library), not part of the mod: only what the mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    public enum StringType { SINGLE_WORD, QUOTABLE_PHRASE, GREEDY_PHRASE }

    private final StringType type;

    private StringArgumentType(StringType type) {
        this.type = type;
    }

    public static StringArgumentType word() { return new StringArgumentType(StringType.SINGLE_WORD); }
    public static StringArgumentType string() { return new StringArgumentType(StringType.QUOTABLE_PHRASE); }
    public static StringArgumentType greedyString() { return new StringArgumentType(StringType.GREEDY_PHRASE); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    public StringType getType() { return type; }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        switch (type) {
            case GREEDY_PHRASE: {
                String text = reader.getRemaining();
                reader.setCursor(reader.getTotalLength());
                return text;
            }
            case SINGLE_WORD: {
                int start = reader.getCursor();
                String word = reader.readUnquotedString();
                // Brigadier returns an empty word here without error; this stub rejects it.
                if (word.isEmpty()) { reader.setCursor(start); throw CommandSyntaxException.at(reader, "Expected a word"); }
                return word;
            }
            default: {
                int start = reader.getCursor();
                // These checks are added by this stub; Brigadier's quotable phrase just calls
                // readString and accepts an empty result.
                if (reader.canRead() && !StringReader.isQuotedStringStart(reader.peek())
                        && !StringReader.isAllowedInUnquotedString(reader.peek()))
                    throw CommandSyntaxException.at(reader, "Expected a string");
                String s = reader.readString();
                if (s.isEmpty() && reader.getCursor() == start) throw CommandSyntaxException.at(reader, "Expected a string");
                return s;
            }
        }
    }
}
