/*
 * Collects @SubscribeEvent methods that take one Event argument, binds them as method handles, and
 * calls them for posted events in priority order. register scans a class for its static listeners
 * or an object for its instance listeners, then empties the per-event-class cache. post fetches or
 * builds a sorted listener array for the event's runtime class, calls each listener in turn, and
 * returns whether the event ended canceled. Registration and cache filling hold the same instance
 * lock.
 */
package com.britenix.reignofnether.forge.eventbus;

import com.britenix.reignofnether.forge.eventbus.api.Event;
import com.britenix.reignofnether.forge.eventbus.api.EventPriority;
import com.britenix.reignofnether.forge.eventbus.api.IEventBus;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The Forge bus surface — {@link IEventBus#register} / {@link IEventBus#post} — over a handle-dispatched implementation. */
public final class EventBus implements IEventBus {
	private record Listener(Class<?> eventType, EventPriority priority, boolean receiveCanceled, MethodHandle handle, String name) {}

	private final List<Listener> listeners = new ArrayList<>();
	private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());
	private final Map<Class<?>, Listener[]> byEvent = new ConcurrentHashMap<>();

	@Override
	public synchronized void register(Object target) {
		// Targets are compared by identity, so registering one object twice does nothing, while
		// two equal but distinct objects both register.
		if (!registered.add(target)) return;
		Class<?> cls = target instanceof Class<?> c ? c : target.getClass();
		Object instance = (target instanceof Class) ? null : target;
		MethodHandles.Lookup lookup = MethodHandles.lookup();
		for (Method m : cls.getDeclaredMethods()) {
			SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
			if (sub == null || m.getParameterCount() != 1
					|| !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
			boolean isStatic = Modifier.isStatic(m.getModifiers());
			// A Class target contributes only its static listeners, and an instance contributes
			// only its instance ones.
			if (isStatic != (instance == null)) continue; /* static method on instance, or instance on static */
			try {
				m.setAccessible(true);
				MethodHandle h = lookup.unreflect(m);
				// Binding the receiver leaves every handle taking just the event.
				if (!isStatic) h = h.bindTo(instance);
				listeners.add(new Listener(m.getParameterTypes()[0], sub.priority(), sub.receiveCanceled(), h,
						cls.getSimpleName() + "." + m.getName()));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("can't listen with " + m, e);
			}
		}
		byEvent.clear(); /* a new listener invalidates the dispatch cache */
	}

	private Listener[] listenersFor(Class<?> eventClass) {
		// Filled under the register lock, taken before the map, so the list is read under the
		// same lock register writes it.
		Listener[] cached = byEvent.get(eventClass);
		if (cached != null) return cached;
		synchronized (this) {
			return byEvent.computeIfAbsent(eventClass, type -> {
				List<Listener> hear = new ArrayList<>();
				for (Listener l : listeners) if (l.eventType().isAssignableFrom(type)) hear.add(l);
				// List.sort is stable, so listeners with equal priority keep their registration
				// order. Example: an Event listener at NORMAL and a subclass listener at HIGHEST
				// both hear the subclass, and the HIGHEST one runs first.
				hear.sort(Comparator.comparingInt(l -> l.priority().ordinal())); /* HIGHEST first */
				return hear.toArray(new Listener[0]);
			});
		}
	}

	@Override
	public boolean post(Event event) {
		for (Listener l : listenersFor(event.getClass())) {
			// Once a listener cancels the event, later listeners run only if they asked for
			// canceled events.
			if (event.isCanceled() && !l.receiveCanceled()) continue;
			try {
				l.handle().invoke(event);
			} catch (RuntimeException | Error e) {
				throw e;
			} catch (Throwable t) {
				// Checked throwables are wrapped with the listener's class and method name;
				// unchecked ones pass through unchanged.
				throw new RuntimeException("in " + l.name(), t);
			}
		}
		return event.isCanceled();
	}
}
