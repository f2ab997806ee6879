/*
 * Immutable record of one vision source: its block position, its radius in blocks, its vision type
 * and its source category. The visibility cache reads only position, range and type when marking
 * chunks. All four fields take part in equality, hashing and the text form.
 */
package com.britenix.reignofnether.fogofwar2;

import net.minecraft.core.BlockPos;

/**
 * Represents a single source of vision (unit, building, etc.)
 */
public class VisionSource {
    private final BlockPos position;
    /**
     * Radius in blocks, compared against the distance from position to each chunk centre.
     */
    private final int range;
    private final VisionType type;
    private final VisionSourceType sourceType;
    
    public VisionSource(BlockPos position, int range, VisionType type, VisionSourceType sourceType) {
        this.position = position;
        this.range = range;
        this.type = type;
        this.sourceType = sourceType;
    }
    
    public BlockPos getPosition() {
        return position;
    }
    
    public int getRange() {
        return range;
    }
    
    public VisionType getType() {
        return type;
    }
    
    public VisionSourceType getSourceType() {
        return sourceType;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Comparing exact classes keeps equality symmetric, so a subclass instance never equals a
        // plain VisionSource.
        if (obj == null || getClass() != obj.getClass()) return false;
        
        VisionSource that = (VisionSource) obj;
        return range == that.range && 
               position.equals(that.position) && 
               type == that.type && 
               sourceType == that.sourceType;
    }
    
    @Override
    public int hashCode() {
        // Folds the same four fields as equals, each step multiplied by 31, so equal sources get
        // equal hashes.
        int result = position.hashCode();
        result = 31 * result + range;
        result = 31 * result + type.hashCode();
        result = 31 * result + sourceType.hashCode();
        return result;
    }
    
    @Override
    public String toString() {
        return String.format("VisionSource{pos=%s, range=%d, type=%s, source=%s}", 
                           position, range, type, sourceType);
    }
}
