/*
 * Holds one recorded human action for use as training input: its type, numeric parameters, an
 * arbitrary target and the player's name. The action is stamped with the time the object is
 * created.
 */
package com.britenix.reignofnether.bot.ml;

import java.io.Serializable;
import java.util.Map;

/**
 * Represents an action taken by a human player that can be used for training.
 */
public class PlayerAction implements Serializable {
    private final ActionType actionType;
    private final Map<String, Double> parameters;
    /**
     * Java serialization of this object succeeds only if the target and the parameters map are
     * themselves serializable.
     */
    private final Object target;
    private final String playerName;
    private final long timestamp;

    public PlayerAction(ActionType actionType, Map<String, Double> parameters, Object target, String playerName) {
        this.actionType = actionType;
        // The map is stored as given, not copied, so later changes the caller makes show through
        // getParameters.
        this.parameters = parameters;
        this.target = target;
        this.playerName = playerName;
        // This is the construction time in epoch milliseconds.
        this.timestamp = System.currentTimeMillis();
    }

    public ActionType getActionType() {
        return actionType;
    }

    public Map<String, Double> getParameters() {
        return parameters;
    }

    public Object getTarget() {
        return target;
    }

    public String getPlayerName() {
        return playerName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return String.format("PlayerAction{type=%s, player=%s, params=%s, target=%s}", 
            actionType, playerName, parameters, target);
    }
}
