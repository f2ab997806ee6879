package com.britenix.reignofnether.faction;

import com.britenix.reignofnether.ReignOfNether;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import com.britenix.reignofnether.forge.eventbus.api.Event;

/**
 * Central registry for all factions in the game.
 * Factions can be registered directly or via FactionRegistrationEvent.
 */
public class FactionRegistry {

    // Thread-safe map of faction ID to FactionType
    private static final Map<Identifier, FactionType> FACTIONS = new ConcurrentHashMap<>();

    // Thread-safe map of faction display name to FactionType for lookup by name
    private static final Map<String, FactionType> FACTIONS_BY_NAME = new ConcurrentHashMap<>();

    // All factions in registration order (modifications synchronize on the list)
    private static final List<FactionType> FACTION_LIST = new ArrayList<>();

    // Initialization flag to prevent double initialization
    private static boolean initialized = false;

    // Default faction IDs for the core Reign of Nether factions
    public static final Identifier VILLAGERS_ID = Identifier.fromNamespaceAndPath("reignofnether", "villagers");
    public static final Identifier MONSTERS_ID = Identifier.fromNamespaceAndPath("reignofnether", "monsters");
    public static final Identifier PIGLINS_ID = Identifier.fromNamespaceAndPath("reignofnether", "piglins");
    public static final Identifier NONE_ID = Identifier.fromNamespaceAndPath("reignofnether", "none");

    // Convenient cached references for the core factions
    private static FactionType villagersCache;
    private static FactionType monstersCache;
    private static FactionType piglinsCache;
    private static FactionType noneCache;

    /**
     * Registers a new faction type in the registry.
     * If a faction with the same ID is already registered, the existing one is kept and returned.
     *
     * @param factionType The faction type to register
     * @return The registered faction type (for chaining)
     * @throws IllegalArgumentException if factionType is null
     */
    public static synchronized FactionType register(final FactionType factionType) {
        if (factionType == null) {
            throw new IllegalArgumentException("FactionType cannot be null");
        }

        final Identifier id = factionType.getId();

        // Check if already registered
        if (FACTIONS.containsKey(id)) {
            // The first registration wins: the argument is discarded and the stored instance is
            // returned. Callers should keep the return value rather than their own object.
            ReignOfNether.LOGGER.warn("Faction {} is already registered, skipping duplicate registration", id);
            return FACTIONS.get(id);
        }

        // Register faction
        FACTIONS.put(id, factionType);
        // Names are keyed in lower case, so two factions whose names differ only in case share one
        // entry here. The later one wins the name lookup, while both stay in the ID map and the
        // list.
        FACTIONS_BY_NAME.put(factionType.getDisplayName().toLowerCase(), factionType);
        // The list keeps registration order and never holds two factions with one ID, because of
        // the duplicate check above.
        synchronized (FACTION_LIST) {
            FACTION_LIST.add(factionType);
        }

        ReignOfNether.LOGGER.info("Registered faction: {} ({})", factionType.getDisplayName(), id);

        return factionType;
    }

    /**
     * Registers or updates a faction type in the registry.
     * An existing faction with the same ID is replaced.
     *
     * @param factionType The faction type to register
     * @return The registered faction type (for chaining)
     */
    public static synchronized FactionType registerOrUpdate(final FactionType factionType) {
        if (factionType == null) {
            throw new IllegalArgumentException("FactionType cannot be null");
        }

        final Identifier id = factionType.getId();

        // Remove old version if it exists
        final FactionType existing = FACTIONS.get(id);
        // The list removal relies on FactionType equality by ID alone. The replacement is appended
        // below, so an updated faction moves to the end of the order.
        if (existing != null) {
            FACTIONS_BY_NAME.remove(existing.getDisplayName().toLowerCase());
            synchronized (FACTION_LIST) {
                FACTION_LIST.remove(existing);
            }

            // Clear cached references
            if (id.equals(VILLAGERS_ID)) villagersCache = null;
            if (id.equals(MONSTERS_ID)) monstersCache = null;
            if (id.equals(PIGLINS_ID)) piglinsCache = null;
            if (id.equals(NONE_ID)) noneCache = null;

            ReignOfNether.LOGGER.info("Updating existing faction: {} ({})", factionType.getDisplayName(), id);
        } else {
            ReignOfNether.LOGGER.info("Registering new faction: {} ({})", factionType.getDisplayName(), id);
        }

        // Register the new version
        FACTIONS.put(id, factionType);
        FACTIONS_BY_NAME.put(factionType.getDisplayName().toLowerCase(), factionType);
        synchronized (FACTION_LIST) {
            FACTION_LIST.add(factionType);
        }

        return factionType;
    }

    /**
     * Gets a faction type by its ID.
     *
     * @param id The faction resource location
     * @return The faction type, or null if not found
     */
    public static FactionType getFaction(final Identifier id) {
        return FACTIONS.get(id);
    }

    /**
     * Gets a faction type by its display name (case-insensitive).
     *
     * @param name The faction display name
     * @return The faction type, or null if not found
     */
    public static FactionType getFactionByName(final String name) {
        // The query is lowercased to match the keys written by register. A null name throws
        // NullPointerException.
        return FACTIONS_BY_NAME.get(name.toLowerCase());
    }

    /**
     * Gets all registered factions.
     * Returns a copy to prevent external modification.
     *
     * @return Copy of all registered factions
     */
    public static List<FactionType> getAllFactions() {
        // Order is registration order, with factions replaced by registerOrUpdate moved to the
        // end.
        return new ArrayList<>(FACTION_LIST);
    }

    /**
     * Gets all registered faction IDs.
     * Returns a copy to prevent external modification.
     *
     * @return Set of all registered faction IDs
     */
    public static Set<Identifier> getAllFactionIds() {
        return new HashSet<>(FACTIONS.keySet());
    }

    /**
     * Checks if a faction is registered.
     *
     * @param id The faction resource location
     * @return true if registered, false otherwise
     */
    public static boolean isRegistered(final Identifier id) {
        return FACTIONS.containsKey(id);
    }

    /**
     * Gets the "Villagers" faction.
     *
     * @return The Villagers faction type
     */
    public static FactionType getVillagers() {
        // A null result is not cached, so the lookup repeats until the faction is registered.
        // registerOrUpdate and clear reset this cache.
        if (villagersCache == null) {
            villagersCache = getFaction(VILLAGERS_ID);
        }
        return villagersCache;
    }

    /**
     * Gets the "Monsters" faction.
     *
     * @return The Monsters faction type
     */
    public static FactionType getMonsters() {
        if (monstersCache == null) {
            monstersCache = getFaction(MONSTERS_ID);
        }
        return monstersCache;
    }

    /**
     * Gets the "Piglins" faction.
     *
     * @return The Piglins faction type
     */
    public static FactionType getPiglins() {
        if (piglinsCache == null) {
            piglinsCache = getFaction(PIGLINS_ID);
        }
        return piglinsCache;
    }

    /**
     * Gets the "None" faction.
     *
     * @return The None faction type
     */
    public static FactionType getNone() {
        if (noneCache == null) {
            noneCache = getFaction(NONE_ID);
        }
        return noneCache;
    }

    /**
     * Initializes the default Reign of Nether factions.
     */
    public static synchronized void initializeDefaultFactions() {
        // Repeated calls do nothing until clear resets the flag.
        if (initialized) {
            return;
        }

        // The four defaults go through register below, so a faction already stored under one of
        // these IDs is kept and the default is dropped. Their registration order (villagers,
        // monsters, piglins, none) becomes their list order.
        ReignOfNether.LOGGER.info("Initializing default factions...");

        // Villagers faction
        final FactionType villagers = new FactionType(
                VILLAGERS_ID,
                "Villagers",
                0x00FF00,  // Green
                0x32CD32,  // Lime green
                FactionProperties.builder()
                        .defensive(true)
                        .resourceProductionMultiplier(1.2f)
                        .buildTimeMultiplier(0.9f)
                        .aiDifficultyMultiplier(1.0f)
                        .build()
        );

        // Monsters faction
        final FactionType monsters = new FactionType(
                MONSTERS_ID,
                "Monsters",
                0xFF0000,  // Red
                0x8B0000,  // Dark red
                FactionProperties.builder()
                        .nightHealing(true)
                        .nightSourceHealing(true)
                        .healingTicks(60)
                        .aggressive(true)
                        .damageMultiplier(1.1f)
                        .aiDifficultyMultiplier(1.2f)
                        .build()
        );

        // Piglins faction
        final FactionType piglins = new FactionType(
                PIGLINS_ID,
                "Piglins",
                0xFFD700,  // Gold
                0xFF8C00,  // Dark orange
                FactionProperties.builder()
                        .fireImmune(true)
                        .netherHealing(true)
                        .healingTicks(80)
                        .expansionist(true)
                        .speedMultiplier(1.1f)
                        .aiDifficultyMultiplier(1.1f)
                        .build()
        );

        // None faction
        final FactionType none = new FactionType(
                NONE_ID,
                "None",
                0x808080,  // Gray
                0x696969,  // Dim gray
                FactionProperties.builder()
                        .aiDifficultyMultiplier(0.5f)
                        .build()
        );

        // Register the factions
        register(villagers);
        register(monsters);
        register(piglins);
        register(none);

        // Set last, so the flag is true only once all four registrations have run.
        initialized = true;
        ReignOfNether.LOGGER.info("Default factions initialized successfully");
    }

    /**
     * Clears the registry and resets the initialization flag.
     */
    public static synchronized void clear() {
        // The caches are cleared too; otherwise the core getters would return instances no longer
        // in the registry.
        FACTIONS.clear();
        FACTIONS_BY_NAME.clear();
        FACTION_LIST.clear();
        villagersCache = null;
        monstersCache = null;
        piglinsCache = null;
        noneCache = null;
        initialized = false;
    }

    /**
     * Event through which other mods can register their factions.
     */
    public static class FactionRegistrationEvent extends Event {
        /**
         * Registers a faction type.
         *
         * @param factionType The faction type to register
         * @return The registered faction type
         */
        public FactionType registerFaction(final FactionType factionType) {
            // Goes through register, so an ID registered earlier keeps its first instance and this
            // call returns that one.
            return register(factionType);
        }

        /**
         * Registers a faction with default properties.
         *
         * @param id The faction resource location
         * @param displayName The faction display name
         * @param primaryColor The primary color
         * @param secondaryColor The secondary color
         * @return The registered faction type
         */
        public FactionType registerFaction(final Identifier id,
                                           final String displayName,
                                           final int primaryColor,
                                           final int secondaryColor) {
            // Uses default properties: every flag off, healing every 100 ticks and every
            // multiplier 1.0.
            return registerFaction(new FactionType(id, displayName, primaryColor, secondaryColor));
        }

        /**
         * Registers a faction with the given properties.
         *
         * @param id The faction resource location
         * @param displayName The faction display name
         * @param primaryColor The primary color
         * @param secondaryColor The secondary color
         * @param properties The faction properties
         * @return The registered faction type
         */
        public FactionType registerFaction(final Identifier id,
                                           final String displayName,
                                           final int primaryColor,
                                           final int secondaryColor,
                                           final FactionProperties properties) {
            return registerFaction(new FactionType(id, displayName, primaryColor, secondaryColor, properties));
        }
    }
}
