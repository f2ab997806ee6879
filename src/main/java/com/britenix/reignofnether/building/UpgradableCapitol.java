package com.britenix.reignofnether.building;

/** A capitol that rises through the levels of {@link CapitolUpgrade}. */
public interface UpgradableCapitol {
    /**
     * Each capitol creates its upgrade in its constructor and keeps it in a final field.
     */
    CapitolUpgrade getCapitolUpgrade();
}
