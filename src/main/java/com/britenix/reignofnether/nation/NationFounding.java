package com.britenix.reignofnether.nation;

import com.britenix.reignofnether.nation.gui.NationFoundingScreen;
import com.britenix.reignofnether.tutorial.TutorialClientEvents;
import com.britenix.reignofnether.util.Faction;

import java.util.Arrays;

import net.minecraft.client.Minecraft;

/**
 * Holds the founding choices (name / colour / ideology / flag) made on
 * {@link NationFoundingScreen} until the server syncs the player's own nation.
 */
public class NationFounding {

    /**
     * Only pendingName decides whether founding choices are pending. Null means none are.
     */
    private static String pendingName = null;
    private static int pendingColour = 0;
    private static Ideology pendingIdeology = Ideology.MONARCHY;
    private static int[] pendingFlag = null;

    public static boolean hasPending() {
        return pendingName != null;
    }

    public static void setPending(String name, int colour, Ideology ideology, int[] flag) {
        pendingName = name;
        pendingColour = colour;
        pendingIdeology = ideology;
        // Copied so that later changes to the caller's array don't alter what is sent. flag must
        // not be null.
        pendingFlag = Arrays.copyOf(flag, flag.length);
    }

    /** Forgets the pending founding data. */
    public static void clear() {
        // Colour and ideology keep their old values. They are harmless because hasPending() looks
        // only at the name.
        pendingName = null;
        pendingFlag = null;
    }

    /**
     * Opens the founding screen before {@code startAction}, unless the tutorial
     * is on, the player's nation is already customised, or choices are pending;
     * in those cases {@code startAction} runs straight away.
     */
    public static void requireFoundingThen(Faction faction, Runnable startAction) {
        var own = NationClient.getOwnNation();
        boolean alreadyFounded = own != null && own.customised;
        // Pending choices mean the screen was already completed, so it isn't shown again.
        if (TutorialClientEvents.isEnabled() || alreadyFounded || hasPending())
            startAction.run();
        else
            Minecraft.getInstance().gui.setScreen(new NationFoundingScreen(faction, startAction));
    }

    /**
     * Called when the player's own nation is synced; if it isn't customised yet,
     * sends the pending founding choices to the server and forgets them.
     */
    public static void onOwnNationSynced(Nation nation) {
        // If the nation is already customised, the pending choices are neither sent nor cleared.
        if (hasPending() && !nation.customised) {
            NationServerboundPacket.updateNation(pendingName, pendingColour, pendingIdeology, pendingFlag);
            clear();
        }
    }
}
