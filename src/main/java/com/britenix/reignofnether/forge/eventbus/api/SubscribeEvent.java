package com.britenix.reignofnether.forge.eventbus.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a listener method; the bus reads it when a class or object is registered. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubscribeEvent {
    EventPriority priority() default EventPriority.NORMAL;

    /**
     * When false, the bus skips this listener once an earlier listener has cancelled the event.
     */
    boolean receiveCanceled() default false;
}
