package com.britenix.reignofnether.forge.fml.event.config;

import com.britenix.reignofnether.forge.eventbus.api.Event;

/** Forge-style config load events; the program has no config files, so nothing posts them. */
public class ModConfigEvent extends Event {
    /**
     * Neither subtype is cancelable, and both carry nothing beyond the base Event.
     */
    public static class Loading extends ModConfigEvent {}

    public static class Reloading extends ModConfigEvent {}
}
