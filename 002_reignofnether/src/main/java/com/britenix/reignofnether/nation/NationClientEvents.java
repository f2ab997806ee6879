package com.britenix.reignofnether.nation;

import com.britenix.reignofnether.forge.client.event.ClientPlayerNetworkEvent;
import com.britenix.reignofnether.forge.event.TickEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.hud.HudClientEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.sounds.SoundEvents;

// client-side hooks of nations and diplomacy: the local countdowns, logout and the war alert
public class NationClientEvents {

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent evt) {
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
        if (mc.player != null)
            mc.player.playSound(SoundEvents.RAID_HORN.value(), 0.6f, 1.0f);
    }
}
