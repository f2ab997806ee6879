/*
 * Names twelve unit animation actions as plain constants; the enum carries no fields, state or
 * logic.
 */
package com.britenix.reignofnether.unit;

public enum UnitAnimationAction {
    NON_KEYFRAME_START,
    NON_KEYFRAME_STOP,
    NON_KEYFRAME_ATTACK,
    STOP,
    ACTIVATE_PASSIVE,
    DEACTIVATE_PASSIVE,
    CAST_SPELL,
    CHARGE_SPELL,
    CAST_SPELL_ALT,
    CHARGE_SPELL_ALT,
    ATTACK_UNIT,
    ATTACK_BUILDING
}
