/*
 * The client's workforce state is held in static fields that update replaces wholesale, called
 * from the packet handler, while the getters read them. Until the first update, hasData is false,
 * each job's id list is empty and the counts are zero.
 */
package com.britenix.reignofnether.workforce;

import com.britenix.reignofnether.workforce.WorkforceServerEvents.Job;

/** The client's copy of its own workforce summary, as the last WorkforceClientboundPacket told it. */
public class WorkforceClient {

    /**
     * Rows are indexed by Job ordinal; the field is null until the first summary arrives.
     */
    private static int[][] ids = null;
    private static int freeFarmSlots = 0;
    private static int buildingSites = 0;
    private static Job newWorkerJob = Job.IDLE;

    static void update(int[][] newIds, int farmSlots, int sites, Job job) {
        ids = newIds;
        freeFarmSlots = farmSlots;
        buildingSites = sites;
        newWorkerJob = job;
    }

    public static boolean hasData() {
        return ids != null;
    }

    public static int[] getIds(Job job) {
        // A job whose ordinal lies beyond the rows received gets an empty array instead of an
        // index error; with two rows, the third job reads as empty.
        return ids == null || job.ordinal() >= ids.length ? new int[0] : ids[job.ordinal()];
    }

    public static int getCount(Job job) {
        return getIds(job).length;
    }

    public static int getTotal() {
        int total = 0;
        // The total sums the per-job counts over every Job value, so missing rows add zero.
        for (Job job : Job.values())
            total += getCount(job);
        return total;
    }

    public static int getFreeFarmSlots() {
        return freeFarmSlots;
    }

    public static int getBuildingSites() {
        return buildingSites;
    }

    public static Job getNewWorkerJob() {
        return newWorkerJob;
    }

    /** Shown at once; the server's next summary confirms it. */
    public static void setNewWorkerJobLocally(Job job) {
        // The next update call overwrites this value with the server's choice.
        newWorkerJob = job;
    }
}
