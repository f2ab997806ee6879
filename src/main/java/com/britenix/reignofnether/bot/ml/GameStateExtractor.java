/*
 * Builds a GameState for one named player by reading the server-wide resource, unit and building
 * lists and counting what each owner holds. Order matters: own counts are filled first. Then the
 * counts of every other unit owner are summed into one enemy estimate. Ratios and a strategic
 * priority are computed from both, and finally the phase is set from the level tick and the own
 * building total. Each step catches and logs its own exceptions, so a failure leaves that part at
 * its zero defaults while later steps still run. Units and buildings are classified by substring
 * matches on lowercased class or building names.
 */
package com.britenix.reignofnether.bot.ml;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingServerEvents;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.UnitServerEvents;
import com.britenix.reignofnether.unit.interfaces.AttackerUnit;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * Every method is static and reads the shared server lists at the moment of the call, so results
 * reflect that instant only.
 */
public class GameStateExtractor {

    // extract game state for a player
    public static GameState extractGameState(String playerName, ServerLevel level) {
        // The outer catch only sees errors that escape the self-catching steps; it then discards
        // any partial work and returns a fresh all-zero state.
        try {
            GameState state = new GameState();

            // Extract comprehensive player state
            extractPlayerState(state, playerName, level, true);

            // Estimate enemy state from all other players' units, resources and buildings
            estimateEnemyState(state, playerName, level);

            // Calculate strategic metrics
            calculateStrategicMetrics(state);

            // Set game timing and progression information
            setGameTiming(state, level);

            return state;

        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace.
            ReignOfNether.LOGGER.error("Error extracting game state for player '{}': {}", playerName, e.getMessage());
            return new GameState(); // Return minimal state on error
        }
    }

    // extract detailed player state information
    private static void extractPlayerState(GameState state, String playerName,
                                         ServerLevel level, boolean isOwnPlayer) {
        // isOwnPlayer only chooses which trio of fields receives the results; the extraction
        // itself is identical either way.
        try {
            // Extract resources
            GameState.ResourceState resources = extractResources(playerName);
            if (isOwnPlayer) {
                state.selfResources = resources;
            } else {
                state.enemyResourcesEstimate = resources;
            }

            // Extract unit information
            GameState.UnitState units = extractUnits(playerName);
            if (isOwnPlayer) {
                state.selfUnits = units;
            } else {
                state.enemyUnitsEstimate = units;
            }

            // Extract building information
            GameState.BuildingState buildings = extractBuildings(playerName);
            if (isOwnPlayer) {
                state.selfBuildings = buildings;
            } else {
                state.enemyBuildingsEstimate = buildings;
            }

        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error extracting player state for '{}': {}", playerName, e.getMessage());
        }
    }

    // extract resource information for a player
    private static GameState.ResourceState extractResources(String playerName) {
        GameState.ResourceState resources = new GameState.ResourceState();

        try {
            // Find resources for this player
            for (Resources resourceSet : ResourcesServerEvents.resourcesList) {
                // Takes the first entry whose owner matches and stops there; with no match, food,
                // wood and ore all stay 0.
                if (resourceSet.ownerName.equals(playerName)) {
                    resources.food = resourceSet.food;
                    resources.wood = resourceSet.wood;
                    resources.ore = resourceSet.ore;
                    break;
                }
            }
        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error extracting resources for player '{}': {}", playerName, e.getMessage());
        }

        return resources;
    }

    // extract unit information for a player
    private static GameState.UnitState extractUnits(String playerName) {
        GameState.UnitState units = new GameState.UnitState();

        try {
            // Get all units and count by type and owner
            java.util.List<LivingEntity> allUnits = UnitServerEvents.getAllUnits();

            for (LivingEntity entity : allUnits) {
                if (entity instanceof Unit unit && playerName.equals(unit.getOwnerName())) {
                    // Count units by type
                    String entityClass = entity.getClass().getSimpleName().toLowerCase();

                    // The worker check comes first, so an entity implementing both WorkerUnit and
                    // AttackerUnit counts only as a worker. An entity that is neither lands in no
                    // bucket except possibly heroUnits.
                    if (entity instanceof WorkerUnit) {
                        units.workers++;
                    } else if (entity instanceof AttackerUnit) {
                        units.militaryUnits++;

                        // Categorize military units
                        if (entityClass.contains("archer") || entityClass.contains("crossbow") ||
                            entityClass.contains("pillager")) {
                            // Every attacker lands in exactly one of ranged or melee. Any class
                            // name without archer, crossbow or pillager is treated as melee.
                            units.rangedUnits++;
                        } else {
                            units.meleeUnits++;
                        }
                    }

                    // Check for hero units
                    if (entityClass.contains("hero") || entityClass.contains("champion")) {
                        // This check is independent of the branch above, so a hero attacker is
                        // counted in both militaryUnits and heroUnits.
                        units.heroUnits++;
                    }
                }
            }

        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error extracting units for player '{}': {}", playerName, e.getMessage());
        }

        return units;
    }

    // extract building information for a player
    private static GameState.BuildingState extractBuildings(String playerName) {
        GameState.BuildingState buildings = new GameState.BuildingState();

        try {
            // Get all building placements owned by this player
            java.util.List<Building> allBuildings = BuildingServerEvents.getBuildings();

            for (Building building : allBuildings) {
                // equals is called on playerName, so a building with a null owner simply does not
                // match.
                if (playerName.equals(building.ownerName)) {
                    // The checks run top to bottom and the first match wins, so a name containing
                    // both "town" and "tower" counts as a capitol. A name such as "stockpile"
                    // lands in economicBuildings.
                    String buildingName = building.name.toLowerCase();

                    // Categorize buildings by type using their names
                    if (buildingName.contains("town") || buildingName.contains("capitol") ||
                        buildingName.contains("centre") || buildingName.contains("stronghold")) {
                        buildings.capitols++;
                    } else if (buildingName.contains("farm") || buildingName.contains("stockpile") ||
                               buildingName.contains("springs")) {
                        buildings.economicBuildings++;
                    } else if (buildingName.contains("barracks") || buildingName.contains("stables") ||
                               buildingName.contains("dungeon") || buildingName.contains("lair")) {
                        buildings.militaryBuildings++;
                    } else if (buildingName.contains("tower") || buildingName.contains("wall") ||
                               buildingName.contains("fortress")) {
                        buildings.defensiveBuildings++;
                    } else if (buildingName.contains("library") || buildingName.contains("laboratory") ||
                               buildingName.contains("arcane")) {
                        buildings.techBuildings++;
                    } else {
                        // Default to economic for unknown buildings
                        buildings.economicBuildings++;
                    }
                }
            }

        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error extracting buildings for player '{}': {}", playerName, e.getMessage());
        }

        return buildings;
    }

    // estimate enemy state by aggregating the state of all other players
    private static void estimateEnemyState(GameState state, String ownerName, ServerLevel level) {
        try {
            // Get all potential enemy players (players other than self)
            java.util.List<String> enemyPlayers = new java.util.ArrayList<>();
            // Opponents are discovered only from unit owners, so a player who has buildings or
            // resources but no units is left out of the estimate.
            java.util.List<LivingEntity> allUnits = UnitServerEvents.getAllUnits();

            for (LivingEntity entity : allUnits) {
                if (entity instanceof Unit unit) {
                    String unitOwner = unit.getOwnerName();
                    // contains keeps each owner in the list once, at the cost of a linear scan per
                    // unit.
                    if (!ownerName.equals(unitOwner) && !enemyPlayers.contains(unitOwner)) {
                        enemyPlayers.add(unitOwner);
                    }
                }
            }

            // Aggregate all enemy information
            GameState.ResourceState totalEnemyResources = new GameState.ResourceState();
            GameState.UnitState totalEnemyUnits = new GameState.UnitState();
            GameState.BuildingState totalEnemyBuildings = new GameState.BuildingState();

            // Each enemy triggers a full rescan of all units and buildings. All opponents are
            // merged into one total, so two opponents with 10 military units each show as 20.
            for (String enemyPlayer : enemyPlayers) {
                GameState.ResourceState enemyResources = extractResources(enemyPlayer);
                GameState.UnitState enemyUnits = extractUnits(enemyPlayer);
                GameState.BuildingState enemyBuildings = extractBuildings(enemyPlayer);

                totalEnemyResources.food += enemyResources.food;
                totalEnemyResources.wood += enemyResources.wood;
                totalEnemyResources.ore += enemyResources.ore;

                totalEnemyUnits.workers += enemyUnits.workers;
                totalEnemyUnits.militaryUnits += enemyUnits.militaryUnits;
                totalEnemyUnits.rangedUnits += enemyUnits.rangedUnits;
                totalEnemyUnits.meleeUnits += enemyUnits.meleeUnits;
                totalEnemyUnits.specialUnits += enemyUnits.specialUnits;
                totalEnemyUnits.heroUnits += enemyUnits.heroUnits;

                totalEnemyBuildings.capitols += enemyBuildings.capitols;
                totalEnemyBuildings.economicBuildings += enemyBuildings.economicBuildings;
                totalEnemyBuildings.militaryBuildings += enemyBuildings.militaryBuildings;
                totalEnemyBuildings.defensiveBuildings += enemyBuildings.defensiveBuildings;
                totalEnemyBuildings.techBuildings += enemyBuildings.techBuildings;
            }

            // Assigned only after the loop, so an exception during aggregation keeps the zero
            // estimates from the GameState constructor instead of a partial sum.
            state.enemyResourcesEstimate = totalEnemyResources;
            state.enemyUnitsEstimate = totalEnemyUnits;
            state.enemyBuildingsEstimate = totalEnemyBuildings;

        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error estimating enemy state for player '{}': {}", ownerName, e.getMessage());
        }
    }

    // calculate strategic metrics
    private static void calculateStrategicMetrics(GameState state) {
        try {
            // Calculate resource advantage
            int selfTotalResources = state.selfResources.food + state.selfResources.wood + state.selfResources.ore;
            int enemyTotalResources = state.enemyResourcesEstimate.food + state.enemyResourcesEstimate.wood + state.enemyResourcesEstimate.ore;

            // Own total divided by enemy total: 300 against 200 gives 1.5. With no enemy
            // resources, the fallback avoids dividing by zero: 2.0 if we hold anything, 1.0 if
            // both sides are empty.
            if (enemyTotalResources > 0) {
                state.resourceAdvantage = (double) selfTotalResources / enemyTotalResources;
            } else {
                state.resourceAdvantage = (selfTotalResources > 0) ? 2.0 : 1.0;
            }

            // Calculate military advantage
            int selfMilitaryPower = state.selfUnits.militaryUnits;
            int enemyMilitaryPower = state.enemyUnitsEstimate.militaryUnits;

            if (enemyMilitaryPower > 0) {
                // A plain unit count on both sides, so ranged, melee and hero attackers weigh the
                // same here.
                state.militaryAdvantage = (double) selfMilitaryPower / enemyMilitaryPower;
            } else {
                state.militaryAdvantage = (selfMilitaryPower > 0) ? 2.0 : 1.0;
            }

            // Calculate economic strength
            state.economicStrength = state.selfUnits.workers + state.selfBuildings.economicBuildings;

            // Calculate technology advantage
            int selfTechLevel = state.selfBuildings.techBuildings;
            // Tech advantage compares building counts, not research, using the same 2.0/1.0
            // fallback when the enemy has none.
            int enemyTechLevel = state.enemyBuildingsEstimate.techBuildings;

            if (enemyTechLevel > 0) {
                state.technologyAdvantage = (double) selfTechLevel / enemyTechLevel;
            } else {
                state.technologyAdvantage = (selfTechLevel > 0) ? 2.0 : 1.0;
            }

            // Calculate threat level
            state.threatLevel = Math.min(1.0, enemyMilitaryPower / Math.max(1.0, selfMilitaryPower));

            // Calculate defensive strength
            state.defensiveStrength = state.selfBuildings.defensiveBuildings + (state.selfBuildings.militaryBuildings * 0.5);

            // Calculate offensive capability
            state.offensiveCapability = state.selfUnits.militaryUnits + (state.selfUnits.heroUnits * 2.0);

            // Set strategic priority
            if (state.threatLevel > 0.7) {
                state.currentPriority = StrategicPriority.DEFENSE;
            } else if (state.militaryAdvantage > 1.5) {
                state.currentPriority = StrategicPriority.MILITARY;
            } else if (state.economicStrength < 5.0) {
                state.currentPriority = StrategicPriority.ECONOMY;
            } else {
                state.currentPriority = StrategicPriority.EXPANSION;
            }

        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error calculating strategic metrics: {}", e.getMessage());
        }
    }

    // set game timing and progression information
    private static void setGameTiming(GameState state, ServerLevel level) {
        try {
            // Get current game time
            state.gameTime = level.getGameTime();

            // Determine game phase based on time and development
            long gameTimeMinutes = state.gameTime / (20 * 60); // Convert ticks to minutes

            // Simple phase determination based on time and buildings
            int totalBuildings = state.selfBuildings.capitols + state.selfBuildings.economicBuildings +
                               state.selfBuildings.militaryBuildings + state.selfBuildings.defensiveBuildings +
                               state.selfBuildings.techBuildings;

            // Either a short game or few buildings keeps the phase early, so advancing needs both
            // thresholds met. For example, 40 minutes with 5 buildings is MID_GAME, and so is 12
            // minutes with 20 buildings.
            if (gameTimeMinutes < 10 || totalBuildings < 3) {
                state.gamePhase = GamePhase.EARLY_GAME;
            } else if (gameTimeMinutes < 30 || totalBuildings < 8) {
                state.gamePhase = GamePhase.MID_GAME;
            } else {
                state.gamePhase = GamePhase.LATE_GAME;
            }

        } catch (Exception e) {
            ReignOfNether.LOGGER.error("Error setting game timing: {}", e.getMessage());
        }
    }

}
