package com.britenix.reignofnether.fogofwar2;

/**
 * Types of vision sources for tracking purposes
 */
public enum VisionSourceType {
    /**
     * These tag where a source came from; range and shape are set by VisionType.
     */
    UNIT,
    BUILDING,
    TEMPORARY,
    OTHER
}
