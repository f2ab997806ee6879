package com.britenix.reignofnether.unit;

/** How a player or unit stands toward an entity. */
public enum Relationship {
    /**
     * OWNED means the same owner name. The other three values come from
     * UnitServerEvents.getRelationship.
     */
    OWNED,
    FRIENDLY,
    NEUTRAL,
    HOSTILE
}
