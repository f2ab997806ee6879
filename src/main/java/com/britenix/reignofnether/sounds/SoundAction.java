/*
 * Names the notification sounds. writeEnum sends a constant as its ordinal, so server and client
 * must list the constants in the same order.
 */
package com.britenix.reignofnether.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/** A notification sound played on one player's client. */
public enum SoundAction {
    CHAT(SoundEvents.AMETHYST_BLOCK_CHIME),
    ALLY(SoundEvents.BEACON_ACTIVATE),
    BELL(SoundEvents.BELL_BLOCK),
    ENEMY(SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR);

    public final SoundEvent sound;

    SoundAction(SoundEvent sound) {
        this.sound = sound;
    }
}
