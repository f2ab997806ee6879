/*
 * Holds one nation's identity and converts it to NBT for saves and to a byte buffer for sync. The
 * constructor masks the colour to 24 bits and runs the flag through sanitiseFlag, and
 * createDefault, copy, load and read all build through it, so those invariants hold on creation;
 * the public fields can still be set directly later. write and read must keep the same field
 * order, as the buffer has no field names, while load gives each missing or unknown NBT value a
 * default.
 */
package com.britenix.reignofnether.nation;

import com.britenix.reignofnether.util.Faction;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

// a player's nation: name, colour, ideology and flag
public class Nation {

    // the flag is a 30x20 bitmap of 0xRRGGBB pixels
    public static final int FLAG_W = 30;
    public static final int FLAG_H = 20;
    /**
     * 600 pixels stored row by row, with pixel (x, y) at index y * FLAG_W + x.
     */
    public static final int FLAG_SIZE = FLAG_W * FLAG_H;
    public static final int MAX_NAME_LENGTH = 32;

    // default nation colours
    public static final int[] PRESET_COLOURS = {
            0xc62828, 0x1565c0, 0x2e7d32, 0xf9a825, 0x6a1b9a, 0xef6c00,
            0x00838f, 0xd81b60, 0xf5f5f5, 0x212121, 0x6d4c41, 0x7cb342,
            0x0d1b5e, 0x7b1f1f, 0x00695c, 0xffd600
    };

    public String ownerName;
    public String name;
    public int colour;
    public Ideology ideology;
    public int[] flag;
    /**
     * NONE until set; load and read restore it.
     */
    public Faction faction = Faction.NONE;
    public boolean isBot = false;
    public long ideologyChangedTick = -Ideology.CHANGE_COOLDOWN_TICKS; // tick of the last ideology change; negative so the first change is free
    public boolean customised = false;      // set once the nation has been edited

    public Nation(String ownerName, String name, int colour, Ideology ideology, int[] flag) {
        this.ownerName = ownerName;
        this.name = name;
        // Drops anything above 24 bits: 0xff123456 becomes 0x123456.
        this.colour = colour & 0xffffff;
        this.ideology = ideology;
        this.flag = sanitiseFlag(flag);
    }

    // a default nation named after its owner, with a preset colour chosen by index
    public static Nation createDefault(String ownerName, int index) {
        // floorMod keeps negative indexes in range: -1 picks the last of the 16 presets, and 16
        // wraps to the first.
        int colour = PRESET_COLOURS[Math.floorMod(index, PRESET_COLOURS.length)];
        return new Nation(ownerName, ownerName, colour, Ideology.MONARCHY, makeDefaultFlag(colour));
    }

    // three horizontal bands: the colour, off-white, and a darker shade of the colour
    public static int[] makeDefaultFlag(int colour) {
        int[] flag = new int[FLAG_SIZE];
        int dark = shade(colour, 0.55f);
        for (int y = 0; y < FLAG_H; y++) {
            for (int x = 0; x < FLAG_W; x++) {
                int c;
                // With integer division the bands split at 20*3/10 = 6 and 20*2/3 = 13: rows 0-5
                // take the colour, 6-12 off-white, 13-19 the dark shade.
                if (y < FLAG_H * 3 / 10)
                    c = colour;
                else if (y < FLAG_H * 2 / 3)
                    c = 0xf5f5f5;
                else
                    c = dark;
                flag[y * FLAG_W + x] = c;
            }
        }
        return flag;
    }

    public static int shade(int colour, float mult) {
        // Each channel is scaled and truncated, capped at 255 for multipliers above 1: 0xc62828 at
        // 0.55 turns 198 into 108 and 40 into 22, giving 0x6c1616.
        int r = Math.min(255, (int) (((colour >> 16) & 0xff) * mult));
        int g = Math.min(255, (int) (((colour >> 8) & 0xff) * mult));
        int b = Math.min(255, (int) ((colour & 0xff) * mult));
        return (r << 16) | (g << 8) | b;
    }

    // always exactly FLAG_SIZE entries of 0xRRGGBB, whatever a save or packet hands us
    public static int[] sanitiseFlag(int[] flag) {
        // Missing or short input is padded with 0 (black) pixels, extra entries are dropped, and
        // each kept pixel loses its top 8 bits.
        int[] result = new int[FLAG_SIZE];
        if (flag != null)
            for (int i = 0; i < Math.min(flag.length, FLAG_SIZE); i++)
                result[i] = flag[i] & 0xffffff;
        return result;
    }

    public static String sanitiseName(String name) {
        // A null name becomes the empty string.
        if (name == null)
            return "";
        // Strips each § with the character after it, then control characters, then trims; cutting
        // to 32 chars and trimming again can leave fewer than 32.
        String cleaned = name.replaceAll("§.", "").replaceAll("[\\p{Cntrl}]", "").trim();
        if (cleaned.length() > MAX_NAME_LENGTH)
            cleaned = cleaned.substring(0, MAX_NAME_LENGTH).trim();
        return cleaned;
    }

    // deep copy; the flag array is copied too
    public Nation copy() {
        // The constructor sanitises the copied flag again, and the remaining fields are copied
        // after it.
        Nation n = new Nation(ownerName, name, colour, ideology, Arrays.copyOf(flag, flag.length));
        n.faction = faction;
        n.isBot = isBot;
        n.ideologyChangedTick = ideologyChangedTick;
        n.customised = customised;
        return n;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("owner", ownerName);
        tag.putString("name", name);
        tag.putInt("colour", colour);
        // Enums are saved by name, so reordering constants does not affect saves; load maps
        // unknown or missing names to a default.
        tag.putString("ideology", ideology.name());
        tag.putIntArray("flag", flag);
        tag.putString("faction", faction.name());
        tag.putBoolean("isBot", isBot);
        tag.putLong("ideologyChangedTick", ideologyChangedTick);
        tag.putBoolean("customised", customised);
        return tag;
    }

    public static Nation load(CompoundTag tag) {
        Ideology ideology;
        try {
            // A missing key reads as "", which valueOf rejects, so it falls back to MONARCHY.
            ideology = Ideology.valueOf(tag.getStringOr("ideology", ""));
        } catch (IllegalArgumentException e) {
            ideology = Ideology.MONARCHY;
        }
        Nation n = new Nation(tag.getStringOr("owner", ""), tag.getStringOr("name", ""),
                tag.getIntOr("colour", 0), ideology, tag.getIntArray("flag").orElse(new int[0]));
        try {
            n.faction = Faction.valueOf(tag.getStringOr("faction", ""));
        } catch (IllegalArgumentException e) {
            n.faction = Faction.NONE;
        }
        n.isBot = tag.getBooleanOr("isBot", false);
        // A missing tick loads as 0, not the constructor's negative default.
        n.ideologyChangedTick = tag.getLongOr("ideologyChangedTick", 0L);
        n.customised = tag.getBooleanOr("customised", false);
        return n;
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeUtf(ownerName);
        buf.writeUtf(name);
        buf.writeInt(colour);
        // writeEnum sends ordinals, so both ends need the same constant order for Ideology and
        // Faction.
        buf.writeEnum(ideology);
        buf.writeVarIntArray(flag);
        buf.writeEnum(faction);
        buf.writeBoolean(isBot);
        buf.writeLong(ideologyChangedTick);
        buf.writeBoolean(customised);
    }

    public static Nation read(FriendlyByteBuf buf) {
        String owner = buf.readUtf();
        String name = buf.readUtf();
        int colour = buf.readInt();
        Ideology ideology = buf.readEnum(Ideology.class);
        int[] flag = buf.readVarIntArray(FLAG_SIZE); // capped so a bad packet can't allocate a huge array
        // Packet data passes through the constructor too, so colour and flag are sanitised like
        // saved ones.
        Nation n = new Nation(owner, name, colour, ideology, flag);
        n.faction = buf.readEnum(Faction.class);
        n.isBot = buf.readBoolean();
        n.ideologyChangedTick = buf.readLong();
        n.customised = buf.readBoolean();
        return n;
    }
}
