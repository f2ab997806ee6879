package com.britenix.reignofnether.team;

import com.britenix.reignofnether.ReignOfNether;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

/**
 * Client-side team data storage.
 * Receives team information from the server and stores it for client-side queries.
 */
public class TeamClientEvents {

    // Map from team ID to Team object
    private static final Map<String, Team> teams = new ConcurrentHashMap<>();

    // Map from player name to their team ID
    private static final Map<String, String> playerToTeam = new ConcurrentHashMap<>();

    // Pending team invites for the current player
    private static final Set<String> pendingInvites = new HashSet<>();

    // Players who have been defeated or left the game
    private static final Set<String> defeatedOrLeftPlayers = new HashSet<>();

    /**
     * Sync team data from server.
     */
    public static void syncTeam(String teamId, String leader, String[] members) {
        // Create the team
        Team team = new Team(teamId, leader);

        // Add members (leader is already added by constructor)
        for (String member : members) {
            // The constructor already adds the leader, so this skip avoids adding them twice. The
            // leader is mapped to the team below only if they also appear in members.
            if (!member.equals(leader)) {
                team.addMember(member);
            }
        }

        // The whole Team object is replaced on each sync, so a Team instance fetched earlier does
        // not see later changes.
        teams.put(teamId, team);

        // Rebuild player-to-team mapping for members
        Set<String> newMembers = new HashSet<>(Arrays.asList(members));

        // Add new members to the mapping
        for (String member : members) {
            // This overwrites any earlier mapping, so a player moved to this team leaves their old
            // team's lookup without a separate removal.
            playerToTeam.put(member, teamId);
        }

        // Remove players who are no longer in this team
        List<String> toRemove = new ArrayList<>();
        for (Map.Entry<String, String> e : playerToTeam.entrySet()) {
            // Only entries that still point at this team are pruned. A player already remapped to
            // another team is left alone, so a late sync of the old team cannot undo the move.
            if (e.getValue().equals(teamId) && !newMembers.contains(e.getKey())) {
                toRemove.add(e.getKey());
            }
        }
        for (String p : toRemove) {
            playerToTeam.remove(p);
        }

        ReignOfNether.LOGGER.info("Synced team: {}", team);
    }

    /**
     * Receive invite from server.
     */
    public static void receiveInvite(String teamId, String targetPlayer, String fromPlayer) {
        // Only store invites for the local player
        if (Minecraft.getInstance().player != null &&
            Minecraft.getInstance().player.getName().getString().equals(targetPlayer)) {
            // Invites are keyed by team only, so repeat invites from one team collapse into one
            // and the inviter is not kept.
            pendingInvites.add(teamId);
            ReignOfNether.LOGGER.info("Received invite to team {} from {}", teamId, fromPlayer);
        }
    }

    /**
     * Reset all team data.
     */
    public static void resetAllTeams() {
        teams.clear();
        playerToTeam.clear();
        pendingInvites.clear();
        defeatedOrLeftPlayers.clear();
        // Stats are cleared here as well, so totals do not carry across a reset.
        playerStats.clear();
        ReignOfNether.LOGGER.info("Reset all team data");
    }

    /**
     * Mark player as defeated or left the game.
     */
    public static void markPlayerDefeatedOrLeft(String playerName) {
        defeatedOrLeftPlayers.add(playerName);
        ReignOfNether.LOGGER.info("Marked player {} as defeated/left", playerName);
    }

    /**
     * Mark player as online (clear defeated/left status).
     */
    public static void markPlayerOnline(String playerName) {
        defeatedOrLeftPlayers.remove(playerName);
        ReignOfNether.LOGGER.info("Marked player {} as online (cleared defeated/left)", playerName);
    }

    /**
     * Check if player has been defeated or left the game.
     */
    public static boolean isPlayerDefeatedOrLeft(String playerName) {
        return defeatedOrLeftPlayers.contains(playerName);
    }

    /**
     * Get the set of defeated or left players.
     */
    public static Set<String> getDefeatedOrLeftPlayers() {
        // Returns a copy, so callers can change it without affecting the tracked players.
        return new HashSet<>(defeatedOrLeftPlayers);
    }

    /**
     * Get the team that a player belongs to.
     * Returns null if player is not in a team.
     */
    public static Team getPlayerTeam(String playerName) {
        String teamId = playerToTeam.get(playerName);
        return teamId != null ? teams.get(teamId) : null;
    }

    /**
     * Get all teams.
     */
    public static Collection<Team> getAllTeams() {
        // This is the map's live view rather than a copy, so it reflects later syncs and resets.
        return teams.values();
    }

    /**
     * Check if two players are on the same team.
     */
    public static boolean areOnSameTeam(String player1, String player2) {
        if (player1 == null || player2 == null) return false;

        String team1 = playerToTeam.get(player1);
        String team2 = playerToTeam.get(player2);

        // A player with no team is never on the same team as anyone, including another player with
        // no team.
        return team1 != null && team1.equals(team2);
    }

    /**
     * Get teammates for a player (all members of the player's team).
     * Returns empty set if player is not in a team.
     */
    public static Set<String> getTeammates(String playerName) {
        Team team = getPlayerTeam(playerName);
        if (team == null) return new HashSet<>();
        return new HashSet<>(team.getMembers());
    }

    // Per-player stats tracking
    private static final java.util.Map<String, PlayerTeamStats> playerStats = new java.util.concurrent.ConcurrentHashMap<>();

    public static class PlayerTeamStats {
        public int kills = 0;
        public int losses = 0;
        public int couriersDelivered = 0;   // Number of couriers delivered
        public int couriersIntercepted = 0; // Number of couriers intercepted
        public int foodContributed = 0;     // Total food contributed
        public int woodContributed = 0;     // Total wood contributed
        public int oreContributed = 0;      // Total ore contributed
    }

    public static PlayerTeamStats getStats(String playerName) {
        // Reading stats creates a zeroed entry for any unknown name. The entry then stays until
        // resetAllTeams.
        return playerStats.computeIfAbsent(playerName, k -> new PlayerTeamStats());
    }

    public static void incrementCourierDelivered(String playerName) {
        getStats(playerName).couriersDelivered++;
    }

    public static void incrementCourierIntercepted(String playerName) {
        getStats(playerName).couriersIntercepted++;
    }

    public static void addContributions(String playerName, int food, int wood, int ore) {
        PlayerTeamStats stats = getStats(playerName);
        stats.foodContributed += food;
        stats.woodContributed += wood;
        stats.oreContributed += ore;
    }

    /**
     * Check if there's a pending invite from a specific team.
     */
    public static boolean hasInvite(String teamId) {
        return pendingInvites.contains(teamId);
    }

    /**
     * Get all pending invites.
     */
    public static Set<String> getPendingInvites() {
        return new HashSet<>(pendingInvites);
    }

    /**
     * Remove an invite.
     */
    public static void removeInvite(String teamId) {
        pendingInvites.remove(teamId);
    }
}
