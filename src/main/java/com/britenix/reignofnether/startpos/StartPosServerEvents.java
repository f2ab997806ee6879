package com.britenix.reignofnether.startpos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/** The start positions a map offers its players. */
public class StartPosServerEvents {

    /**
     * A single static list for the whole server, held in an unsynchronized ArrayList.
     */
    public static final List<BlockPos> startPoses = new ArrayList<>();
}
