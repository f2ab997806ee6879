/*
 * Registers the /rtsbot server command, open only to sources with permission level 2, and routes
 * each subcommand to a static handler that checks its arguments and delegates to BotManager.
 * Handlers that create bots first require the Classic game mode. They then turn free-text faction
 * and difficulty arguments into enum values through case-insensitive alias tables, and report a
 * failure and return 0 when anything does not parse. Remove, list, stats and reset run in any game
 * mode and act only on bots that BotManager already holds. Each handler's int return is the
 * Brigadier result: 0 on failure, otherwise 1 or the number of bots involved.
 */
package com.britenix.reignofnether.bot;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.britenix.reignofnether.gamemode.GameMode;
import com.britenix.reignofnether.gamemode.GameModeServerEvents;
import com.britenix.reignofnether.util.Faction;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import com.britenix.reignofnether.forge.event.RegisterCommandsEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.forge.fml.common.Mod;

/**
 * Server commands for managing AI bots
 */
@Mod.EventBusSubscriber(modid = "reignofnether", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BotCommand {

    /**
     * Builds the whole command tree each time the command registration event fires.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        
        // The permission check sits on the root literal, so it covers every subcommand. The name
        // argument is optional: "/rtsbot add piglin hard" runs addBot, while "/rtsbot add piglin
        // hard Grunt" runs addNamedBot. StringArgumentType.string() takes one word or a quoted
        // string, so names with spaces must be quoted. The quick count is limited to 1–4 by its
        // argument type, so out-of-range values are rejected before quickAddBots runs.
        dispatcher.register(
            Commands.literal("rtsbot")
                .requires(source -> source.hasPermission(2)) // OP level 2 required
                
                // /rtsbot add <faction> <difficulty> [name]
                .then(Commands.literal("add")
                    .then(Commands.argument("faction", StringArgumentType.string())
                        .then(Commands.argument("difficulty", StringArgumentType.string())
                            .executes(BotCommand::addBot)
                            .then(Commands.argument("name", StringArgumentType.string())
                                .executes(BotCommand::addNamedBot)))))
                
                // /rtsbot remove <name>
                .then(Commands.literal("remove")
                    .then(Commands.argument("name", StringArgumentType.string())
                        .executes(BotCommand::removeBot)))
                
                // /rtsbot removeall
                .then(Commands.literal("removeall")
                    .executes(BotCommand::removeAllBots))
                
                // /rtsbot list
                .then(Commands.literal("list")
                    .executes(BotCommand::listBots))
                
                // /rtsbot stats
                .then(Commands.literal("stats")
                    .executes(BotCommand::showStats))
                
                // /rtsbot quick <count> <difficulty>
                .then(Commands.literal("quick")
                    .then(Commands.argument("count", IntegerArgumentType.integer(1, 4))
                        .then(Commands.argument("difficulty", StringArgumentType.string())
                            .executes(BotCommand::quickAddBots))))
                
                // /rtsbot reset
                .then(Commands.literal("reset")
                    .executes(BotCommand::resetBots))
        );
    }

    /**
     * Handles add without a name, leaving the name to BotManager.createBot. The checks run in
     * order (game mode, faction, difficulty), and the first failure ends the command with 0.
     */
    private static int addBot(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        String factionStr = StringArgumentType.getString(context, "faction");
        String difficultyStr = StringArgumentType.getString(context, "difficulty");
        
        // Check if Classic RTS mode is active
        if (GameModeServerEvents.getGameMode() != GameMode.CLASSIC) {
            context.getSource().sendFailure(Component.literal("AI bots can only be added in Classic RTS mode"));
            return 0;
        }
        
        // Parse faction
        Faction faction = parseFaction(factionStr);
        if (faction == null) {
            context.getSource().sendFailure(Component.literal("Invalid faction: " + factionStr + 
                ". Valid factions: villagers, monsters, piglins"));
            return 0;
        }
        
        // Parse difficulty
        BotDifficulty difficulty = parseDifficulty(difficultyStr);
        if (difficulty == null) {
            context.getSource().sendFailure(Component.literal("Invalid difficulty: " + difficultyStr + 
                ". Valid difficulties: easy, medium, hard, expert"));
            return 0;
        }
        
        // Any exception from BotManager becomes a failure message carrying its text instead of
        // reaching Brigadier.
        try {
            AIBotPlayer bot = BotManager.createBot(faction, difficulty);
            // Passes true so that this change is also reported to other operators, while the
            // read-only list and stats replies pass false.
            context.getSource().sendSuccess(() -> Component.literal("Created AI bot '" + bot.getName() + 
                "' (" + faction.name() + ", " + difficulty.getDisplayName() + ")"), true);
            return 1;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Failed to create bot: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Runs the same checks as addBot plus a duplicate-name check. Both enums are parsed before
     * either is tested, so when both arguments are bad only the faction error is shown.
     */
    private static int addNamedBot(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        String factionStr = StringArgumentType.getString(context, "faction");
        String difficultyStr = StringArgumentType.getString(context, "difficulty");
        String name = StringArgumentType.getString(context, "name");
        
        // Check if Classic RTS mode is active
        if (GameModeServerEvents.getGameMode() != GameMode.CLASSIC) {
            context.getSource().sendFailure(Component.literal("AI bots can only be added in Classic RTS mode"));
            return 0;
        }
        
        // Parse faction and difficulty
        Faction faction = parseFaction(factionStr);
        BotDifficulty difficulty = parseDifficulty(difficultyStr);
        
        if (faction == null) {
            context.getSource().sendFailure(Component.literal("Invalid faction: " + factionStr + 
                ". Valid factions: villagers, monsters, piglins"));
            return 0;
        }
        if (difficulty == null) {
            context.getSource().sendFailure(Component.literal("Invalid difficulty: " + difficultyStr + 
                ". Valid difficulties: easy, medium, hard, expert"));
            return 0;
        }
        
        // Check if name already exists
        if (BotManager.getBotByName(name) != null) {
            // The name is looked up through BotManager.getBotByName before creation, so a taken
            // name gets this specific message.
            context.getSource().sendFailure(Component.literal("Bot name '" + name + "' is already taken"));
            return 0;
        }
        
        try {
            AIBotPlayer bot = BotManager.createBot(name, faction, difficulty);
            context.getSource().sendSuccess(() -> Component.literal("Created AI bot '" + bot.getName() + 
                "' (" + faction.name() + ", " + difficulty.getDisplayName() + ")"), true);
            return 1;
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Failed to create bot: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Looks the bot up by name but removes it by id. The reply echoes the name as typed.
     */
    private static int removeBot(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        String name = StringArgumentType.getString(context, "name");
        
        AIBotPlayer bot = BotManager.getBotByName(name);
        if (bot == null) {
            context.getSource().sendFailure(Component.literal("Bot '" + name + "' not found"));
            return 0;
        }
        
        BotManager.removeBot(bot.getId());
        context.getSource().sendSuccess(() -> Component.literal("Removed AI bot '" + name + "'"), true);
        return 1;
    }

    private static int removeAllBots(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // The count is taken before removeAllBots, so the reply states how many bots existed. An
        // empty set counts as a failure, not a silent success.
        int count = BotManager.getAllBots().size();
        if (count == 0) {
            context.getSource().sendFailure(Component.literal("No AI bots to remove"));
            return 0;
        }
        
        BotManager.removeAllBots();
        context.getSource().sendSuccess(() -> Component.literal("Removed all " + count + " AI bots"), true);
        return 1;
    }

    /**
     * An empty list still returns 1, so listing never counts as a failure. Otherwise it returns
     * the number of bots listed, one line each.
     */
    private static int listBots(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Collection<AIBotPlayer> bots = BotManager.getAllBots();
        
        if (bots.isEmpty()) {
            context.getSource().sendSuccess(() -> Component.literal("No AI bots active"), false);
            return 1;
        }
        
        context.getSource().sendSuccess(() -> Component.literal("Active AI bots:"), false);
        
        for (AIBotPlayer bot : bots) {
            // Inactive bots are still listed, marked from AIBotPlayer.isActive.
            String status = bot.isActive() ? "Active" : "Inactive";
            context.getSource().sendSuccess(() -> Component.literal("- " + bot.getName() + " (" + 
                bot.getFaction().name() + ", " + bot.getDifficulty().getDisplayName() + ") - " + status), false);
        }
        
        return bots.size();
    }

    /**
     * Prints one getStatistics snapshot per bot through BotStatistics.toString, then the
     * per-difficulty counts.
     */
    private static int showStats(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Collection<AIBotPlayer> bots = BotManager.getAllBots();
        
        if (bots.isEmpty()) {
            context.getSource().sendSuccess(() -> Component.literal("No AI bots to show stats for"), false);
            return 1;
        }
        
        context.getSource().sendSuccess(() -> Component.literal("AI Bot Performance Statistics:"), false);
        
        for (AIBotPlayer bot : bots) {
            AIBotPlayer.BotStatistics stats = bot.getStatistics();
            context.getSource().sendSuccess(() -> Component.literal("- " + stats.toString()), false);
        }
        
        // Show difficulty distribution
        Map<BotDifficulty, Integer> distribution = BotManager.getDifficultyDistribution();
        context.getSource().sendSuccess(() -> Component.literal("Difficulty Distribution:"), false);
        for (Map.Entry<BotDifficulty, Integer> entry : distribution.entrySet()) {
            // Difficulties with zero bots are skipped, so only levels in use appear.
            if (entry.getValue() > 0) {
                context.getSource().sendSuccess(() -> Component.literal("- " + entry.getKey().getDisplayName() + 
                    ": " + entry.getValue()), false);
            }
        }
        
        return 1;
    }

    /**
     * The count arrives already limited to 1–4 by its argument type, and no faction is taken here.
     * The difficulty error lists no valid values, unlike the add handlers.
     */
    private static int quickAddBots(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        int count = IntegerArgumentType.getInteger(context, "count");
        String difficultyStr = StringArgumentType.getString(context, "difficulty");
        
        // Check if Classic RTS mode is active
        if (GameModeServerEvents.getGameMode() != GameMode.CLASSIC) {
            context.getSource().sendFailure(Component.literal("AI bots can only be added in Classic RTS mode"));
            return 0;
        }
        
        BotDifficulty difficulty = parseDifficulty(difficultyStr);
        if (difficulty == null) {
            context.getSource().sendFailure(Component.literal("Invalid difficulty: " + difficultyStr));
            return 0;
        }
        
        try {
            List<AIBotPlayer> bots = BotManager.createBots(count, difficulty);
            context.getSource().sendSuccess(() -> Component.literal("Created " + bots.size() + 
                " AI bots at " + difficulty.getDisplayName() + " difficulty"), true);
            // Returns the size of the list BotManager gave back, which is also the number shown in
            // the message.
            return bots.size();
        } catch (Exception e) {
            context.getSource().sendFailure(Component.literal("Failed to create bots: " + e.getMessage()));
            return 0;
        }
    }

    private static int resetBots(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // As in removeAllBots, the count is read first and an empty set fails. The reset itself
        // runs through BotManager.resetAllBots without any game-mode check.
        int count = BotManager.getAllBots().size();
        if (count == 0) {
            context.getSource().sendFailure(Component.literal("No AI bots to reset"));
            return 0;
        }
        
        BotManager.resetAllBots();
        context.getSource().sendSuccess(() -> Component.literal("Reset " + count + " AI bots for new game"), true);
        return 1;
    }

    /**
     * Lower-cases the input first, so "Piglin", "PIGLINS" and "p" all give PIGLINS. Unknown text
     * returns null, which callers turn into a failure message. The single letter "m" means
     * MONSTERS here but MEDIUM in parseDifficulty, and the two separate parsers keep those
     * meanings apart.
     */
    private static Faction parseFaction(String factionStr) {
        switch (factionStr.toLowerCase()) {
            case "villagers", "villager", "v" -> {
                return Faction.VILLAGERS;
            }
            case "monsters", "monster", "m" -> {
                return Faction.MONSTERS;
            }
            case "piglins", "piglin", "p" -> {
                return Faction.PIGLINS;
            }
            default -> {
                return null;
            }
        }
    }

    /**
     * Matches case-insensitively through full names and short aliases, so "X" or "exp" give
     * EXPERT. Anything else returns null for the caller to report.
     */
    private static BotDifficulty parseDifficulty(String difficultyStr) {
        switch (difficultyStr.toLowerCase()) {
            case "easy", "e" -> {
                return BotDifficulty.EASY;
            }
            case "medium", "med", "m" -> {
                return BotDifficulty.MEDIUM;
            }
            case "hard", "h" -> {
                return BotDifficulty.HARD;
            }
            case "expert", "exp", "x" -> {
                return BotDifficulty.EXPERT;
            }
            default -> {
                return null;
            }
        }
    }
}
