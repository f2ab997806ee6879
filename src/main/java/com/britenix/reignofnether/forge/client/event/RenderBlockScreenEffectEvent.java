/*
 * Render event with no data that only marks itself cancelable for listeners.
 */
package com.britenix.reignofnether.forge.client.event;

import com.britenix.reignofnether.forge.eventbus.api.Event;

public class RenderBlockScreenEffectEvent extends Event {
    @Override
    public boolean isCancelable() {
        return true;
    }
}
