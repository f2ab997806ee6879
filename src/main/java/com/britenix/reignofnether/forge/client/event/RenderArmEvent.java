/*
 * Render event with no data, whose only behaviour is reporting itself cancelable.
 */
package com.britenix.reignofnether.forge.client.event;

import com.britenix.reignofnether.forge.eventbus.api.Event;

public class RenderArmEvent extends Event {
    @Override
    public boolean isCancelable() {
        return true;
    }
}
