package com.britenix.reignofnether.building;

// Minimal version written by core-res with only what time.NightUtils calls; its owner
// (core-building) completes it.
/** A building that keeps the area around it in night. */
public interface NightSource {
    /** The radius of the night around the building; 0 while it has none (e.g. not built yet). */
    int getNightRange();
}
