package com.britenix.reignofnether.unit.interfaces;

/** Marks an older-style hero unit (one per owner, revivable); see also unit.units.heroes.HeroUnit. */
public interface HeroUnit {
}
