package com.britenix.reignofnether.fogofwar2;

/**
 * Enhanced vision types
 */
public enum VisionType {
    NORMAL,        // Standard unit/building vision
    EXTENDED,      // Extended vision range
    /**
     * Nothing here assigns TEMPORARY; temporary visions are added to the cache as NORMAL.
     */
    TEMPORARY      // Temporary vision effects
}
