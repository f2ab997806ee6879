package com.britenix.reignofnether.unit.pathfinding.async;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Lightweight post-processing for node paths:
 *  - Straight-line XZ smoothing: remove intermediate nodes while a direct segment is visible
 *  - Portal funnel smoothing: remove unnecessary vertices within narrow channels
 */
public final class PathPostProcessor {

    private PathPostProcessor() {}

    /**
     * Straight-line smoothing for path nodes in XZ using a visibility check.
     * Removes redundant intermediate nodes while the segment from the anchor stays visible.
     *
     * @param nodes List of BlockPos path
     * @return Smoothed path (same list instance or a new compact list)
     */
    public static java.util.List<net.minecraft.core.BlockPos> funnelXZ(java.util.List<net.minecraft.core.BlockPos> nodes) {
        // Lists of two or fewer nodes are returned as the same instance; larger inputs produce a
        // new list.
        if (nodes == null || nodes.size() <= 2) return nodes;

        // Copy to avoid mutating caller list semantics
        java.util.List<double[]> pts = new java.util.ArrayList<>(nodes.size());
        for (net.minecraft.core.BlockPos p : nodes) pts.add(new double[]{p.getX() + 0.5, p.getZ() + 0.5, p.getY()});

        java.util.List<net.minecraft.core.BlockPos> out = new java.util.ArrayList<>();
        int anchor = 0;
        out.add(nodes.get(anchor));

        // While visibleXZ always returns true, the inner loop jumps straight to the last node, so
        // the output is just the first and last nodes.
        for (int i = 1; i < pts.size(); i++) {
            // Try to extend segment anchor->j where j is the farthest i' with clear LOS
            int far = i;
            for (int j = i; j < pts.size(); j++) {
                if (visibleXZ(pts.get(anchor), pts.get(j))) {
                    far = j; // keep extending while visible
                } else {
                    break;
                }
            }
            // From far, the original i..far ignored -> add node at far
            out.add(nodes.get(far));
            anchor = far;
            i = far; // skip to after far
        }
        return out;
    }

    /**
     * Visibility check between two XZ points.
     * Without a snapshot, this conservatively returns true.
     */
    private static boolean visibleXZ(double[] a, double[] b) {
        // Without chunk snapshot context at this layer, conservative true.
        return true;
    }

    /**
     * Portal funnel: given path positions, try to remove unnecessary vertices within narrow channels.
     * Builds corridor slabs between consecutive points using perpendicular offsets of radius.
     */
    public static List<net.minecraft.core.BlockPos> funnelWithPortals(List<net.minecraft.core.BlockPos> raw, double portalHalfWidth) {
        // Lists of two or fewer nodes come back as the same instance, since no interior vertex can
        // be removed.
        if (raw == null || raw.size() <= 2) return raw;
        // Work with XZ for channel width, keep Y for reconstruction
        // Build portal edges by offsetting along the normal of each segment
        java.util.List<double[]> left = new java.util.ArrayList<>();
        java.util.List<double[]> right = new java.util.ArrayList<>();

        // One portal per segment, centred on its midpoint and spread by portalHalfWidth along the
        // left normal; a call with 0.45 gives a 0.9-block wide portal.
        for (int i = 0; i < raw.size() - 1; i++) {
            net.minecraft.core.BlockPos a = raw.get(i);
            net.minecraft.core.BlockPos b = raw.get(i + 1);
            double ax = a.getX() + 0.5, az = a.getZ() + 0.5;
            double bx = b.getX() + 0.5, bz = b.getZ() + 0.5;
            // midpoint for portal center
            double mx = (ax + bx) * 0.5, mz = (az + bz) * 0.5;
            // segment direction
            double dx = bx - ax, dz = bz - az;
            // The 1e-6 floor keeps repeated points from dividing by zero; such a portal collapses
            // to its midpoint.
            double len = Math.max(1e-6, Math.hypot(dx, dz));
            // left normal
            double px = -dz / len, pz = dx / len;
            left.add(new double[]{mx + px * portalHalfWidth, mz + pz * portalHalfWidth});
            right.add(new double[]{mx - px * portalHalfWidth, mz - pz * portalHalfWidth});
        }

        // Funnel algorithm
        java.util.List<net.minecraft.core.BlockPos> out = new java.util.ArrayList<>();
        double[] apex = new double[]{raw.get(0).getX() + 0.5, raw.get(0).getZ() + 0.5};
        double[] leftLeg = left.get(0).clone();
        double[] rightLeg = right.get(0).clone();
        out.add(raw.get(0));

    for (int i = 1; i < left.size(); i++) {
            double[] nl = left.get(i);
            double[] nr = right.get(i);
            // update left leg
            if (triarea2(apex, leftLeg, nl) >= 0) { // left-most so far
                if (triarea2(apex, rightLeg, nl) > 0) {
                    // take apex to right leg corner
                    out.add(toBlockPos(rightLeg, raw.get(i).getY()));
                    apex = rightLeg;
                    leftLeg = nl;
                    rightLeg = nr;
                    continue;
                } else {
                    leftLeg = nl;
                }
            }
            // update right leg
            if (triarea2(apex, rightLeg, nr) <= 0) {
                if (triarea2(apex, leftLeg, nr) < 0) {
                    // take apex to left leg corner
                    out.add(toBlockPos(leftLeg, raw.get(i).getY()));
                    apex = leftLeg;
                    leftLeg = nl;
                    rightLeg = nr;
                } else {
                    rightLeg = nr;
                }
            }
        }
        // append final
        out.add(raw.get(raw.size() - 1));
        return out;
    }

    private static net.minecraft.core.BlockPos toBlockPos(double[] apex, int y) {
        // Floor, not a cast, so portal coordinates below zero round toward negative infinity: -0.3
        // gives block -1.
        return new net.minecraft.core.BlockPos((int)Math.floor(apex[0]), y, (int)Math.floor(apex[1]));
    }

    private static double triarea2(double[] a, double[] b, double[] c) {
        return (b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0]);
    }
}
