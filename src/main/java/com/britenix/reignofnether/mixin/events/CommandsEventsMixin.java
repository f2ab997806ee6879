/*
 * Posts a cancellable CommandEvent with the parsed command before Commands.performCommand executes
 * it; a cancelled event stops the command from running.
 */
package com.britenix.reignofnether.mixin.events;

import com.mojang.brigadier.ParseResults;
import com.britenix.reignofnether.forge.FabricEvents;
import com.britenix.reignofnether.forge.event.CommandEvent;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Commands.class)
public abstract class CommandsEventsMixin {

    @Inject(method = "performCommand", at = @At("HEAD"), cancellable = true)
    private void ron$command(ParseResults<CommandSourceStack> parse, String command,
                             CallbackInfo ci) {
        // Listeners receive only the parse results, not the raw command string; cancelling returns
        // before any command execution happens.
        if (FabricEvents.post(new CommandEvent(parse)))
            ci.cancel();
    }
}
