package com.britenix.reignofnether.forge.eventbus.api;

/**
 * The subset of Forge's event bus that our code touches: {@link #register(Object)} takes a class (for its static listener
 * methods) or an instance (for its instance listener methods). Implemented by
 * {@link com.britenix.reignofnether.forge.eventbus.EventBus}. Named to match the real interface.
 */
public interface IEventBus {
	/**
	 * Registering an already registered target does nothing.
	 */
	void register(Object target);

	/**
	 * Returns whether the event is cancelled after all listeners ran.
	 */
	boolean post(Event event);
}
