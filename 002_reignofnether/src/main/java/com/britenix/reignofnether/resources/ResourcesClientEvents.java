package com.britenix.reignofnether.resources;

import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/** Client side: the stocks synced from the server, and the "+N" texts shown where resources were gathered. */
public class ResourcesClientEvents {

    private static final List<Resources> resourcesList = new ArrayList<>();

    public static final int FLOATING_TEXT_TICKS = 60;

    /** A "+N" text rising from a position; the HUD draws these until their ticks run out. */
    public static class FloatingText {
        public final String text;
        public final BlockPos pos;
        public final int colour;
        public int ticksLeft = FLOATING_TEXT_TICKS;

        FloatingText(String text, BlockPos pos, int colour) {
            this.text = text;
            this.pos = pos;
            this.colour = colour;
        }
    }

    private static final List<FloatingText> floatingTexts = new ArrayList<>();

    public static @Nullable Resources getResources(String playerName) {
        for (Resources r : resourcesList)
            if (r.ownerName.equals(playerName))
                return r;
        return null;
    }

    public static @Nullable Resources getOwnResources() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? null : getResources(mc.player.getName().getString());
    }

    public static List<FloatingText> getFloatingTexts() {
        return floatingTexts;
    }

    /** One text per resource gained (or lost), stacked upwards from pos. */
    public static void addFloatingTextsFromResources(Resources res, BlockPos pos) {
        int[] amounts = { res.food, res.wood, res.ore };
        // glyphs of the resource_icons font, and the colour of each resource
        String[] icons = { "\uE000", "\uE001", "\uE002" };
        int[] colours = { 0xFFFF55, 0xAA7733, 0xAAAAAA };
        int shown = 0;
        for (int i = 0; i < 3; i++) {
            if (amounts[i] == 0)
                continue;
            String sign = amounts[i] > 0 ? "+" : "";
            floatingTexts.add(new FloatingText(sign + amounts[i] + " " + icons[i], pos.above(shown), colours[i]));
            shown++;
        }
    }

    static void syncResources(Resources res) {
        Resources own = getResources(res.ownerName);
        if (own == null)
            resourcesList.add(res);
        else {
            own.food = res.food;
            own.wood = res.wood;
            own.ore = res.ore;
        }
    }

    static void removeResources(String ownerName) {
        resourcesList.removeIf(r -> r.ownerName.equals(ownerName));
    }

    static void clear() {
        resourcesList.clear();
        floatingTexts.clear();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent evt) {
        if (evt.phase == TickEvent.Phase.END)
            floatingTexts.removeIf(t -> --t.ticksLeft <= 0);
    }
}
