// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.network.chat.Component;

/** The server's command tree: a few built-in commands plus everything registered through CommandRegistrationCallback. */
public class Commands {
    public static final int LEVEL_ALL = 0, LEVEL_MODERATORS = 1, LEVEL_GAMEMASTERS = 2, LEVEL_ADMINS = 3, LEVEL_OWNERS = 4;

    public enum CommandSelection {
        ALL(true, true), DEDICATED(false, true), INTEGRATED(true, false);

        public final boolean includeIntegrated, includeDedicated;

        CommandSelection(boolean integrated, boolean dedicated) {
            this.includeIntegrated = integrated;
            this.includeDedicated = dedicated;
        }
    }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * Only reload and help are built in here, so everything else the tree holds comes from the
     * registration callback, unlike Minecraft, whose constructor registers its whole set of
     * vanilla commands.
     */
    public Commands(CommandSelection selection, CommandBuildContext context) {
        dispatcher.register(literal("reload").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS)).executes(ctx -> {
            ctx.getSource().sendSuccess(() -> Component.literal("Reloading!"), true);
            ctx.getSource().getServer().reloadResources();
            return 1;
        }));
        dispatcher.register(literal("help").executes(ctx -> {
            for (String line : dispatcher.getAllUsage(dispatcher.getRoot(), ctx.getSource(), true))
                ctx.getSource().sendSystemMessage(Component.literal("/" + line));
            return 1;
        }));
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, context, selection);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command line (a leading '/' is dropped); failures go to the source. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        performCommand(dispatcher.parse(command, source), command);
    }

    public void performCommand(ParseResults<CommandSourceStack> parse, String command) {
        execute(parse, command);
    }

    /** The command's result, 0 when it failed to parse or threw. */
    public int execute(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
            e.printStackTrace(System.out);
            return 0;
        }
    }
}
