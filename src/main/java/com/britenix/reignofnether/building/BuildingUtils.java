package com.britenix.reignofnether.building;

import com.britenix.reignofnether.ReignOfNether;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** Building lookups by position, the placeable building classes, and placement maths. */
public class BuildingUtils {

    // every building placed by name, each with public statics buildingName, getRelativeBlockData(LevelAccessor)
    // and a public (Level, BlockPos, Rotation, String) constructor; looked up by name so that a
    // class not in the build is simply not placeable
    private static final List<String> BUILDING_CLASSES = List.of(
            "com.britenix.reignofnether.building.buildings.villagers.TownCentre",
            "com.britenix.reignofnether.building.buildings.villagers.VillagerHouse",
            "com.britenix.reignofnether.building.buildings.monsters.Mausoleum",
            "com.britenix.reignofnether.building.buildings.piglins.CentralPortal",
            "com.britenix.reignofnether.building.buildings.nations.Mint",
            "com.britenix.reignofnether.building.buildings.nations.Mine",
            "com.britenix.reignofnether.building.buildings.nations.Shipyard",
            "com.britenix.reignofnether.building.buildings.nations.AstralObservatory",
            "com.britenix.reignofnether.building.buildings.nations.CrucibleOfHeroes",
            "com.britenix.reignofnether.building.buildings.nations.CryptOfRebirth",
            "com.britenix.reignofnether.building.buildings.nations.HeroSanctum");
    /**
     * Walls are not in BUILDING_CLASSES. makeBuilding builds them from a plan through these two
     * classes.
     */
    private static final String WALL_CLASS = "com.britenix.reignofnether.building.walls.WallSegment";
    private static final String WALL_PLAN_CLASS = "com.britenix.reignofnether.building.walls.WallPlan";

    /**
     * Filled once, on first lookup under the class lock. A class that failed to load then stays
     * unplaceable for the run.
     */
    private static @Nullable Map<String, Class<? extends Building>> byName = null;

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, Class<? extends Building>> buildingClasses() {
        if (byName == null) {
            byName = new LinkedHashMap<>();
            for (String cls : BUILDING_CLASSES) {
                try {
                    Class<? extends Building> c = (Class<? extends Building>) Class.forName(cls);
                    // Keyed by buildingName. If two classes share a name, the later in
                    // BUILDING_CLASSES replaces the earlier.
                    byName.put(getBuildingName(c), c);
                } catch (ReflectiveOperationException | LinkageError e) {
                    // A class that fails to load or link is left out, logged only at debug level.
                    ReignOfNether.LOGGER.debug("Building {} not in the build", cls);
                }
            }
        }
        return byName;
    }

    /** The static buildingName of a building class. */
    public static String getBuildingName(Class<? extends Building> cls) {
        try {
            return (String) cls.getField("buildingName").get(null);
        } catch (ReflectiveOperationException e) {
            // A class without a readable public static buildingName is named by its simple class
            // name.
            return cls.getSimpleName();
        }
    }

    /** The structure of a building class relative to its origin (its static getRelativeBlockData). */
    @SuppressWarnings("unchecked")
    public static ArrayList<BuildingBlock> getRelativeBlockData(Class<? extends Building> cls, LevelAccessor level) {
        try {
            return (ArrayList<BuildingBlock>) cls.getMethod("getRelativeBlockData", LevelAccessor.class).invoke(null, level);
        } catch (ReflectiveOperationException e) {
            // A missing method, or one that throws, gives an empty structure, and isPlacementValid
            // rejects an empty structure.
            return new ArrayList<>();
        }
    }

    public static @Nullable Class<? extends Building> getBuildingClass(String buildingName) {
        return buildingClasses().get(buildingName);
    }

    /**
     * A new building of that name (walls from their encoded plan in extraData), or null if no
     * such building is in the build.
     */
    public static @Nullable Building makeBuilding(String buildingName, Level level, BlockPos originPos,
                                                  Rotation rotation, String ownerName, String extraData) {
        try {
            // Every name starting with "Wall" takes this path. originPos and rotation are not
            // used; the layout comes from the plan decoded from extraData.
            if (buildingName.startsWith("Wall")) {
                Class<?> plan = Class.forName(WALL_PLAN_CLASS);
                Object decoded = plan.getMethod("decode", String.class).invoke(null, extraData);
                return (Building) Class.forName(WALL_CLASS).getConstructor(Level.class, plan, String.class)
                        .newInstance(level, decoded, ownerName);
            }
            Class<? extends Building> cls = getBuildingClass(buildingName);
            if (cls == null)
                return null;
            return cls.getConstructor(Level.class, BlockPos.class, Rotation.class, String.class)
                    .newInstance(level, originPos, rotation, ownerName);
        } catch (ReflectiveOperationException | LinkageError e) {
            ReignOfNether.LOGGER.warn("Can't make building {}: {}", buildingName, e.toString());
            return null;
        }
    }

    /**
     * A site is free when every structure position holds air, something replaceable or
     * vegetation, most of the bottom layer rests on solid ground, and no building stands within a
     * block of it.
     */
    public static boolean isPlacementValid(Level level, List<Building> buildings, List<BuildingBlock> absBlocks) {
        if (absBlocks.isEmpty())
            return false;
        // The structure's bounding box, used for the bottom layer and the spacing test.
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, z0 = Integer.MAX_VALUE;
        int x1 = Integer.MIN_VALUE, z1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE;
        for (BuildingBlock b : absBlocks) {
            BlockPos p = b.getBlockPos();
            x0 = Math.min(x0, p.getX()); y0 = Math.min(y0, p.getY()); z0 = Math.min(z0, p.getZ());
            x1 = Math.max(x1, p.getX()); y1 = Math.max(y1, p.getY()); z1 = Math.max(z1, p.getZ());
        }
        int bottom = 0, supported = 0;
        for (BuildingBlock b : absBlocks) {
            BlockPos p = b.getBlockPos();
            if (!level.getWorldBorder().isWithinBounds(p))
                return false;
            BlockState bs = level.getBlockState(p);
            if (!bs.isAir() && !bs.canBeReplaced() && !BuildingClearing.isVegetation(bs))
                return false;
            // Only blocks on the lowest layer count toward support.
            if (p.getY() == y0) {
                bottom++;
                if (level.getBlockState(p.below()).isSolid())
                    supported++;
            }
        }
        // At least 80% of the bottom layer must stand on solid blocks. For example, 10 bottom
        // blocks need 8, and 9 need 7.2, so 8.
        if (supported < bottom * 0.8f)
            return false;
        // Horizontally a one-block gap is required on every side. Vertically the test spans y0-1
        // to y1, so a building ending right below the site blocks it, but one starting right above
        // does not.
        for (Building b : buildings)
            if (b.minCorner.getX() <= x1 + 1 && b.maxCorner.getX() >= x0 - 1
                    && b.minCorner.getZ() <= z1 + 1 && b.maxCorner.getZ() >= z0 - 1
                    && b.minCorner.getY() <= y1 && b.maxCorner.getY() >= y0 - 1)
                return false;
        return true;
    }

    public static List<Building> getBuildings(boolean isClientSide) {
        return isClientSide ? BuildingClientEvents.getBuildings() : BuildingServerEvents.getBuildings();
    }

    /** The building of that side whose structure holds pos, or null. */
    public static @Nullable Building findBuilding(boolean isClientSide, BlockPos pos) {
        for (Building building : getBuildings(isClientSide))
            if (building.isPosInsideBuilding(pos))
                return building;
        return null;
    }

    public static boolean isPosInsideAnyBuilding(boolean isClientSide, BlockPos pos) {
        return findBuilding(isClientSide, pos) != null;
    }

    /** No building of the program's version converts ground to nether, so no position is in range. */
    public static boolean isInNetherRange(boolean isClientSide, BlockPos pos) {
        return false;
    }

    /** Relative structure blocks turned by rotation about the origin and moved to world positions. */
    public static ArrayList<BuildingBlock> getAbsoluteBlockData(ArrayList<BuildingBlock> relativeBlocks, Level level,
                                                               BlockPos originPos, Rotation rotation) {
        // Each block is turned about the origin and then moved by it; the list keeps the input
        // order.
        ArrayList<BuildingBlock> out = new ArrayList<>(relativeBlocks.size());
        for (BuildingBlock b : relativeBlocks)
            out.add(b.rotateAndMove(rotation, originPos));
        return out;
    }
}
