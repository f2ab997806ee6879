package com.britenix.reignofnether.nation;

import com.britenix.reignofnether.forge.client.event.ClientPlayerNetworkEvent;
import com.britenix.reignofnether.forge.client.event.InputEvent;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.guiscreen.TopdownGui;
import com.britenix.reignofnether.hud.HudClientEvents;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.nation.gui.NationScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.sounds.SoundEvents;

// client-side hooks of nations and diplomacy: the nation window's key, the local countdowns, logout and the war alert
public class NationClientEvents {

    // F6: opens the nation window, which closes itself on the same key
    public static final Keybinding NATION_KEY = new Keybinding("nation", 63);

    @SubscribeEvent
    public static void onKey(InputEvent.Key evt) {
        Minecraft mc = Minecraft.getInstance();
        // Action 1 is a press, so key repeats and releases are ignored. Without a player there is
        // no world to open the window over.
        if (evt.getAction() != 1 || evt.getKey() != NATION_KEY.key || mc.player == null)
            return;
        // opened on the next tick: opened now, the window would get this same press and close on it
        if (mc.gui.screen() == null || mc.gui.screen() instanceof TopdownGui)
            mc.tell(() -> mc.gui.setScreen(new NationScreen()));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent evt) {
        // The tick event fires in both phases, and only END advances the local countdowns, so they
        // move once per tick.
        if (evt.phase == TickEvent.Phase.END)
            NationClient.tick();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut evt) {
        NationClient.onLogout();
    }

    // the local player's nation has just entered a war with another
    public static void onWarDeclared(String otherNation) {
        HudClientEvents.showTemporaryMessage(
                I18n.get("diplomacy.reignofnether.war_hud", NationClient.getDisplayName(otherNation)));
        Minecraft mc = Minecraft.getInstance();
        // The HUD message is shown even without a player; only the horn needs one.
        if (mc.player != null)
            mc.player.playSound(SoundEvents.RAID_HORN.value(), 0.6f, 1.0f);
    }
}
