package com.britenix.reignofnether.player;

import com.britenix.reignofnether.util.Faction;

import net.minecraft.server.level.ServerPlayer;

/** A player or bot taking part in the RTS match. Humans carry their entity id; bots a negative id. */
public class RTSPlayer {

    /**
     * Bot ids count down from -1, so every bot id is negative and isBot tells bots apart from
     * humans.
     */
    private static int nextBotId = -1;

    public final String name;
    /**
     * Not final, because a returning human gets their new entity id here.
     */
    public int id;
    public final Faction faction;
    // game time the match started for this player; defeat is not judged before a grace period
    public long startTick = 0;
    /**
     * MIN_VALUE means never checked, so the first tick judges at once.
     */
    private long lastDefeatCheck = Long.MIN_VALUE;

    RTSPlayer(String name, int id, Faction faction) {
        this.name = name;
        this.id = id;
        this.faction = faction;
    }

    public static RTSPlayer getNewPlayer(ServerPlayer player, Faction faction) {
        return new RTSPlayer(player.getName().getString(), player.getId(), faction);
    }

    public static synchronized RTSPlayer getNewBot(String name, Faction faction) {
        return new RTSPlayer(name, nextBotId--, faction);
    }

    /** Bot ids loaded from a save must not be handed out again. */
    static synchronized void reserveBotId(int id) {
        // E.g. loading -5 while the next id is -1 moves it to -6. Loading -1 while the next is -6
        // leaves it at -6.
        if (id <= nextBotId)
            nextBotId = id - 1;
    }

    public boolean isBot() {
        return id < 0;
    }

    /** Judges defeat about once a second, however often it is called. */
    public void tick() {
        if (PlayerServerEvents.serverLevel == null)
            return;
        long now = PlayerServerEvents.serverLevel.getGameTime();
        // 20 ticks is one second of game time.
        if (lastDefeatCheck != Long.MIN_VALUE && now - lastDefeatCheck < 20)
            return;
        lastDefeatCheck = now;
        PlayerServerEvents.checkDefeat(this, now);
    }

    @Override
    public String toString() {
        return name + " (" + faction.name() + (isBot() ? ", bot" : "") + ")";
    }
}
