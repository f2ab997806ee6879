// Stand-in for Brigadier (Mojang command library), not part of the mod: only what the mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class FloatArgumentType implements ArgumentType<Float> {
    private final float minimum, maximum;

    private FloatArgumentType(float minimum, float maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static FloatArgumentType floatArg() { return floatArg(-Float.MAX_VALUE); }
    public static FloatArgumentType floatArg(float min) { return floatArg(min, Float.MAX_VALUE); }
    public static FloatArgumentType floatArg(float min, float max) { return new FloatArgumentType(min, max); }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    public float getMinimum() { return minimum; }
    public float getMaximum() { return maximum; }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Relies on this stub's readFloat, which narrows a parsed double rather than parsing a
        // float as Brigadier does.
        float result = reader.readFloat();
        if (result < minimum) { reader.setCursor(start); throw CommandSyntaxException.at(reader, "Float must not be less than " + minimum + ", found " + result); }
        if (result > maximum) { reader.setCursor(start); throw CommandSyntaxException.at(reader, "Float must not be more than " + maximum + ", found " + result); }
        return result;
    }
}
