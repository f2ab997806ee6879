/*
 * Render event with no data that only reports itself cancelable to listeners.
 */
package com.britenix.reignofnether.forge.client.event;

import com.britenix.reignofnether.forge.eventbus.api.Event;

public class RenderHandEvent extends Event {
    @Override
    public boolean isCancelable() {
        return true;
    }
}
