// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** A player name or @s / @p / @a / @e / @r (no [options]). */
public class EntitySelector {
    private final String text;

    public EntitySelector(String text) {
        this.text = text;
    }

    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        if (text.equals("@e")) {
            List<Entity> out = new ArrayList<>();
            ServerLevel level = source.getLevel();
            for (Entity e : level.getAllEntities()) out.add(e);
            return out;
        }
        // A non-player @s falls through to the player search and yields nothing, while Minecraft's
        // @s yields the executing entity of any type.
        return findPlayers(source);
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> all = new ArrayList<>(source.getServer().getPlayerList().getPlayers());
        switch (text) {
            case "@s": return source.getEntity() instanceof ServerPlayer p ? List.of(p) : List.of();
            case "@a": case "@e": return all;
            case "@r": { java.util.Collections.shuffle(all); return all.isEmpty() ? all : List.of(all.get(0)); }
            case "@p": {
                all.sort(Comparator.comparingDouble(p -> p.position().distanceToSqr(source.getPosition())));
                return all.isEmpty() ? all : List.of(all.get(0));
            }
            default: {
                ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(text);
                return p == null ? List.of() : List.of(p);
            }
        }
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> l = findEntities(source);
        if (l.isEmpty()) throw new CommandSyntaxException(new LiteralMessage("No entity was found"));
        if (l.size() > 1) throw new CommandSyntaxException(new LiteralMessage("Only one entity is allowed, but the provided selector allows more than one"));
        return l.get(0);
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> l = findPlayers(source);
        if (l.isEmpty()) throw new CommandSyntaxException(new LiteralMessage("No player was found"));
        // The count is checked only on the result, so @a with one player online passes here,
        // whereas Minecraft rejects a multi-target selector for a single-target argument while
        // parsing.
        if (l.size() > 1) throw new CommandSyntaxException(new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));
        return l.get(0);
    }
}
