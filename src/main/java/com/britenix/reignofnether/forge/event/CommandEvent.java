/*
 * Gives listeners a parsed command before it runs, so they can inspect it or cancel it to skip it.
 */
package com.britenix.reignofnether.forge.event;

import com.britenix.reignofnether.forge.eventbus.api.Event;
import com.mojang.brigadier.ParseResults;

import net.minecraft.commands.CommandSourceStack;

/** Posted before a parsed command runs; cancelling skips it. */
public class CommandEvent extends Event {
    private final ParseResults<CommandSourceStack> parse;

    public CommandEvent(ParseResults<CommandSourceStack> parse) {
        this.parse = parse;
    }

    /**
     * Brigadier's parse results: the input reader, the built context with its source stack, and
     * any parse errors.
     */
    public ParseResults<CommandSourceStack> getParseResults() {
        return parse;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
