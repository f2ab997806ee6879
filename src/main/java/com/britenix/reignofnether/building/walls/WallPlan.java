package com.britenix.reignofnether.building.walls;

import com.britenix.reignofnether.building.BuildingBlock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A planned stretch of wall from a start post to an end post, levelled to the terrain. This class drives
 * both the preview and the build, so they show the same shape:
 * <ul>
 *   <li>an optional 3×3 tower at each end;</li>
 *   <li>a supercover line of wall columns between them, each standing on its own ground Y;</li>
 *   <li>a gate span across the middle when {@code gate} is set, flanked by taller frame columns;</li>
 *   <li>a raised 3×3 bastion at the middle when {@code cannon} is set;</li>
 *   <li>a block palette of spruce/stone bricks for {@link #STYLE_VILLAGERS}, dark oak/deepslate for
 *       {@link #STYLE_MONSTERS} and crimson/blackstone for {@link #STYLE_PIGLINS};</li>
 *   <li>at tier 0 a log palisade, at tier 1 a crenellated stone wall with a cobbled foot.</li>
 * </ul>
 *
 * <p>Encoded as a compact registry-free string:
 * {@code "w2|sx,sy,sz|ex,ey,ez|flags|style|g0,g1,..."} where {@code flags} packs
 * startTower|endTower|gate|cannon and each {@code gi} is the ground Y for column {@code i} of
 * {@link #columnsOf}'s order. The prefix is {@code w1} for version 1 plans and {@code w2} otherwise.</p>
 */
public final class WallPlan {

    public static final int MIN_STEPS = 3;
    public static final int MAX_STEPS = 16;
    /** Minimum steps for a wall with a gate. */
    public static final int GATE_MIN_STEPS = 8;
    /** Minimum steps for a wall with a cannon bastion. */
    public static final int CANNON_MIN_STEPS = 8;

    /** Villagers' palette: spruce logs and stone bricks. */
    public static final int STYLE_VILLAGERS = 0;
    /** Monsters' palette: dark oak logs and deepslate. */
    public static final int STYLE_MONSTERS = 1;
    /** Piglins' palette: crimson stems and blackstone. */
    public static final int STYLE_PIGLINS = 2;

    public static final int VERSION = 2;

    public final BlockPos start, end;     // ground corners; Y is the footprint ground
    public final boolean startTower, endTower, gate, cannon; // cannon implies a mid-wall bastion
    public final int style;               // STYLE_VILLAGERS / STYLE_MONSTERS / STYLE_PIGLINS — selects the block palette
    /**
     * Only a value of 2 or more selects the tall geometry and allows a cannon.
     */
    public final int version;             // geometry generation (1 lower, 2 tall)
    /**
     * Each value is the ground Y of a column, by index. It must match the length and order of
     * columns(), or isWellFormed rejects the plan.
     */
    public final int[] ground;            // ground Y per column of columnsOf(...)
    /**
     * This is filled lazily on the first call to columns(). The fields it depends on are final, so
     * it never needs resetting.
     */
    private List<Col> columnsCache = null; // memoised columnsOf(...); geometry is immutable

    public static final int WALL = 0, START_TOWER = 1, END_TOWER = 2, BASTION = 3;

    /** @param step the line step for wall cells, -1 for tower and bastion cells */
    public record Col(int x, int z, int kind, int step) {}

    /** A plan without a cannon, at version 2. */
    public WallPlan(BlockPos start, BlockPos end, boolean startTower, boolean endTower, boolean gate,
                    int style, int[] ground) {
        // This defaults to version 2 and no cannon.
        this(start, end, startTower, endTower, gate, false, style, 2, ground);
    }

    /** Cannon and gate are mutually exclusive, and a plan below version 2 never builds a cannon. */
    public WallPlan(BlockPos start, BlockPos end, boolean startTower, boolean endTower, boolean gate,
                    boolean cannon, int style, int version, int[] ground) {
        this.start = start;
        this.end = end;
        this.startTower = startTower;
        this.endTower = endTower;
        this.gate = gate;
        // A cannon is dropped when a gate is set or the version is below 2. Both paths into the
        // plan, including decode, pass through here, so this field is the only place to read the
        // cannon from.
        this.cannon = cannon && !gate && version >= 2;
        this.style = style;
        this.version = version;
        this.ground = ground;
    }

    /** Version 2 builds the taller geometry; version 1 the older, lower one. */
    private boolean tall() {
        return version >= 2;
    }

    /** Height of the gate opening above the ground. */
    public int gateHeight() { return tall() ? 4 : 3; }

    // ---------------------------------------------------------------------------------------------
    //  Pure geometry
    // ---------------------------------------------------------------------------------------------

    public static int steps(BlockPos a, BlockPos b) {
        // Chebyshev distance in x and z. Y is ignored, so (0,0,0) to (5,9,3) is 5 steps.
        return Math.max(Math.abs(b.getX() - a.getX()), Math.abs(b.getZ() - a.getZ()));
    }

    public int steps() { return steps(start, end); }

    private static int cheb(int x, int z, BlockPos p) {
        return Math.max(Math.abs(x - p.getX()), Math.abs(z - p.getZ()));
    }

    /**
     * Supercover line from {@code (x0,z0)} to {@code (x1,z1)}: every cell of the rounded line, plus an
     * extra cell at each diagonal move (the one closer to the true line) so the run has no corner gaps.
     * Each entry is {@code [x, z, step]}.
     */
    public static List<int[]> lineCells(int x0, int z0, int x1, int z1) {
        int dx = x1 - x0, dz = z1 - z0;
        // Chebyshev length. When start equals end, n is 0, the loop does not run and only the
        // start cell is returned.
        int n = Math.max(Math.abs(dx), Math.abs(dz));
        List<int[]> cells = new ArrayList<>();
        cells.add(new int[]{x0, z0, 0});
        int px = x0, pz = z0;
        // Worked example from (0,0) to (2,1), where n = 2. At i=1 the rounded point is (1,1),
        // which is a diagonal move from (0,0). Here e1 = 1 and e2 = 2, so (1,0) is added first. At
        // i=2 the point is (2,1) and z is unchanged. The result is (0,0,0), (1,0,1), (1,1,1),
        // (2,1,2).
        for (int i = 1; i <= n; i++) {
            // Adding 0.5 and flooring rounds halves upward, also for negative values. Math.round
            // would give the same result here, but both lineCells and bastionCentre must round the
            // same way.
            int x = (int) Math.floor(x0 + (double) dx * i / n + 0.5);
            int z = (int) Math.floor(z0 + (double) dz * i / n + 0.5);
            if (x != px && z != pz) {
                // e1 and e2 measure how far each candidate corner cell lies from the true line, as
                // a cross product. The long casts keep the products from overflowing at large
                // coordinates.
                long e1 = Math.abs((long) dz * (x - x0) - (long) dx * (pz - z0));
                long e2 = Math.abs((long) dz * (px - x0) - (long) dx * (z - z0));
                // On a tie the cell that keeps the old z is chosen, so the pick is deterministic
                // and the preview and build match.
                if (e1 <= e2) cells.add(new int[]{x, pz, i});
                else          cells.add(new int[]{px, z, i});
            }
            // The diagonal filler shares step i with the rounded cell. Both therefore count as
            // gate or frame cells together.
            cells.add(new int[]{x, z, i});
            px = x; pz = z;
        }
        return cells;
    }

    /** The columns of a plan without a cannon bastion. */
    public static List<Col> columnsOf(BlockPos start, BlockPos end, boolean startTower, boolean endTower) {
        return columnsOf(start, end, startTower, endTower, false);
    }

    /**
     * The full column list: the 3×3 start tower, the 3×3 end tower, a 3×3 bastion at the centre when
     * {@code cannon}, then the wall cells more than one cell away from either end post, each tagged with
     * its step index so the build can tell the gate span apart. No cell appears twice.
     */
    public static List<Col> columnsOf(BlockPos start, BlockPos end, boolean startTower, boolean endTower,
                                      boolean cannon) {
        // Column order is part of the wire format, because ground[i] is matched to columns by
        // index. Reordering towers, bastion or line cells would give every stored plan the wrong
        // ground Y for each column.
        List<Col> cols = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        // Towers and the bastion are added before the line, so a line cell inside one of their
        // squares is kept as that square's kind rather than as WALL.
        if (startTower) addTower(cols, seen, start, START_TOWER);
        if (endTower) addTower(cols, seen, end, END_TOWER);
        if (cannon) addTower(cols, seen, bastionCentre(start, end), BASTION);
        for (int[] c : lineCells(start.getX(), start.getZ(), end.getX(), end.getZ())) {
            // Line cells within one cell of either post are dropped even when that end has no
            // tower. An untowered end therefore leaves its 3×3 square empty.
            if (cheb(c[0], c[1], start) <= 1 || cheb(c[0], c[1], end) <= 1) continue;
            // The supercover line can reach a cell the bastion already holds, and the seen set
            // keeps that cell from appearing twice.
            if (seen.add(key(c[0], c[1]))) cols.add(new Col(c[0], c[1], WALL, c[2]));
        }
        return cols;
    }

    /** The centre cell of the bastion: the line's point at step {@code steps / 2}, with Y 0. */
    public static BlockPos bastionCentre(BlockPos start, BlockPos end) {
        int n = steps(start, end), mid = n / 2, dx = end.getX() - start.getX(), dz = end.getZ() - start.getZ();
        // Math.max(1, n) avoids dividing by zero when start equals end. The same rounding as
        // lineCells puts the centre on a line cell, for example (0,0) to (10,4) gives mid 5 and
        // centre (5,2).
        int x = (int) Math.floor(start.getX() + (double) dx * mid / Math.max(1, n) + 0.5);
        int z = (int) Math.floor(start.getZ() + (double) dz * mid / Math.max(1, n) + 0.5);
        // Y is 0 because the real ground Y comes from the matching column in ground[], as
        // originPos shows.
        return new BlockPos(x, 0, z);
    }

    public BlockPos bastionCentre() { return bastionCentre(start, end); }

    /** Adds the not yet taken cells of the 3×3 square around {@code post}. */
    private static void addTower(List<Col> cols, Set<Long> seen, BlockPos post, int kind) {
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                if (seen.add(key(post.getX() + dx, post.getZ() + dz)))
                    cols.add(new Col(post.getX() + dx, post.getZ() + dz, kind, -1));
    }

    public static long key(int x, int z) { return (long) x << 32 | (z & 0xffffffffL); }

    public List<Col> columns() {
        if (columnsCache == null) columnsCache = columnsOf(start, end, startTower, endTower, cannon);
        return columnsCache;
    }

    /** Whether a wall cell at {@code step} lies on the gate span: within one step of the middle. */
    public boolean isGateStep(int step) {
        // With steps() = 10, mid is 5 and steps 4 to 6 form the opening. Steps 3 and 7 become the
        // taller frame columns in blocks(). Integer division puts the middle of an odd length on
        // the lower side, for example 11 gives 5.
        return gate && Math.abs(step - steps() / 2) <= 1;
    }

    /** The ground positions of the wall cells on the gate span; empty when the wall has no gate. */
    public List<BlockPos> gateOpening() {
        List<BlockPos> out = new ArrayList<>();
        if (!gate) return out;
        List<Col> cols = columns();
        for (int i = 0; i < cols.size(); i++) {
            Col c = cols.get(i);
            if (c.kind == WALL && isGateStep(c.step)) out.add(new BlockPos(c.x, ground[i], c.z));
        }
        return out;
    }

    /** Absolute origin of the plan: the ground of the bastion centre on a cannon wall, otherwise the
     *  ground of the middle wall column (or the first column when there are no wall columns). */
    public BlockPos originPos() {
        List<Col> cols = columns();
        if (cannon) {
            BlockPos b = bastionCentre();
            // The bastion centre cell is always in the column list when cannon is set, because
            // addTower runs before any line cell. The loop only looks up that cell's ground Y.
            for (int i = 0; i < cols.size(); i++)
                if (cols.get(i).kind == BASTION && cols.get(i).x == b.getX() && cols.get(i).z == b.getZ())
                    return new BlockPos(b.getX(), ground[i], b.getZ());
        }
        List<Integer> wall = new ArrayList<>();
        for (int i = 0; i < cols.size(); i++) if (cols.get(i).kind == WALL) wall.add(i);
        // Picks the middle entry in column order, which is the middle of the line because wall
        // cells are appended in step order.
        int i = wall.isEmpty() ? 0 : wall.get(wall.size() / 2);
        Col c = cols.get(i);
        return new BlockPos(c.x, ground[i], c.z);
    }

    /** The centre cell of a column's 3×3 tower; any kind other than the two end towers maps to the bastion. */
    public BlockPos towerCentre(Col c) {
        return switch (c.kind) {
            case START_TOWER -> start;
            case END_TOWER -> end;
            // WALL columns also fall through to the bastion here. Callers pass only tower or
            // bastion columns.
            default -> bastionCentre();
        };
    }

    // ---------------------------------------------------------------------------------------------
    //  Block generation
    // ---------------------------------------------------------------------------------------------

    /**
     * Every block the wall places at the given tier (0 = wood palisade, 1 = stone), laid on each
     * column's ground Y, in column order.
     */
    public ArrayList<BuildingBlock> blocks(int tier) {
        ArrayList<BuildingBlock> out = new ArrayList<>();
        List<Col> cols = columns();
        int mid = steps() / 2;

        for (int i = 0; i < cols.size(); i++) {
            Col c = cols.get(i);
            // Columns stand on their own ground Y, so a wall on sloping terrain steps up and down
            // column by column.
            int base = ground[i] + 1; // first block above the ground
            if (c.kind != WALL) {
                BlockPos post = towerCentre(c);
                // The corner and centre flags are relative to the column's own square, which is
                // why towerCentre is needed for each column.
                boolean centre = c.x == post.getX() && c.z == post.getZ();
                boolean corner = Math.abs(c.x - post.getX()) == 1 && Math.abs(c.z - post.getZ()) == 1;
                if (c.kind == BASTION) bastion(out, c.x, c.z, base, centre, corner, tier);
                else if (tall()) tallTower(out, c.x, c.z, base, centre, corner, tier);
                else tower(out, c.x, c.z, base, centre, corner, tier);
            } else if (gate && Math.abs(c.step - mid) <= 1) {
                if (tall()) tallOpening(out, c.x, c.z, base, tier); else opening(out, c.x, c.z, base, tier);
            } else if (gate && Math.abs(c.step - mid) == 2) {
                if (tall()) tallFrame(out, c.x, c.z, base, tier); else frame(out, c.x, c.z, base, tier);
            } else {
                if (tall()) tallWall(out, c.x, c.z, base, tier); else wall(out, c.x, c.z, base, tier);
            }
        }
        return out;
    }

    /**
     * A tall wall column: at tier 0 five logs, with a sixth on every other column; at tier 1 a foot
     * block, five body blocks and a merlon on every other column.
     */
    private void tallWall(List<BuildingBlock> out, int x, int z, int base, int tier) {
        if (tier == 0) {
            for (int y = base; y <= base + 4; y++) put(out, x, y, z, log(x, y, z));
            // hasMerlon and even are the same parity test, so the tall and lower walls alternate
            // on the same cells.
            if (hasMerlon(x, z)) {                     // every other post stands proud
                put(out, x, base + 5, z, log(x, base + 5, z));
            }
        } else {
            put(out, x, base, z, stoneFoot(x, base, z));     // foot block against the ground
            for (int y = base + 1; y <= base + 5; y++) put(out, x, y, z, stoneBody(x, y, z));
            if (hasMerlon(x, z)) put(out, x, base + 6, z, merlon());
        }
    }

    /** A tall gate column: only the lintel above the opening, topped on every other column. */
    private void tallOpening(List<BuildingBlock> out, int x, int z, int base, int tier) {
        if (tier == 0) {
            put(out, x, base + 4, z, log(x, base + 4, z));
            if (hasMerlon(x, z)) put(out, x, base + 5, z, log(x, base + 5, z));
        } else {
            put(out, x, base + 4, z, stoneBody(x, base + 4, z));
            put(out, x, base + 5, z, stoneBody(x, base + 5, z));
            if (hasMerlon(x, z)) put(out, x, base + 6, z, merlon());
        }
    }

    /** A tall column flanking the gate span, standing higher than the wall. */
    private void tallFrame(List<BuildingBlock> out, int x, int z, int base, int tier) {
        if (tier == 0) {
            for (int y = base; y <= base + 6; y++) put(out, x, y, z, log(x, y, z));
        } else {
            put(out, x, base, z, stoneFoot(x, base, z));
            for (int y = base + 1; y <= base + 7; y++) put(out, x, y, z, stoneBody(x, y, z));
            put(out, x, base + 8, z, merlon());
        }
    }

    /**
     * A tall 3×3 end tower, taller than the wall: at tier 0 six logs, the corners capped by a further
     * log and a lantern; at tier 1 a foot block and seven body blocks, the corners capped by a merlon
     * and a lantern.
     */
    private void tallTower(List<BuildingBlock> out, int x, int z, int base, boolean centre, boolean corner, int tier) {
        if (tier == 0) {
            for (int y = base; y <= base + 5; y++) put(out, x, y, z, log(x, y, z));
            if (corner) {
                put(out, x, base + 6, z, log(x, base + 6, z));
                put(out, x, base + 7, z, lantern());
            }
        } else {
            put(out, x, base, z, stoneFoot(x, base, z));
            for (int y = base + 1; y <= base + 7; y++) put(out, x, y, z, stoneBody(x, y, z));
            if (corner) {
                put(out, x, base + 8, z, merlon());
                put(out, x, base + 9, z, lantern());
            }
        }
    }

    /**
     * A raised 3×3 mid-wall bastion: at tier 0 six logs with a stripped top course around the centre
     * and a log on each corner; at tier 1 a foot block and seven body blocks with a chiseled top course
     * around the centre and a merlon on each corner.
     */
    private void bastion(List<BuildingBlock> out, int x, int z, int base, boolean centre, boolean corner, int tier) {
        if (tier == 0) {
            for (int y = base; y <= base + 5; y++)
                put(out, x, y, z, (y == base + 5 && !centre) ? strippedLog() : log(x, y, z));
            if (corner) put(out, x, base + 6, z, log(x, base + 6, z));
        } else {
            put(out, x, base, z, stoneFoot(x, base, z));
            for (int y = base + 1; y <= base + 7; y++)
                put(out, x, y, z, (y == base + 7 && !centre) ? carved() : stoneBody(x, y, z));
            if (corner) put(out, x, base + 8, z, merlon());
        }
    }

    /** Whether a wall column carries a merlon: every other column, by the parity of x + z. */
    private static boolean even(int x, int z) { return Math.floorMod(x + z, 2) == 0; }
    public static boolean hasMerlon(int x, int z) { return even(x, z); }

    /** A wall column: tier 0 = three logs, a fourth on every other column; tier 1 = stone body with a merlon every other column. */
    private void wall(List<BuildingBlock> out, int x, int z, int base, int tier) {
        if (tier == 0) {
            for (int y = base; y <= base + 2; y++) put(out, x, y, z, log(x, y, z));
            if (even(x, z)) put(out, x, base + 3, z, log(x, base + 3, z));
        } else {
            put(out, x, base, z, stoneFoot(x, base, z));    // foot block against the ground
            for (int y = base + 1; y <= base + 3; y++) put(out, x, y, z, stoneBody(x, y, z));
            if (even(x, z)) put(out, x, base + 4, z, merlon());
        }
    }

    /** A gate column: only the lintel above a three-high opening. */
    private void opening(List<BuildingBlock> out, int x, int z, int base, int tier) {
        if (tier == 0) {
            put(out, x, base + 3, z, log(x, base + 3, z));
        } else {
            put(out, x, base + 3, z, stoneBody(x, base + 3, z));
            put(out, x, base + 4, z, stoneBody(x, base + 4, z));
        }
    }

    /** A column flanking the gate span, standing higher than the wall. */
    private void frame(List<BuildingBlock> out, int x, int z, int base, int tier) {
        if (tier == 0) {
            for (int y = base; y <= base + 4; y++) put(out, x, y, z, log(x, y, z));
        } else {
            put(out, x, base, z, stoneFoot(x, base, z));
            for (int y = base + 1; y <= base + 4; y++) put(out, x, y, z, stoneBody(x, y, z));
            put(out, x, base + 5, z, merlon());
        }
    }

    /** A 3×3 end tower of the lower version: the corners capped by a log or merlon, a lantern on the centre. */
    private void tower(List<BuildingBlock> out, int x, int z, int base, boolean centre, boolean corner, int tier) {
        if (tier == 0) {
            for (int y = base; y <= base + 3; y++) put(out, x, y, z, log(x, y, z));
            if (corner) put(out, x, base + 4, z, log(x, base + 4, z));
            // The corner cap and the centre lantern share height base + 4 but never the same cell,
            // since a cell cannot be both centre and corner.
            if (centre) put(out, x, base + 4, z, lantern());
        } else {
            put(out, x, base, z, stoneFoot(x, base, z));
            for (int y = base + 1; y <= base + 4; y++) put(out, x, y, z, stoneBody(x, y, z));
            if (corner) put(out, x, base + 5, z, merlon());
            if (centre) put(out, x, base + 5, z, lantern());
        }
    }

    private static void put(List<BuildingBlock> out, int x, int y, int z, BlockState bs) {
        out.add(new BuildingBlock(new BlockPos(x, y, z), bs));
    }

    /**
     * A small deterministic per-position pick (0..999), used to scatter worn/cracked blocks and
     * stripped logs so the wall does not look uniform.
     */
    private static int hash(int x, int y, int z) {
        // The hash depends only on position, so the same wall gives the same scattered variants in
        // the preview, the build and the cost count.
        int h = x * 73856093 ^ y * 19349663 ^ z * 83492791;
        h ^= h >>> 13;
        // The multiply may overflow. floorMod keeps the result in 0 to 999 even when h is
        // negative.
        return Math.floorMod(h * 1540483477, 1000);
    }

    /**
     * A log: mostly with bark, with an occasional stripped one. The timber is the {@link #style}
     * palette: spruce, dark oak, or crimson stem.
     */
    private BlockState log(int x, int y, int z) {
        // About one log in seven is stripped.
        boolean stripped = hash(x, y, z) % 7 == 0;
        Block b = switch (style) {
            case STYLE_MONSTERS -> stripped ? Blocks.STRIPPED_DARK_OAK_LOG : Blocks.DARK_OAK_LOG;
            case STYLE_PIGLINS -> stripped ? Blocks.STRIPPED_CRIMSON_STEM : Blocks.CRIMSON_STEM;
            default -> stripped ? Blocks.STRIPPED_SPRUCE_LOG : Blocks.SPRUCE_LOG;
        };
        return b.defaultBlockState();
    }

    /** The wall body brick, with the odd cracked or variant block sprinkled in. */
    private BlockState stoneBody(int x, int y, int z) {
        // One body block in ten is each variant, and the other eight are the plain brick.
        int h = hash(x, y, z) % 10;
        Block b = switch (style) {
            case STYLE_MONSTERS -> h == 0 ? Blocks.CRACKED_DEEPSLATE_BRICKS
                    : h == 1 ? Blocks.DEEPSLATE_TILES : Blocks.DEEPSLATE_BRICKS;
            case STYLE_PIGLINS -> h == 0 ? Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS
                    : h == 1 ? Blocks.GILDED_BLACKSTONE : Blocks.POLISHED_BLACKSTONE_BRICKS;
            default -> h == 0 ? Blocks.MOSSY_STONE_BRICKS : h == 1 ? Blocks.CRACKED_STONE_BRICKS : Blocks.STONE_BRICKS;
        };
        return b.defaultBlockState();
    }

    /** The foot course against the ground: cobblestone with occasional mossy cobblestone, cobbled deepslate, or blackstone. */
    private BlockState stoneFoot(int x, int y, int z) {
        int h = hash(x, y, z) % 6;
        Block b = switch (style) {
            case STYLE_MONSTERS -> Blocks.COBBLED_DEEPSLATE;
            case STYLE_PIGLINS -> Blocks.BLACKSTONE;
            default -> h == 0 ? Blocks.MOSSY_COBBLESTONE : Blocks.COBBLESTONE;
        };
        return b.defaultBlockState();
    }

    /** A merlon (battlement tooth) in the style's cap stone. */
    private BlockState merlon() {
        return switch (style) {
            case STYLE_MONSTERS -> Blocks.POLISHED_DEEPSLATE.defaultBlockState();
            case STYLE_PIGLINS -> Blocks.POLISHED_BLACKSTONE.defaultBlockState();
            default -> Blocks.STONE_BRICKS.defaultBlockState();
        };
    }

    /** The tower light: a soul lantern for monsters, a lantern otherwise. */
    private BlockState lantern() {
        return style == STYLE_MONSTERS ? Blocks.SOUL_LANTERN.defaultBlockState() : Blocks.LANTERN.defaultBlockState();
    }

    /** The stripped log of the bastion's tier-0 top course. */
    private BlockState strippedLog() {
        return switch (style) {
            case STYLE_MONSTERS -> Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState();
            case STYLE_PIGLINS -> Blocks.STRIPPED_CRIMSON_STEM.defaultBlockState();
            default -> Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
        };
    }

    /** The chiseled block of the bastion's tier-1 top course. */
    private BlockState carved() {
        return switch (style) {
            case STYLE_MONSTERS -> Blocks.CHISELED_DEEPSLATE.defaultBlockState();
            case STYLE_PIGLINS -> Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();
            default -> Blocks.CHISELED_STONE_BRICKS.defaultBlockState();
        };
    }

    /** The gate leaf, tiered like the walls: a fence at tier 0, iron bars at tier 1. */
    public BlockState portcullis(int tier) {
        // From tier 1 up the bars are the same in every style. Only tier 0 uses the palette fence.
        if (tier >= 1) return Blocks.IRON_BARS.defaultBlockState();
        return switch (style) {
            case STYLE_MONSTERS -> Blocks.DARK_OAK_FENCE.defaultBlockState();
            case STYLE_PIGLINS -> Blocks.CRIMSON_FENCE.defaultBlockState();
            default -> Blocks.SPRUCE_FENCE.defaultBlockState();
        };
    }

    /** The block representing the wall at the given tier, in the style's palette. */
    public Block portraitBlock(int tier) {
        if (tier >= 1) return switch (style) {
            case STYLE_MONSTERS -> Blocks.DEEPSLATE_BRICKS;
            case STYLE_PIGLINS -> Blocks.POLISHED_BLACKSTONE_BRICKS;
            default -> Blocks.STONE_BRICKS;
        };
        return switch (style) {
            case STYLE_MONSTERS -> Blocks.DARK_OAK_LOG;
            case STYLE_PIGLINS -> Blocks.CRIMSON_STEM;
            default -> Blocks.SPRUCE_LOG;
        };
    }

    // --- Resource budget ---------------------------------------------------------------------------

    public static final int GATE_WOOD = 20, GATE_ORE = 40;
    /** Flat extra cost of a cannon bastion. */
    public static final int CANNON_WOOD = 300, CANNON_ORE = 300;

    /** Wood for the whole palisade: one per tier-0 block, plus flat charges for a gate and a cannon. */
    public int palisadeWood() {
        // Cost equals the generated block count, so any change to the geometry or tier layouts
        // changes the price. The whole block list is rebuilt on each call.
        return blocks(0).size() + (gate ? GATE_WOOD : 0) + (cannon ? CANNON_WOOD : 0);
    }

    /** Ore charged up front when placing the plan: the cannon's flat cost. */
    public int placeOre() { return cannon ? CANNON_ORE : 0; }

    /** Ore for the stone layer: one per tier-1 block, plus a flat charge for a gate. */
    public int stoneOre() { return blocks(1).size() + (gate ? GATE_ORE : 0); }

    // ---------------------------------------------------------------------------------------------
    //  Wire format
    // ---------------------------------------------------------------------------------------------

    /** Registry-free plan string, prefixed {@code w2} for version 2 and later, {@code w1} otherwise. */
    public String encode() {
        // Every version of 2 or more is written as w2, so a version 3 plan would come back from
        // decode as version 2.
        StringBuilder sb = new StringBuilder(version >= 2 ? "w2|" : "w1|");
        sb.append(start.getX()).append(',').append(start.getY()).append(',').append(start.getZ()).append('|');
        sb.append(end.getX()).append(',').append(end.getY()).append(',').append(end.getZ()).append('|');
        sb.append((startTower ? 1 : 0) | (endTower ? 2 : 0) | (gate ? 4 : 0) | (cannon ? 8 : 0)).append('|');
        sb.append(style).append('|');
        for (int i = 0; i < ground.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(ground[i]);
        }
        return sb.toString();
    }

    /** Returns the plan if the string parses and is well formed, else null. The version is taken from
     *  the {@code w1}/{@code w2} prefix. */
    public static @Nullable WallPlan decode(String s) {
        // A null string is rejected here rather than throwing.
        if (s == null || !(s.startsWith("w1|") || s.startsWith("w2|"))) return null;
        // The digit after "w" gives the version, either 1 or 2, because the prefix check above
        // allows only those.
        int version = s.charAt(1) - '0';
        try {
            // The -1 limit keeps a trailing empty ground field, so "w2|...|style|" still splits
            // into six parts. The empty field then gives zero ground values and fails
            // isWellFormed. Fields past the sixth are ignored.
            String[] parts = s.split("\\|", -1);
            if (parts.length < 6) return null;
            BlockPos start = pos(parts[1]), end = pos(parts[2]);
            int flags = Integer.parseInt(parts[3]);
            int style = Integer.parseInt(parts[4]);
            String[] g = parts[5].isEmpty() ? new String[0] : parts[5].split(",");
            int[] ground = new int[g.length];
            for (int i = 0; i < g.length; i++) ground[i] = Integer.parseInt(g[i]);

            // bit 3 is the cannon; the constructor drops it below version 2 or alongside a gate
            WallPlan plan = new WallPlan(start, end, (flags & 1) != 0, (flags & 2) != 0,
                    (flags & 4) != 0, (flags & 8) != 0, style, version, ground);
            // A plan whose ground count differs from its column count is rejected here, so
            // blocks() never reads past ground[].
            return plan.isWellFormed() ? plan : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static BlockPos pos(String s) {
        String[] p = s.split(",");
        return new BlockPos(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    /** True if the plan is within the step limits and has one ground Y per column. */
    public boolean isWellFormed() {
        // Steps are Chebyshev, so a 3-to-16 limit covers diagonal walls with the same cell count
        // as straight ones. The cannon minimum applies only after the constructor has already
        // dropped a cannon that sits beside a gate.
        return steps() >= MIN_STEPS && steps() <= MAX_STEPS && ground.length == columns().size()
                && !columns().isEmpty()
                && (!cannon || steps() >= CANNON_MIN_STEPS);
    }
}
