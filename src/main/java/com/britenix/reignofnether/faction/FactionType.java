package com.britenix.reignofnether.faction;

import java.util.Objects;

import net.minecraft.resources.Identifier;
import net.minecraft.util.FastColor;

/**
 * Represents a faction type in the game.
 * This is an immutable data class that defines the properties of a faction.
 */
public class FactionType {

    private final Identifier id;
    private final String displayName;
    private final int primaryColor;
    private final int secondaryColor;
    private final FactionProperties properties;

    // Faction assets and configuration
    private final Identifier icon;
    private final Identifier startWorkerUnitId;
    private final Identifier startCapitolBuildingId;

    /**
     * Creates a new faction type with the given properties.
     *
     * @param id The unique identifier for this faction
     * @param displayName The human-readable name for this faction
     * @param primaryColor The primary color
     * @param secondaryColor The secondary color
     * @param properties The faction properties, or null for defaults
     */
    public FactionType(final Identifier id,
                       final String displayName,
                       final int primaryColor,
                       final int secondaryColor,
                       final FactionProperties properties) {
        this.id = id;
        this.displayName = displayName;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        // A null argument falls back to defaults, so getProperties never returns null.
        this.properties = properties != null ? properties : FactionProperties.defaultProperties();
        // This constructor leaves icon, worker and capitol IDs null. Only the eight-argument
        // constructor sets them.
        this.icon = null;
        this.startWorkerUnitId = null;
        this.startCapitolBuildingId = null;
    }

    /**
     * Creates a new faction type with default properties.
     *
     * @param id The unique identifier for this faction
     * @param displayName The human-readable name for this faction
     * @param primaryColor The primary color
     * @param secondaryColor The secondary color
     */
    public FactionType(final Identifier id,
                       final String displayName,
                       final int primaryColor,
                       final int secondaryColor) {
        // Same result as passing null properties to the five-argument constructor.
        this(id, displayName, primaryColor, secondaryColor, FactionProperties.defaultProperties());
    }

    /**
     * Creates a new faction type with all configuration options.
     *
     * @param id The unique identifier for this faction
     * @param displayName The human-readable name for this faction
     * @param primaryColor The primary color
     * @param secondaryColor The secondary color
     * @param properties The faction properties, or null for defaults
     * @param icon The faction icon resource
     * @param startWorkerUnitId The starting worker unit ID
     * @param startCapitolBuildingId The starting capitol building ID
     */
    public FactionType(final Identifier id,
                       final String displayName,
                       final int primaryColor,
                       final int secondaryColor,
                       final FactionProperties properties,
                       final Identifier icon,
                       final Identifier startWorkerUnitId,
                       final Identifier startCapitolBuildingId) {
        this.id = id;
        this.displayName = displayName;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.properties = properties != null ? properties : FactionProperties.defaultProperties();
        this.icon = icon;
        this.startWorkerUnitId = startWorkerUnitId;
        this.startCapitolBuildingId = startCapitolBuildingId;
    }

    public Identifier getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public FactionProperties getProperties() {
        return properties;
    }

    public Identifier getIcon() {
        return icon;
    }

    public Identifier getStartWorkerUnitId() {
        return startWorkerUnitId;
    }

    public Identifier getStartCapitolBuildingId() {
        return startCapitolBuildingId;
    }

    /**
     * Gets the red component of the primary color.
     */
    public int getPrimaryRed() {
        // Colors are stored as plain ints, and the defaults are written as 0xRRGGBB, leaving the
        // top byte zero. For 0xFFD700 the red, green and blue channels are 255, 215 and 0.
        return FastColor.ARGB32.red(primaryColor);
    }

    /**
     * Gets the green component of the primary color.
     */
    public int getPrimaryGreen() {
        return FastColor.ARGB32.green(primaryColor);
    }

    /**
     * Gets the blue component of the primary color.
     */
    public int getPrimaryBlue() {
        return FastColor.ARGB32.blue(primaryColor);
    }

    /**
     * Gets the red component of the secondary color.
     */
    public int getSecondaryRed() {
        return FastColor.ARGB32.red(secondaryColor);
    }

    /**
     * Gets the green component of the secondary color.
     */
    public int getSecondaryGreen() {
        return FastColor.ARGB32.green(secondaryColor);
    }

    /**
     * Gets the blue component of the secondary color.
     */
    public int getSecondaryBlue() {
        return FastColor.ARGB32.blue(secondaryColor);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // FactionType with the same ID.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final FactionType that = (FactionType) obj;
        // Only the ID counts: instances with different names, colors or properties but the same ID
        // are equal. registerOrUpdate relies on this to drop the old list entry.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Hashes the ID alone to stay consistent with equals.
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        // Shows only ID and name; colors and properties are left out.
        return "FactionType{" +
                "id=" + id +
                ", displayName='" + displayName + '\'' +
                '}';
    }
}
