package com.britenix.reignofnether.unit;

/** An order given to units, sent from the client (or a bot) and applied on the server. */
public enum UnitAction {
    /**
     * Any action the server does not handle by name is treated as an ability and matched against
     * each unit's abilities.
     */
    STOP,
    HOLD,
    MOVE,
    ATTACK_MOVE,
    ATTACK,
    ATTACK_BUILDING,
    FOLLOW,
    GARRISON,
    BUILD_REPAIR,
    RETURN_RESOURCES_TO_CLOSEST,
    EJECT,
    // a start button armed: the next left click on the ground starts the match there
    STARTRTS_VILLAGERS,
    STARTRTS_MONSTERS,
    STARTRTS_PIGLINS,
    STARTRTS_CUSTOM,
    /**
     * Stances are set on every ordered unit at once, not through abilities.
     */
    STANCE_AGGRESSIVE,
    STANCE_DEFENSIVE,
    STANCE_HOLD_FIRE,
    // abilities
    FLAGSHIP_SALVO,
    SHIP_BOMBARD,
    HERO_CHARGE,
    HERO_FRENZY,
    HERO_GROUND_SLAM,
    HERO_RALLY,
    HERO_SKULL_BARRAGE,
    SPY_SABOTAGE,
    SPY_STEAL,
    SULFUR_DETONATION,
    UPGRADE_CAPITOL,
    ASCEND,
    ASTRAL_DASH
}
