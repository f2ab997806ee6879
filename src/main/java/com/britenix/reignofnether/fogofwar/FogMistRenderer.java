package com.britenix.reignofnether.fogofwar;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.britenix.reignofnether.forge.client.event.RenderLevelStageEvent;
import com.britenix.reignofnether.orthoview.OrthoviewClientEvents;
import com.britenix.reignofnether.util.MyRenderer;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;

/**
 * Renders the fog of war as layered mist sheets that follow the terrain surface: unexplored chunks
 * get full mist, explored chunks a thinner layer, and bright chunks none.
 */
public class FogMistRenderer {

    private static final Minecraft MC = Minecraft.getInstance();

    // mist amount over explored chunks
    private static final float EXPLORED_MIST = 0.55f;
    // seconds for mist to fully clear
    private static final float CLEAR_SECONDS = 0.9f;
    // seconds for mist to fully gather back
    private static final float GATHER_SECONDS = 2.4f;

    // fog sample spacing in blocks
    private static final int CELL = 8;

    // blocks either side of a vertex that are sampled for its surface height; the vertex takes the highest
    private static final int HEIGHT_REACH = 3;

    // how long sampled heights and column shapes are trusted
    private static final long HEIGHT_REFRESH_MS = 6_000L;
    // retry delay for columns whose sampled chunks were not all loaded
    private static final long INCOMPLETE_RETRY_MS = 500L;

    // upper bound on the mist radius in chunks
    private static final int MAX_RANGE_CHUNKS = 32;

    // vertices standing more than STEEP_FROM blocks off a neighbour lose mist,
    // down to STEEP_MIN_ALPHA at STEEP_TO blocks
    private static final float STEEP_FROM = 4f;
    private static final float STEEP_TO = 18f;
    private static final float STEEP_MIN_ALPHA = 0.25f;

    // one mist sheet: height above the surface, texture scale, drift, alpha and shade
    private record Layer(float lift, float scale, float driftX, float driftZ, float alpha, float shade) {
    }
    private static final Layer[] LAYERS = {
        new Layer(1.4f, 50f, 0.55f, 0.22f, 0.82f, 0.93f),
        new Layer(4, 92f, -0.34f, 0.46f, 0.66f, 1f),
    };

    // day and night mist colours, and the brightness at full night
    private static final float MIST_R = 0.86f;
    private static final float MIST_G = 0.88f;
    private static final float MIST_B = 0.92f;
    private static final float NIGHT_R = 0.78f;
    private static final float NIGHT_G = 0.82f;
    private static final float NIGHT_B = 0.95f;
    private static final float NIGHT_LIGHT = 0.50f;

    // mist fades in between these distances from the camera
    private static final float NEAR_CLEAR = 4.0f;
    private static final float NEAR_FULL = 22.0f;
    // how far vertices are pulled toward the camera in ortho view and otherwise
    private static final float PULL_RTS = 7.0f;
    private static final float PULL_GROUND = 3.0f;

    // current eased mist amount per chunk
    private static final Long2FloatOpenHashMap amounts = new Long2FloatOpenHashMap();
    // frame each chunk's amount was last updated
    private static final Long2IntOpenHashMap amountFrames = new Long2IntOpenHashMap();
    // surface height keyed by ChunkPos.pack(vertex x >> 3, vertex z >> 3)
    private static final Long2FloatOpenHashMap vertexHeights = new Long2FloatOpenHashMap();
    // staggered sample times of vertexHeights
    private static final Long2LongOpenHashMap vertexHeightTimes = new Long2LongOpenHashMap();
    private static int frame = 0;
    private static long lastFrameMs = 0;
    private static float dt = 0f;

    // vertex buffers, alternated per frame
    private static final FloatArrayList VERTS = new FloatArrayList(16_384);
    private static final FloatArrayList VERTS_OTHER = new FloatArrayList(16_384);
    private static FloatArrayList building = VERTS;

    // whether the last vertexHeight call had all sampled chunks loaded
    private static boolean lastHeightComplete = true;

    // floats per vertex: x, y, z, u, v, r, g, b, a
    private static final int STRIDE = 9;

    private static Identifier textureLoc = null;
    // side of the mist noise texture
    private static final int TEX_SIZE = 128;

    public static void reset() {
        // Clears every per-chunk and per-vertex cache. The texture and the frame counters stay as
        // they are.
        shapes.clear();
        amounts.clear();
        amountFrames.clear();
        vertexHeights.clear();
        vertexHeightTimes.clear();
    }

    /**
     * Builds the tileable white mist texture once; its alpha comes from fractal value noise.
     */
    private static Identifier getTexture() {
        if (textureLoc != null) {
            return textureLoc;
        }
        NativeImage image = new NativeImage(TEX_SIZE, TEX_SIZE, false);
        for (int v = 0; v < TEX_SIZE; v++) {
            for (int u = 0; u < TEX_SIZE; u++) {
                float n = 0;
                float amp = 0.55f;
                float gain = 0;
                for (int o = 0; o < 4; o++) {
                    // Octave periods are 4, 8, 16 and 32, which all divide TEX_SIZE, as
                    // tileableNoise requires.
                    n += amp * tileableNoise(u, v, 4 << o, o * 7919);
                    gain += amp;
                    amp *= 0.45f;
                }
                n /= gain;
                // smoothstep the noise into an alpha range that never goes fully transparent
                float t = Mth.clamp((n - 0.24f) / 0.46f, 0, 1);
                t = t * t * (3 - 2 * t);
                int a = Math.round((0.28f + 0.72f * t) * 255);
                // The low 24 bits are all set, so the texture is white and only its alpha varies.
                image.setPixelABGR(u, v, (a << 24) | 0x00FFFFFF); // 0xAABBGGRR
            }
        }
        DynamicTexture texture = new DynamicTexture(() -> "ron_fog_mist", image) {
            {
                sampler = RenderSystem.getSamplerCache().getRepeat(FilterMode.LINEAR);
            }
        };
        textureLoc = Identifier.fromNamespaceAndPath("reignofnether", "dynamic/fog_mist");
        MC.getTextureManager().register(textureLoc, texture);
        return textureLoc;
    }

    /**
     * Value noise whose lattice wraps with {@code period}, so the texture tiles seamlessly.
     * {@code period} must divide the texture's size.
     */
    private static float tileableNoise(int px, int py, int period, int seed) {
        float gx = px * period / (float) TEX_SIZE;
        float gy = py * period / (float) TEX_SIZE;
        int x0 = (int) gx;
        int y0 = (int) gy;
        float fx = gx - x0;
        float fy = gy - y0;
        fx = fx * fx * (3 - 2 * fx);
        fy = fy * fy * (3 - 2 * fy);
        // Wrapping the far lattice corner back to 0 makes the last cell blend into the first.
        int x1 = (x0 + 1) % period;
        int y1 = (y0 + 1) % period;
        float a = lattice(x0 % period, y0 % period, seed);
        float b = lattice(x1, y0 % period, seed);
        float c = lattice(x0 % period, y1, seed);
        float d = lattice(x1, y1, seed);
        float top = a + (b - a) * fx;
        float bottom = c + (d - c) * fx;
        return top + (bottom - top) * fy;
    }

    private static float lattice(int x, int y, int seed) {
        int h = x * 374761393 + y * 668265263 + seed * 1442695041;
        h = (h ^ (h >>> 13)) * 1274126177;
        h ^= h >>> 16;
        // Keeps 16 bits of the hash and scales them to the range 0 to 1.
        return (h & 0xFFFF) / 65535f;
    }

    private static float targetAmount(int cx, int cz) {
        if (FogOfWarClientEvents.isBrightChunk(cx, cz)) return 0;
        return FogOfWarClientEvents.isExploredChunk(cx, cz) ? EXPLORED_MIST : 1f;
    }

    /**
     * Eases the chunk's mist toward {@link #targetAmount}; a chunk not updated for a few frames
     * snaps straight to it.
     */
    private static float amount(int cx, int cz) {
        long key = ChunkPos.pack(cx, cz);
        int seen = amountFrames.getOrDefault(key, Integer.MIN_VALUE);
        // A chunk is eased once per frame, however many vertices read it.
        if (seen == frame) return amounts.get(key);
        float target = targetAmount(cx, cz);
        float cur;
        // An entry not seen for more than three frames, or never seen, snaps to its target instead
        // of easing from a stale value.
        if (seen < frame - 3) {
            cur = target;
        } else {
            cur = amounts.get(key);
            if (cur > target) { // clearing
                // Full clearing from 1 to 0 takes CLEAR_SECONDS; gathering back up takes
                // GATHER_SECONDS.
                cur = Math.max(target, cur - dt / CLEAR_SECONDS);
            } else if (cur < target) { // gathering
                cur = Math.min(target, cur + dt / GATHER_SECONDS);
            }
        }
        amounts.put(key, cur);
        amountFrames.put(key, frame);
        return cur;
    }

    private static float vertexHeight(ClientLevel level, int vx, int vz, long now) {
        // Vertices sit on multiples of CELL (8), so vx >> 3 is the vertex index and neighbouring
        // chunks share the cached height of their common edge vertices.
        long key = ChunkPos.pack(vx >> 3, vz >> 3);
        if (vertexHeights.containsKey(key) && now - vertexHeightTimes.get(key) < HEIGHT_REFRESH_MS) {
            lastHeightComplete = true;
            return vertexHeights.get(key);
        }

        int top = Integer.MIN_VALUE;
        boolean complete = true;
        // Samples a 3x3 pattern at offsets -3, 0 and +3 blocks around the vertex, nine columns in
        // all.
        for (int dx = -HEIGHT_REACH; dx <= HEIGHT_REACH; dx += HEIGHT_REACH) {
            for (int dz = -HEIGHT_REACH; dz <= HEIGHT_REACH; dz += HEIGHT_REACH) {
                int x = vx + dx, z = vz + dz;
                if (!level.hasChunk(x >> 4, z >> 4)) {
                    complete = false;
                    continue;
                }
                int h = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                // columns with no blocks report the minimum height and are ignored
                if (h > level.getMinY()) {
                    top = Math.max(top, h);
                }
            }
        }
        // NaN marks a vertex with no land in any loaded sample; shape() later replaces it and
        // gives that vertex no mist.
        float h = top == Integer.MIN_VALUE ? Float.NaN : top;
        // only cache heights sampled with every chunk loaded
        if (complete) {
            vertexHeights.put(key, h);
            vertexHeightTimes.put(key, staggered(now, key));
        }
        lastHeightComplete = complete;
        return h;
    }

    private static long timeNanos = 0;
    private static long timeFrames = 0;
    private static int lastVertices = 0;

    /**
     * Average mist cost per frame since the last call and the last vertex count; resets the counters.
     */
    public static String takeTiming() {
        String s = String.format("mist %.0f us a frame, %d vertices",
                timeFrames == 0 ? 0 : (timeNanos / 1000.0) / timeFrames, lastVertices);
        timeFrames = 0;
        timeNanos = 0;
        return s;
    }

    public static void render(RenderLevelStageEvent evt) {
        long t0 = System.nanoTime();
        renderMist(evt);
        timeNanos += System.nanoTime() - t0;
        timeFrames++;
    }

    private static void renderMist(RenderLevelStageEvent evt) {
        ClientLevel level = MC.level;
        if (level == null || MC.player == null) return;

        long now = Util.getMillis();
        // The first frame gets 0, and a long pause is capped at 0.25 s so the easing does not
        // jump.
        dt = lastFrameMs == 0 ? 0 : Math.min(0.25f, (now - lastFrameMs) / 1000f);
        lastFrameMs = now;
        frame++;
        // Pruning runs once every 1024 frames.
        if ((frame & 1023) == 0) {
            prune(now);
        }

        Vec3 cam = evt.getCamera().position();
        Vector3fc forward = evt.getCamera().forwardVector();
        forwardX = forward.x();
        forwardY = forward.y();
        forwardZ = forward.z();
        orthoPull = OrthoviewClientEvents.isEnabled();
        Frustum frustum = evt.getFrustum();

        // One chunk more than the render distance, capped at MAX_RANGE_CHUNKS.
        int range = Math.min(MAX_RANGE_CHUNKS, MC.options.getEffectiveRenderDistance() + 1);
        int ccx = MC.player.chunkPosition().x();
        int ccz = MC.player.chunkPosition().z();

        // A sky darkening of 0 gives day 1 and a darkening of 11 gives day 0. Light then runs from
        // 0.5 at night to 1 by day.
        float day = Mth.clamp(1f - level.getSkyDarken() / 11f, 0, 1);
        float light = NIGHT_LIGHT + 0.5f * day;
        float baseR = Mth.lerp(day, NIGHT_R, MIST_R) * light;
        float baseG = Mth.lerp(day, NIGHT_G, MIST_G) * light;
        float baseB = Mth.lerp(day, NIGHT_B, MIST_B) * light;

        // Wrapping at one hour keeps the seconds small enough for float UV offsets to stay
        // precise; the drift wraps back to its start each hour.
        double seconds = (now % 3_600_000L) / 1000.0;

        // amounts for the drawn chunks plus a one chunk border, filled lazily
        int n = (2 * range + 3);
        if (amountGrid.length < n * n) {
            amountGrid = new float[n * n];
        }
        Arrays.fill(amountGrid, 0, n * n, Float.NaN);
        gridSize = n;
        // The origin lies one chunk outside the drawn area, so gx - 1 and gz - 1 never go below 0.
        gridX0 = ccx - range - 1;
        gridZ0 = ccz - range - 1;

        final int gx0 = gridX0, gz0 = gridZ0;
        // mist per vertex of the chunk's 3x3 vertex grid
        final float[] mist = new float[9];
        float topLift = LAYERS[LAYERS.length - 1].lift + 1f;

        // The geometry lambda below reads this list's backing array after this method returns, so
        // the next frame writes into the other list.
        FloatArrayList verts = ((frame & 1) == 0) ? VERTS : VERTS_OTHER;
        verts.clear();
        building = verts;

        for (int cx = ccx - range; cx <= ccx + range; cx++) {
            for (int cz = ccz - range; cz <= ccz + range; cz++) {
                int gx = cx - gx0;
                int gz = cz - gz0;
                long c = ChunkPos.pack(cx, cz);
                if (!FogOfWarClientEvents.isColumnDrawn(c)) {
                    continue;
                }

                int x0 = cx << 4, z0 = cz << 4;
                // Only the chunk's centre is tested against the world border.
                if (!level.getWorldBorder().isWithinBounds(x0 + 8, z0 + 8)) {
                    continue;
                }
                ColumnShape shape = shape(level, cx, cz, now);
                if (shape == null) {
                    continue;
                }
                // cull against the box spanning the sampled surface up to the highest layer
                if (frustum != null && !frustum.isVisible(new AABB(
                    x0, shape.minH - 1f, z0, x0 + 16, shape.maxH + topLift, z0 + 16))) {
                    continue;
                }
                // Every vertex takes the minimum with this chunk's own amount, so a near-zero
                // centre means the whole chunk is clear.
                if (gridAmount(gx, gz) <= 0.002f) {
                    continue;
                }

                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        int k = i * 3 + j;
                        float a = gridAmount(gx, gz);
                        // edge and corner vertices take the minimum of the chunks they touch
                        if (i == 0) a = Math.min(a, gridAmount(gx - 1, gz));
                        if (j == 0) a = Math.min(a, gridAmount(gx, gz - 1));
                        if (i == 0 && j == 0) a = Math.min(a, gridAmount(gx - 1, gz - 1));
                        if (i == 2) a = Math.min(a, gridAmount(gx + 1, gz));
                        if (j == 2) a = Math.min(a, gridAmount(gx, gz + 1));
                        if (i == 2 && j == 2) a = Math.min(a, gridAmount(gx + 1, gz + 1));
                        if (i == 0 && j == 2) a = Math.min(a, gridAmount(gx - 1, gz + 1));
                        if (i == 2 && j == 0) a = Math.min(a, gridAmount(gx + 1, gz - 1));
                        // Smoothstep, so an amount of 0.55 becomes about 0.57, while 0 and 1 stay
                        // fixed.
                        a = a * a * (3 - 2 * a);
                        a *= shape.factor[k];
                        mist[k] = a;
                    }
                }

                boolean anyMist = false;
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        anyMist |= mist[i * 3 + j] > 0.002f;
                    }
                }
                if (!anyMist) {
                    continue;
                }
                for (Layer layer : LAYERS) {
                    float r = baseR * layer.shade, g = baseG * layer.shade, b = baseB * layer.shade;
                    // Offset in texture repeats. Layer one moves 0.55 / 50 = 0.011 of the texture
                    // per second along u.
                    float du = (float) ((seconds * layer.driftX / layer.scale) % 1.0);
                    float dv = (float) ((seconds * layer.driftZ / layer.scale) % 1.0);
                    for (int i = 0; i < 2; i++) {
                        for (int j = 0; j < 2; j++) {
                            // The quad's corners go a00, a01, a11, a10, the same order as the four
                            // vertex calls.
                            int a00 = i * 3 + j, a10 = (i + 1) * 3 + j,
                                    a11 = (i + 1) * 3 + j + 1, a01 = i * 3 + j + 1;
                            // skip quads without visible mist
                            if (mist[a00] <= 0.002f && mist[a10] <= 0.002f
                                    && mist[a11] <= 0.002f && mist[a01] <= 0.002f) {
                                continue;
                            }
                            int xa = x0 + i * CELL, xb = xa + CELL;
                            int za = z0 + j * CELL, zb = za + CELL;
                            vertex(cam, xa, shape.height(i, j) + layer.lift, za, layer, du, dv, r, g, b, mist[a00]);
                            vertex(cam, xa, shape.height(i, j + 1) + layer.lift, zb, layer, du, dv, r, g, b, mist[a01]);
                            vertex(cam, xb, shape.height(i + 1, j + 1) + layer.lift, zb, layer, du, dv, r, g, b, mist[a11]);
                            vertex(cam, xb, shape.height(i + 1, j) + layer.lift, za, layer, du, dv, r, g, b, mist[a10]);
                        }
                    }

                }
            }
        }

        lastVertices = verts.size() / STRIDE;
        if (verts.isEmpty()) {
            return;
        }

        // The backing array can be longer than the list, so only the first count floats are read.
        float[] v = verts.elements();
        final int count = verts.size();

        SubmitNodeCollector.CustomGeometryRenderer geometry = (pose, vc) -> {
            for (int i = 0; i < count; i += STRIDE) {
                vc.addVertex(pose, v[i], v[i + 1], v[i + 2])
                        .setColor(v[i + 5], v[i + 6], v[i + 7], v[i + 8])
                        .setUv(v[i + 3], v[i + 4])
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(15728880)
                        .setNormal(pose, 0.0F, 1.0F, 0.0F);
            }
        };
        if (AFTER_WATER) {
            MyRenderer.submitAfterTerrain(evt.getPoseStack(), FogRenderTypes.mist(getTexture()), geometry);
        } else {
            MyRenderer.submit(evt.getPoseStack(), FogRenderTypes.mist(getTexture()), geometry);
        }
    }

    /**
     * Submits the mist after the terrain unless the system property
     * {@code reignofnether.mistAfterWater} is {@code false}.
     */
    private static final boolean AFTER_WATER = !"false".equals(System.getProperty("reignofnether.mistAfterWater"));
    /**
     * Per frame cache of chunk amounts around the player, NaN until first read.
     */
    private static float[] amountGrid = new float[0];
    private static int gridSize, gridX0, gridZ0;

    private static float gridAmount(int gx, int gz) {
        int i = gx * gridSize + gz;
        float a = amountGrid[i];
        if (Float.isNaN(a)) {
            a = amount(gridX0 + gx, gridZ0 + gz);
            amountGrid[i] = a;
        }
        return a;
    }

    /**
     * Cached surface per chunk column that the mist follows.
     */
    private static final Long2ObjectOpenHashMap<ColumnShape> shapes = new Long2ObjectOpenHashMap<>();

    /**
     * How far the relaxed surface may fall between neighbouring vertices.
     */
    private static final float MAX_DROP = 5f;
    // the same across a diagonal
    private static final float MAX_DROP_DIAGONAL = MAX_DROP * 1.41f;

    private static final class ColumnShape {
        final float[] heights = new float[25]; // 5x5 vertex heights, one ring beyond the chunk
        final float[] factor = new float[9]; // mist factor for the chunk's 3x3 vertices
        float minH, maxH;
        long time;

        float height(int i, int j) {
            return heights[(i + 1) * 5 + (j + 1)];
        }
    }

    /**
     * Samples a 7x7 vertex grid around the column, relaxes it, and derives the mist factor of each
     * vertex. Returns null when the column has no land.
     */
    private static ColumnShape shape(ClientLevel level, int cx, int cz, long now) {
        long key = ChunkPos.pack(cx, cz);
        ColumnShape s = shapes.get(key);
        if (s != null && now - s.time < HEIGHT_REFRESH_MS) {
            // A cached shape with minH at Float.MAX_VALUE means the column has no land, and it is
            // skipped until it expires.
            return s.minH == Float.MAX_VALUE ? null : s;
        }
        if (s == null) {
            s = new ColumnShape();
        }
        int x0 = cx << 4, z0 = cz << 4;
        boolean ok = true;
        // -Float.MAX_VALUE stands for "no land seen yet".
        float top = -3.4028235e38f; // highest surface
        float[] r = new float[7 * 7];
        // Vertex offsets -2 to 4 times CELL cover the chunk's own vertices at 0, 8 and 16 plus two
        // rings outside it. relax() needs the outer ring as neighbours.
        for (int i = -2; i <= 4; i++) {
            for (int j = -2; j <= 4; j++) {
                float h = vertexHeight(level, x0 + i * CELL, z0 + j * CELL, now);
                ok &= lastHeightComplete;
                r[(i + 2) * 7 + (j + 2)] = h;
            }
        }
        // relax twice: the outer ring once, the chunk's own vertices twice
        float[] c1 = relax(r, 1, 5), c2 = relax(c1, 2, 4);
        for (int i = -1; i <= 3; i++) {
            for (int j = -1; j <= 3; j++) {
                boolean inner = i >= 0 && i <= 2 && j >= 0 && j <= 2;
                float h = (inner ? c2 : c1)[(i + 2) * 7 + (j + 2)];
                s.heights[(i + 1) * 5 + (j + 1)] = h;
                if (!Float.isNaN(h)) {
                    top = Math.max(top, h);
                }
            }
        }
        Arrays.fill(s.factor, 1f);

        if (top == -3.4028235e38f) { // no land at all
            s.minH = Float.MAX_VALUE;
        } else {
            for (int k = 0; k < 25; k++) {
                if (Float.isNaN(s.heights[k])) {
                    // vertices without land take the highest surface and get no mist
                    s.heights[k] = top;
                    // Converts a 5x5 index to chunk vertex coordinates; only the 3x3 inner
                    // vertices have a factor.
                    int gi = k / 5 - 1, gj = k % 5 - 1;
                    if (gi >= 0 && gi <= 2 && gj >= 0 && gj <= 2) {
                        s.factor[gi * 3 + gj] = 0;
                    }
                }
            }
            s.minH = Float.MAX_VALUE;
            s.maxH = -3.4028235e38f;
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    float h = s.height(i, j);
                    s.minH = Math.min(s.minH, h);
                    s.maxH = Math.max(s.maxH, h);
                    float[] hs = s.heights;
                    // steepness is the largest height difference to a direct neighbour
                    float steep = Math.max(Math.max(Math.abs(h - hs[i * 5 + j + 1]),
                                    Math.abs(h - hs[(i + 2) * 5 + j + 1])),
                            Math.max(Math.abs(h - hs[(i + 1) * 5 + j]),
                                    Math.abs(h - hs[(i + 1) * 5 + j + 2])));
                    // A steepness of 11 gives t = 0.5 and a factor of 1 - 0.5 * 0.75 = 0.625. At
                    // 18 or more the factor is 0.25.
                    float t = Mth.clamp((steep - STEEP_FROM) / (STEEP_TO - STEEP_FROM), 0, 1);
                    s.factor[i * 3 + j] *= 1 - t * (1 - STEEP_MIN_ALPHA);
                }
            }
        }
        // An incomplete shape is dated so that it expires INCOMPLETE_RETRY_MS (500 ms) from now
        // instead of after the full refresh.
        s.time = ok ? staggered(now, key) : now - HEIGHT_REFRESH_MS + INCOMPLETE_RETRY_MS;
        shapes.put(key, s);
        return s.minH == Float.MAX_VALUE ? null : s;
    }

    /**
     * Raises each vertex in the window so it lies at most {@link #MAX_DROP} below any neighbour.
     */
    private static float[] relax(float[] h, int lo, int hi) {
        // The loop reads from h and writes to the copy, so each raised vertex is not used as a
        // neighbour within the same pass.
        float[] out = h.clone();
        for (int i = lo; i <= hi; i++) {
            for (int j = lo; j <= hi; j++) {
                float v = h[i * 7 + j];
                if (Float.isNaN(v)) {
                    continue;
                }
                for (int di = -1; di <= 1; di++) {
                    for (int dj = -1; dj <= 1; dj++) {
                        if (di == 0 && dj == 0) {
                            continue;
                        }
                        float n = h[(i + di) * 7 + (j + dj)];
                        if (!Float.isNaN(n)) {
                            // This only raises vertices. A vertex at 60 next to one at 70 becomes
                            // 65, or about 62.95 across a diagonal. NaN neighbours are ignored.
                            v = Math.max(v, n - (di != 0 && dj != 0 ? MAX_DROP_DIAGONAL : MAX_DROP));
                        }
                    }
                }
                out[i * 7 + j] = v;
            }
        }
        return out;
    }

    /**
     * Backdates a timestamp by a key-dependent amount so cached entries don't all expire together.
     */
    private static long staggered(long now, long key) {
        // Backdates by 0 to 2499 ms, so with HEIGHT_REFRESH_MS at 6000 each entry expires 3.5 to 6
        // s after sampling. The unsigned shift keeps the mixed value non-negative before the
        // modulo.
        return now - Math.floorMod((key * -7_046_029_254_386_353_131L) >>> 40, 2500L);
    }

    /**
     * In ortho view vertices are pulled along the view direction instead of toward the camera.
     */
    private static boolean orthoPull = false;
    private static float forwardX, forwardY, forwardZ;

    /**
     * Appends one camera-relative vertex, pulled toward the camera and faded close to it.
     */
    private static void vertex(Vec3 cam, int x, float y, int z, Layer layer,
            float du, float dv, float r, float g, float b, float mist) {
        float dx = (float) (x - cam.x), dy = (float) (y - cam.y), dz = (float) (z - cam.z);
        // In ortho view the distance stays 0 and near stays 1, so there is no close-up fade.
        float dist = orthoPull ? 0 : (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        float near = 1;
        if (!orthoPull) {
            near = Mth.clamp((dist - NEAR_CLEAR) / (NEAR_FULL - NEAR_CLEAR), 0, 1);
            near = near * near * (3 - 2 * near);
        }
        if (orthoPull) {
            dx -= forwardX * PULL_RTS;
            dy -= forwardY * PULL_RTS;
            dz -= forwardZ * PULL_RTS;
        } else if (dist > 0.001f) {
            // Pulls by 0.4 of the distance, at most PULL_GROUND. At 5 blocks that is 2 blocks; at
            // 20 blocks it is 3.
            float k = Math.min(PULL_GROUND, dist * 0.4f) / dist;
            dx -= dx * k;
            dy -= dy * k;
            dz -= dz * k;
        }
        FloatArrayList out = building;
        int at = out.size();
        // Grows the list first so the nine floats can be written straight into its backing array.
        out.size(at + STRIDE);
        float[] e = out.elements();
        e[at] = dx;
        e[at + 1] = dy;
        e[at + 2] = dz;
        // The UVs shift with height, so the texture slides across slopes instead of stretching
        // straight up them.
        e[at + 3] = (x + y * 0.6f) / layer.scale + du;
        e[at + 4] = (z + y * 0.6f) / layer.scale + dv;
        e[at + 5] = r;
        e[at + 6] = g;
        e[at + 7] = b;
        // Final alpha is the vertex mist times the layer alpha times the near fade.
        e[at + 8] = mist * layer.alpha * near;
    }

    private static void prune(long now) {
        // Amounts not updated in the last 600 frames are dropped, but only once more than 4096 are
        // stored.
        if (amounts.size() > 4096) {
            int oldest = frame - 600;
            // Entries are removed from amounts while walking amountFrames, so the two maps keep
            // the same keys.
            amountFrames.long2IntEntrySet().removeIf(e -> {
                if (e.getIntValue() < oldest) {
                    amounts.remove(e.getLongKey());
                    return true;
                }
                return false;
            });
        }
        if (shapes.size() > 4096) {
            shapes.long2ObjectEntrySet().removeIf(e -> now - e.getValue().time > HEIGHT_REFRESH_MS * 4);
        }
        if (vertexHeights.size() > 16_384) {
            // Heights and their times are removed together, once an entry is more than four
            // refresh periods old.
            vertexHeightTimes.long2LongEntrySet().removeIf(e -> {
                if (now - e.getLongValue() > HEIGHT_REFRESH_MS * 4) {
                    vertexHeights.remove(e.getLongKey());
                    return true;
                }
                return false;
            });
        }
    }
}
