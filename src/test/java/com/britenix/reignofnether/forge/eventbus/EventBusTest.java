/*
 * Checks the bus's priority order and its cancel rule, using three static listeners that record
 * their names in a shared list. The HIGH listener runs first and cancels the event. LOW does not
 * ask for cancelled events and is skipped, while LOWEST, registered with receiveCanceled, still
 * runs. Registering the same class twice must not double the calls, since the expected list holds
 * each name once.
 */
package com.britenix.reignofnether.forge.eventbus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britenix.reignofnether.forge.eventbus.api.Event;
import com.britenix.reignofnether.forge.eventbus.api.EventPriority;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class EventBusTest {
    static class Cancelable extends Event {
        @Override
        public boolean isCancelable() {
            return true;
        }
    }

    /**
     * The list is static and never cleared, so the expected list holds only while this is the one
     * test posting to these listeners.
     */
    static final List<String> heard = new ArrayList<>();

    static class Listeners {
        @SubscribeEvent(priority = EventPriority.LOW)
        public static void low(Cancelable e) {
            heard.add("low");
        }

        @SubscribeEvent(priority = EventPriority.HIGH)
        public static void high(Cancelable e) {
            heard.add("high");
            e.setCanceled(true);
        }

        @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
        public static void lowest(Event e) {
            heard.add("lowest");
        }
    }

    @Test
    void priorityOrdersListenersAndCancelSkipsThoseNotAskingForCancelled() {
        EventBus bus = new EventBus();
        bus.register(Listeners.class);
        bus.register(Listeners.class);

        // post returns true here because the HIGH listener cancelled the event.
        assertTrue(bus.post(new Cancelable()));
        assertEquals(List.of("high", "lowest"), heard);
    }
}
