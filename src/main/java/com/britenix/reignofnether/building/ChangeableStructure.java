package com.britenix.reignofnether.building;

// used for implementing transitions going from one building form to another
public interface ChangeableStructure {
    /**
     * Switches this building to the structure form identified by name.
     */
    void changeStructure(String name);
}
