package com.britenix.reignofnether.config;

import java.util.function.Supplier;

/** The common settings the older classes read; the program has no config file, so each holds its default. */
public class ReignOfNetherCommonConfigs {
    /**
     * A fixed supplier: get() always returns true.
     */
    public static final Supplier<Boolean> IMPROVED_PATHFINDING = () -> true;
}
