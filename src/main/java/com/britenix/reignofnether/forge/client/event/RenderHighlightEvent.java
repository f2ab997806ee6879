/*
 * Render event with no data that is cancelable; the nested Block subclass inherits that setting
 * and adds no data.
 */
package com.britenix.reignofnether.forge.client.event;

import com.britenix.reignofnether.forge.eventbus.api.Event;

public class RenderHighlightEvent extends Event {
    @Override
    public boolean isCancelable() {
        return true;
    }

    public static class Block extends RenderHighlightEvent {}
}
