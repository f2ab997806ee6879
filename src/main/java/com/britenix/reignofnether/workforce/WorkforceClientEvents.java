package com.britenix.reignofnether.workforce;

import com.britenix.reignofnether.forge.client.event.InputEvent;
import com.britenix.reignofnether.forge.eventbus.api.SubscribeEvent;
import com.britenix.reignofnether.guiscreen.TopdownGui;
import com.britenix.reignofnether.keybinds.Keybinding;

import net.minecraft.client.Minecraft;

/** The workforce key opens the panel (over the RTS view or no screen); the panel closes itself on the same key. */
public class WorkforceClientEvents {

    // J
    public static final Keybinding WORKFORCE_KEY = new Keybinding("workforce", 13);

    @SubscribeEvent
    public static void onKey(InputEvent.Key evt) {
        Minecraft mc = Minecraft.getInstance();
        // on the release, opened on the next tick: the panel closes on a release, so opened on the
        // press or at once, the same press's release would close it again
        if (evt.getAction() != 0 || evt.getKey() != WORKFORCE_KEY.key || mc.player == null)
            return;
        // Opens only with no screen or over the RTS view; any other open screen, such as chat,
        // blocks it.
        if (mc.gui.screen() == null || mc.gui.screen() instanceof TopdownGui)
            mc.tell(() -> mc.gui.setScreen(new WorkforceScreen()));
    }
}
