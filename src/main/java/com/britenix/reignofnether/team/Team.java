package com.britenix.reignofnether.team;

import java.util.LinkedHashSet;
import java.util.Set;

/** A team of players: its name (also its id), its leader and its members, the leader among them, in joining order. */
public class Team {
    private final String name;
    private String leader;
    /**
     * LinkedHashSet keeps joining order and drops duplicates, so the first element is the
     * longest-standing member, which leader promotion depends on.
     */
    private final Set<String> members = new LinkedHashSet<>();

    public Team(String name, String leader) {
        this.name = name;
        this.leader = leader;
        members.add(leader);
    }

    public String getName() {
        return name;
    }

    public String getLeader() {
        return leader;
    }

    /**
     * This does not check that the new leader is a member.
     */
    public void setLeader(String leader) {
        this.leader = leader;
    }

    /**
     * This is the live set, so callers can change membership through it.
     */
    public Set<String> getMembers() {
        return members;
    }

    public int getSize() {
        return members.size();
    }

    public void addMember(String playerName) {
        members.add(playerName);
    }

    public void removeMember(String playerName) {
        members.remove(playerName);
    }

    @Override
    public String toString() {
        return "Team{" + name + ", leader=" + leader + ", members=" + members + "}";
    }
}
