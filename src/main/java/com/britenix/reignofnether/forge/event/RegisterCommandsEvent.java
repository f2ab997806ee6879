/*
 * Carries the Brigadier command dispatcher to listeners so they can add their command trees to it
 * while the event is posted. It does not override isCancelable, so it keeps the Event default of
 * false.
 */
package com.britenix.reignofnether.forge.event;

import com.britenix.reignofnether.forge.eventbus.api.Event;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public class RegisterCommandsEvent extends Event {
    private final CommandDispatcher<CommandSourceStack> dispatcher;

    public RegisterCommandsEvent(CommandDispatcher<CommandSourceStack> dispatcher, Commands.CommandSelection selection,
            CommandBuildContext context) {
        this.dispatcher = dispatcher;
    }

    /**
     * Returns the same dispatcher instance the constructor received, so commands registered
     * through it go straight into that dispatcher.
     */
    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }
}
