package com.britenix.reignofnether.bot;

/**
 * Defines the difficulty levels for AI bots, affecting their decision-making speed
 * and how often they make optimal decisions.
 */
public enum BotDifficulty {
    EASY("Easy", 0.3f, 400, 200),      // Slow reactions, basic strategies
    MEDIUM("Medium", 0.6f, 300, 150),  // Moderate reactions, improved strategies
    HARD("Hard", 0.8f, 200, 100),      // Fast reactions, advanced strategies
    EXPERT("Expert", 1.0f, 100, 50);   // Optimal reactions, perfect execution

    private final String displayName;
    private final float skillMultiplier;
    private final int reactionTimeMin;
    private final int reactionTimeMax;

    BotDifficulty(String displayName, float skillMultiplier, int reactionTimeMin, int reactionTimeMax) {
        this.displayName = displayName;
        this.skillMultiplier = skillMultiplier;
        this.reactionTimeMin = reactionTimeMin;
        this.reactionTimeMax = reactionTimeMax;
    }

    public String getDisplayName() {
        return displayName;
    }

    public float getSkillMultiplier() {
        return skillMultiplier;
    }

    public int getReactionTimeMin() {
        return reactionTimeMin;
    }

    public int getReactionTimeMax() {
        return reactionTimeMax;
    }

    /**
     * Gets a random reaction time within this difficulty's range.
     * @return Random reaction time in ticks
     */
    public int getRandomReactionTime() {
        // The cast truncates toward zero, so the first value listed can be returned but the second
        // cannot.
        return reactionTimeMin + (int)(Math.random() * (reactionTimeMax - reactionTimeMin));
    }

    /**
     * Determines if the bot should make an optimal decision based on skill level.
     * @return true if the bot should make the optimal choice, false for a suboptimal choice
     */
    public boolean shouldMakeOptimalDecision() {
        return Math.random() < skillMultiplier;
    }
}
