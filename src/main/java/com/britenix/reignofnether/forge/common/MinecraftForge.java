/*
 * One event bus for the whole process, created when this class loads; all listener registration
 * and posting goes through EVENT_BUS.
 */
package com.britenix.reignofnether.forge.common;

import com.britenix.reignofnether.forge.eventbus.EventBus;
import com.britenix.reignofnether.forge.eventbus.api.IEventBus;

public final class MinecraftForge {
    public static final IEventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {}
}
