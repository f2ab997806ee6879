/*
 * Keeps the server's team state in three concurrent maps and applies the rules for creating teams,
 * inviting, joining, declining, leaving and kicking. Each change updates both a Team's member set
 * and playerToTeam, then sends every client a TeamSyncPacket, or a TeamResetPacket followed by
 * fresh syncs when a team disappears. The player-facing methods refuse to act while teams are
 * locked and write teams.json when PlayerServerEvents.serverLevel is set. The admin force methods
 * skip the lock, the size limit and saving. Invites live only in memory and expire on a timer, and
 * loadFromJson rebuilds both maps from the file.
 */
package com.britenix.reignofnether.team;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.player.PlayerServerEvents;
import com.britenix.reignofnether.registrars.PacketHandler;
import com.britenix.reignofnether.sounds.SoundAction;
import com.britenix.reignofnether.sounds.SoundClientboundPacket;

import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;
import com.britenix.reignofnether.forge.network.PacketDistributor;

public class TeamManager {

    /**
     * The team name is used as the team id, so two teams can never share a name.
     */
    private static final Map<String, Team> teams = new ConcurrentHashMap<>(); // teamId -> Team
    private static final Map<String, String> playerToTeam = new ConcurrentHashMap<>(); // playerName -> teamId
    private static final Map<String, Set<String>> teamInvites = new ConcurrentHashMap<>(); // teamId -> invited players
    /**
     * Volatile so that a change made on one thread is seen by the others; each player-facing
     * mutator checks it before doing anything.
     */
    private static volatile boolean teamsLocked = false;
    /**
     * Checked against getMembers().size() both when inviting and again when accepting, because
     * other invites may have been accepted in between.
     */
    private static final int MAX_TEAM_SIZE = 6;
    /**
     * Converted to milliseconds in scheduleInviteTimeout: 60 * 1000L = 60000 ms.
     */
    private static final int INVITE_TIMEOUT_SECONDS = 60;

    // Team creation
    public static Team createTeam(String leaderName, String teamName) {
        // Returns null when teams are locked, the leader already belongs to a team, or the name is
        // taken.
        if (teamsLocked) return null;
        if (playerToTeam.containsKey(leaderName)) return null;
        String teamId = teamName;
        if (teams.containsKey(teamId)) return null;

        Team team = new Team(teamName, leaderName);
        teams.put(teamId, team);
        playerToTeam.put(leaderName, teamId);

        // Sync team creation to all clients
        broadcastTeamUpdate(team);

        ReignOfNether.LOGGER.info("Team '{}' created by {}", teamName, leaderName);
        if (PlayerServerEvents.serverLevel != null) {
            saveToJson(PlayerServerEvents.serverLevel);
        }
        return team;
    }

    // Invite player to team
    public static boolean invitePlayer(String teamId, String playerName) {
        if (teamsLocked) return false;
        Team team = teams.get(teamId);
        if (team == null) return false;
        if (playerToTeam.containsKey(playerName)) return false; // Already in a team
        if (team.getMembers().size() >= MAX_TEAM_SIZE) return false;

        // Invites are grouped per team, so one player can hold invites from several teams at once.
        teamInvites.computeIfAbsent(teamId, k -> new HashSet<>()).add(playerName);
        // Broadcast the invite to clients
        PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
            new TeamInvitePacket(teamId, playerName, team.getLeader()));
        // Each invite starts its own timer, which removes the invite once INVITE_TIMEOUT_SECONDS
        // have passed.
        scheduleInviteTimeout(teamId, playerName);
        ReignOfNether.LOGGER.info("Player {} invited to team {}", playerName, teamId);
        return true;
    }

    // Accept invite
    public static boolean acceptInvite(String teamId, String playerName) {
        if (teamsLocked) return false;
        Team team = teams.get(teamId);
        if (team == null) return false;
        Set<String> invites = teamInvites.get(teamId);
        if (invites == null || !invites.contains(playerName)) return false;
        // Membership and size are checked again because either may have changed since the invite
        // was sent. If the player already joined another team, any invites they still hold from
        // other teams are turned away here.
        if (playerToTeam.containsKey(playerName)) return false;
        if (team.getMembers().size() >= MAX_TEAM_SIZE) return false;

        team.addMember(playerName);
        playerToTeam.put(playerName, teamId);
        // The used invite is removed so that it cannot be accepted a second time.
        invites.remove(playerName);

        broadcastTeamUpdate(team);
        sendMessageToTeam(team, "team.reignofnether.player_joined", playerName);
        ReignOfNether.LOGGER.info("Player {} joined team {}", playerName, teamId);
        if (PlayerServerEvents.serverLevel != null) {
            saveToJson(PlayerServerEvents.serverLevel);
        }
        return true;
    }

    // Decline invite
    public static boolean declineInvite(String teamId, String playerName) {
        // Returns true whether or not an invite existed. The leader is told only if the team still
        // exists.
        if (teamsLocked) return false;
        Set<String> invites = teamInvites.get(teamId);
        if (invites != null) invites.remove(playerName);
        Team team = teams.get(teamId);
        if (team != null) {
            sendMessageToPlayer(team.getLeader(), "team.reignofnether.invite_declined", playerName);
        }
        // Always save
        if (PlayerServerEvents.serverLevel != null) {
            saveToJson(PlayerServerEvents.serverLevel);
        }
        return true;
    }

    // Leave team
    public static boolean leaveTeam(String playerName) {
        if (teamsLocked) return false;
        String teamId = playerToTeam.get(playerName);
        if (teamId == null) return false;
        Team team = teams.get(teamId);
        if (team == null) return false;

        // The member is removed before any messages go out, so the player who left does not
        // receive the team's player_left message.
        team.removeMember(playerName);
        playerToTeam.remove(playerName);

        // When the last member leaves, the team is disbanded and its pending invites are dropped
        // with it.
        if (team.getMembers().isEmpty()) {
            teams.remove(teamId);
            teamInvites.remove(teamId);
            ReignOfNether.LOGGER.info("Team {} disbanded (empty)", teamId);
            // A reset is sent rather than a sync, because a team that no longer exists has no sync
            // packet to carry; the teams that remain are sent again after it.
            PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
                new TeamResetPacket());
            teams.values().forEach(TeamManager::broadcastTeamUpdate);
        } else {
            if (team.getLeader().equals(playerName)) {
                // Promote new leader
                String newLeader = team.getMembers().iterator().next();
                team.setLeader(newLeader);
                sendMessageToTeam(team, "team.reignofnether.new_leader", newLeader);
            }
            sendMessageToTeam(team, "team.reignofnether.player_left", playerName);
            broadcastTeamUpdate(team);
        }

        ReignOfNether.LOGGER.info("Player {} left team {}", playerName, teamId);
        if (PlayerServerEvents.serverLevel != null) {
            saveToJson(PlayerServerEvents.serverLevel);
        }
        return true;
    }

    // Kick player from team
    public static boolean kickPlayer(String teamId, String leaderName, String playerName) {
        if (teamsLocked) return false;
        Team team = teams.get(teamId);
        // Only the current leader may kick, and not themselves: a leader goes by leaveTeam, which
        // hands the lead on.
        if (team == null || !team.getLeader().equals(leaderName)) return false;
        if (!team.getMembers().contains(playerName) || playerName.equals(leaderName)) return false;

        team.removeMember(playerName);
        playerToTeam.remove(playerName);

        // The kicked player is messaged on their own because they are no longer in the member set
        // that sendMessageToTeam walks.
        sendMessageToPlayer(playerName, "team.reignofnether.kicked", teamId);
        sendMessageToTeam(team, "team.reignofnether.player_kicked", playerName);

        broadcastTeamUpdate(team);
        ReignOfNether.LOGGER.info("Player {} kicked from team {} by {}", playerName, teamId, leaderName);
        if (PlayerServerEvents.serverLevel != null) {
            saveToJson(PlayerServerEvents.serverLevel);
        }
        return true;
    }

    // Get team by player
    public static Team getPlayerTeam(String playerName) {
        String teamId = playerToTeam.get(playerName);
        return teamId != null ? teams.get(teamId) : null;
    }

    // Get all teams
    public static Collection<Team> getAllTeams() {
        // Returns the map's live values view, so the caller sees later changes and must not expect
        // a snapshot.
        return teams.values();
    }

    // Lock teams
    public static void setLocked(boolean locked) {
        // Only sets the flag. Nothing is broadcast or saved.
        teamsLocked = locked;
    }

    public static boolean isLocked() {
        return teamsLocked;
    }

    // ---------- ADMIN HELPERS ----------
    public static Team forceCreateTeam(String leaderName, String teamName) {
        // The leader is first pulled out of their current team, which may disband it.
        if (playerToTeam.containsKey(leaderName)) {
            leaveTeamInternal(leaderName);
        }
        String teamId = teamName;
        // If the name is taken, the existing team is returned unchanged, even though the leader
        // has already left their old team.
        if (teams.containsKey(teamId)) return teams.get(teamId);

        Team team = new Team(teamName, leaderName);
        teams.put(teamId, team);
        playerToTeam.put(leaderName, teamId);
        broadcastTeamUpdate(team);
        ReignOfNether.LOGGER.info("[TeamAdmin] Team '{}' created with leader {}", teamName, leaderName);
        return team;
    }

    public static boolean forceAddToTeam(String teamId, String playerName) {
        Team team = teams.get(teamId);
        if (team == null) return false;
        String existing = playerToTeam.get(playerName);
        // Moving a player from another team goes through leaveTeamInternal, so the team they leave
        // gets a new leader or is removed.
        if (existing != null && !existing.equals(teamId)) {
            leaveTeamInternal(playerName);
        }
        team.addMember(playerName);
        playerToTeam.put(playerName, teamId);
        broadcastTeamUpdate(team);
        return true;
    }

    public static boolean forceRemoveFromTeam(String teamId, String playerName) {
        Team team = teams.get(teamId);
        if (team == null) return false;
        if (!team.getMembers().contains(playerName)) return false;

        team.removeMember(playerName);
        playerToTeam.remove(playerName);

        if (team.getMembers().isEmpty()) {
            teams.remove(teamId);
            teamInvites.remove(teamId);
        } else if (team.getLeader().equals(playerName)) {
            // The same rule for a new leader as in leaveTeam: the first member the iterator
            // yields.
            String newLeader = team.getMembers().iterator().next();
            team.setLeader(newLeader);
        }
        broadcastTeamUpdate(team);
        return true;
    }

    public static boolean forceSetLeader(String teamId, String newLeader) {
        Team team = teams.get(teamId);
        if (team == null) return false;
        // A new leader who is not yet a member is added first, which also takes them out of any
        // other team.
        if (!team.getMembers().contains(newLeader)) {
            forceAddToTeam(teamId, newLeader);
        }
        team.setLeader(newLeader);
        broadcastTeamUpdate(team);
        return true;
    }

    public static boolean forceDisband(String teamId) {
        Team team = teams.get(teamId);
        if (team == null) return false;
        // Each member's playerToTeam entry is dropped so they are free to join or create another
        // team.
        for (String m : new HashSet<>(team.getMembers())) {
            playerToTeam.remove(m);
        }
        teams.remove(teamId);
        teamInvites.remove(teamId);
        // The reset clears the disbanded team on clients, and the loop after it sends back the
        // teams that remain.
        PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
            new TeamResetPacket());
        teams.values().forEach(TeamManager::broadcastTeamUpdate);
        ReignOfNether.LOGGER.info("[TeamAdmin] Disbanded team {}", teamId);
        return true;
    }

    /**
     * Does the same as resetAllTeams but without logging.
     */
    public static void forceClearAll() {
        teams.clear();
        playerToTeam.clear();
        teamInvites.clear();
        PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
            new TeamResetPacket());
    }

    /**
     * Does the same as leaveTeam but with no lock check, messages, reset packet or save. The admin
     * helpers use it to move players between teams.
     */
    private static void leaveTeamInternal(String playerName) {
        String teamId = playerToTeam.get(playerName);
        if (teamId == null) return;
        Team team = teams.get(teamId);
        if (team == null) return;
        team.removeMember(playerName);
        playerToTeam.remove(playerName);
        if (team.getMembers().isEmpty()) {
            teams.remove(teamId);
            teamInvites.remove(teamId);
        } else if (team.getLeader().equals(playerName)) {
            String newLeader = team.getMembers().iterator().next();
            team.setLeader(newLeader);
        }
        broadcastTeamUpdate(team);
    }

    // Check if two players are on the same team
    public static boolean areOnSameTeam(String player1, String player2) {
        // Two players who both have no team give false, because team1 is null.
        if (player1 == null || player2 == null) return false;
        String team1 = playerToTeam.get(player1);
        String team2 = playerToTeam.get(player2);
        return team1 != null && team1.equals(team2);
    }

    // Get teammates of a player
    public static Set<String> getTeammates(String playerName) {
        Team team = getPlayerTeam(playerName);
        if (team == null) return new HashSet<>();
        // Returns a copy, so the caller can change it without touching the team.
        return new HashSet<>(team.getMembers());
    }

    // Check if player has pending invite
    public static boolean hasInvite(String playerName, String teamId) {
        Set<String> invites = teamInvites.get(teamId);
        return invites != null && invites.contains(playerName);
    }

    // Get pending invites for a player
    public static Set<String> getPlayerInvites(String playerName) {
        Set<String> playerInvites = new HashSet<>();
        // Checks every team's invite set, so the cost grows with the number of teams.
        for (Map.Entry<String, Set<String>> entry : teamInvites.entrySet()) {
            if (entry.getValue().contains(playerName)) {
                playerInvites.add(entry.getKey());
            }
        }
        return playerInvites;
    }

    // Reset all teams
    public static void resetAllTeams() {
        teams.clear();
        playerToTeam.clear();
        teamInvites.clear();
        PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
            new TeamResetPacket());
        ReignOfNether.LOGGER.info("All teams reset");
    }

    // Sync all teams and the player's pending invites
    public static void syncTeamsToPlayer(String playerName) {
        // Sends every team and then this player's pending invites. The packets go through
        // PacketDistributor.ALL, so every client receives them.
        for (Team team : teams.values()) {
            PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
                    new TeamSyncPacket(team));
        }
        // Send pending invites
        Set<String> invites = getPlayerInvites(playerName);
        for (String teamId : invites) {
            Team team = teams.get(teamId);
            if (team != null) {
                PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
                        new TeamInvitePacket(teamId, playerName, team.getLeader()));
            }
        }
    }

    // Broadcast team update to all clients
    private static void broadcastTeamUpdate(Team team) {
        PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
                new TeamSyncPacket(team));
    }

    // Send a chat message to all team members
    private static void sendMessageToTeam(Team team, String messageKey, Object... args) {
        for (String member : team.getMembers()) {
            sendMessageToPlayer(member, messageKey, args);
        }
    }

    // Send a chat message to a specific player
    private static void sendMessageToPlayer(String playerName, String messageKey, Object... args) {
        // Each message also plays the chat sound for that player.
        PlayerServerEvents.sendMessageToPlayerNoNewLines(playerName, messageKey, false, args);
        SoundClientboundPacket.playSoundForPlayer(SoundAction.CHAT, playerName);
    }

    // Schedule invite timeout
    private static void scheduleInviteTimeout(String teamId, String playerName) {
        // Each invite gets its own Timer. The task cancels that Timer after it runs, so the
        // Timer's thread ends.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Set<String> invites = teamInvites.get(teamId);
                if (invites != null) {
                    invites.remove(playerName);
                    // A team's invite entry is removed once its set is empty, so teamInvites does
                    // not collect empty sets.
                    if (invites.isEmpty()) {
                        teamInvites.remove(teamId);
                    }
                }
                timer.cancel();
            }
        }, INVITE_TIMEOUT_SECONDS * 1000L);
    }

    // --- Persistence (teams.json in world root) ---
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Resolves to <world root>/reignofnether/teams.json.
     */
    private static Path getTeamsJsonPath(ServerLevel serverLevel) {
        return serverLevel.getServer().getWorldPath(LevelResource.ROOT)
                .resolve("reignofnether")
                .resolve("teams.json");
    }

    /**
     * The shape that is written to and read from teams.json. Invites are not part of it.
     */
    private record TeamRecord(String name, String leader, Set<String> members) {}

    /**
     * Rewrites the whole team list every time. Failures are logged and never thrown to the caller.
     */
    public static void saveToJson(ServerLevel serverLevel) {
        try {
            Path path = getTeamsJsonPath(serverLevel);
            Files.createDirectories(path.getParent());
            List<TeamRecord> dto = new ArrayList<>();
            for (Team t : teams.values()) {
                dto.add(new TeamRecord(t.getName(), t.getLeader(), t.getMembers()));
            }
            Files.writeString(path, GSON.toJson(dto));
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Failed to save teams.json", e);
        }
    }

    public static void loadFromJson(ServerLevel serverLevel) {
        try {
            Path path = getTeamsJsonPath(serverLevel);
            if (!Files.exists(path)) return;
            String json = Files.readString(path);
            Type listType = new TypeToken<List<TeamRecord>>(){}.getType();
            // Parsing happens before the maps are cleared, so a file that fails to parse leaves
            // the current state as it was.
            List<TeamRecord> dto = GSON.fromJson(json, listType);
            // Clear current
            teams.clear();
            playerToTeam.clear();
            teamInvites.clear();
            if (dto != null) {
                for (TeamRecord rec : dto) {
                    Team t = new Team(rec.name(), rec.leader());
                    for (String m : rec.members()) t.addMember(m);
                    // Teams are keyed by their saved name, and playerToTeam is rebuilt from the
                    // members of each team.
                    teams.put(t.getName(), t);
                    for (String m : t.getMembers()) playerToTeam.put(m, t.getName());
                }
            }
            // Broadcast to clients
            for (Team team : teams.values()) {
                broadcastTeamUpdate(team);
            }
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Failed to load teams.json", e);
        }
    }

    /**
     * Writes an empty list, so the next load restores no teams.
     */
    public static void resetAndSave(ServerLevel serverLevel) {
        resetAllTeams();
        saveToJson(serverLevel);
    }
}
