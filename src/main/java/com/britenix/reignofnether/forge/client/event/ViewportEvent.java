package com.britenix.reignofnether.forge.client.event;

import com.britenix.reignofnether.forge.eventbus.api.Event;

/**
 * A base with no fields of its own; listeners match on ComputeFov.
 */
public class ViewportEvent extends Event {
    /** Listeners may change the field of view of the frame. */
    public static class ComputeFov extends ViewportEvent {
        // Nothing posts this event or reads the result yet; listeners set it all the same.
        public void setFOV(double fov) {
        }
    }
}
