/*
 * Holds a planted flag's id, block position and owner name in final fields, and converts it to and
 * from both an NBT tag for saving and a network buffer. load rebuilds what save writes, and read
 * rebuilds what write sends.
 */
package com.britenix.reignofnether.nation;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

// a flag a nation planted to claim the land around it
public class TerritoryFlag {

    public final int id;
    public final BlockPos pos;
    public final String ownerName;

    public TerritoryFlag(int id, BlockPos pos, String ownerName) {
        this.id = id;
        this.pos = pos;
        this.ownerName = ownerName;
    }

    /**
     * The position is stored as one packed long from BlockPos.asLong, which load turns back into a
     * position with BlockPos.of.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", id);
        tag.putLong("pos", pos.asLong());
        tag.putString("owner", ownerName);
        return tag;
    }

    /**
     * Missing keys fall back to defaults instead of failing, so an incomplete tag still yields a
     * flag.
     */
    public static TerritoryFlag load(CompoundTag tag) {
        return new TerritoryFlag(tag.getIntOr("id", 0), BlockPos.of(tag.getLongOr("pos", 0L)),
                tag.getStringOr("owner", ""));
    }

    // field order must match read
    public void write(FriendlyByteBuf buf) {
        buf.writeVarInt(id);
        buf.writeBlockPos(pos);
        buf.writeUtf(ownerName);
    }

    public static TerritoryFlag read(FriendlyByteBuf buf) {
        return new TerritoryFlag(buf.readVarInt(), buf.readBlockPos(), buf.readUtf());
    }
}
