/*
 * Dispatch order follows declaration order, because EventBus sorts listeners by ordinal.
 */
package com.britenix.reignofnether.forge.eventbus.api;

public enum EventPriority {
	HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
