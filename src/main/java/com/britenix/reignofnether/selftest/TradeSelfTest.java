package com.britenix.reignofnether.selftest;

import com.britenix.reignofnether.ReignOfNether;
import com.britenix.reignofnether.nation.Nation;
import com.britenix.reignofnether.nation.NationClient;
import com.britenix.reignofnether.nation.NationServerEvents;
import com.britenix.reignofnether.nation.gui.NationScreen;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientEvents;

import java.util.Arrays;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.server.IntegratedServer;

/**
 * Checks the trade tab of the nation screen with real clicks, typed text and the
 * mouse wheel, then sends an offer with a key press and checks that it went.
 *
 * Start: -Dreignofnether.selftest=trade
 */
public final class TradeSelfTest {

    /**
     * The test is active only when the system property is exactly "trade".
     */
    private static final boolean ENABLED = "trade".equals(System.getProperty("reignofnether.selftest"));
    private static final String NEIGHBOUR = "Sosed";

    private static int ticks = 0;
    private static int fails = 0;
    /**
     * Read and written only on the client tick thread.
     */
    private static boolean done = false;

    private TradeSelfTest() {}

    public static void register() {
        if (!ENABLED) return;
        ClientTickEvents.END_CLIENT_TICK.register(TradeSelfTest::tick);
    }

    private static void log(String s, Object... args) {
        ReignOfNether.LOGGER.info("[selftest-trade] " + s, args);
    }

    private static void check(String what, boolean ok, Object got) {
        if (!ok) fails++;
        log("{} {} (got {})", ok ? "OK  " : "FAIL", what, got);
    }

    /** A click: press and release at the same place. */
    private static void click(NationScreen s, double x, double y) {
        MouseButtonEvent e = new MouseButtonEvent(x, y, new MouseButtonInfo(1, 0));
        // The same event is used for press and release, so the click stays at a single point.
        s.mouseClicked(e, false);
        s.mouseReleased(e);
    }

    private static void type(NationScreen s, String text) {
        for (char c : text.toCharArray()) s.charTyped(new CharacterEvent(c));
    }

    private static String v(NationScreen s, boolean give, int i) {
        return s.tradeBox(give, i).getValue();
    }

    private static void tick(Minecraft mc) {
        if (done || mc.player == null || mc.level == null) return;
        ticks++;
        try {
            // Each case is a client tick number. The gaps give the server and the screen time to
            // react between steps.
            switch (ticks) {
                case 100 -> {
                    // add a neighbour nation on the server to trade with
                    IntegratedServer server = mc.getSingleplayerServer();
                    if (server == null || NationClient.getOwnNation() == null) {
                        log("FAIL no single player world with the player's nation");
                        finish(mc);
                        return;
                    }
                    // Nation state lives on the integrated server, so the neighbour is created on
                    // the server thread, not the client thread.
                    server.execute(() -> {
                        Nation n = Nation.createDefault(NEIGHBOUR, 3);
                        n.name = "Соседи";
                        NationServerEvents.addForTest(n);
                    });
                }
                case 140 -> NationScreen.openTradeWith(NEIGHBOUR);
                case 160 -> steps(mc);
                case 170 -> SelfTest.shotPublic(mc, "trade-1-filled");
                // The 999999 was kept in place only for the screenshot at 170. Left in the field,
                // it would ask for more than the player has.
                case 172 -> {
                    // empty the third 'give' field again so that the offer can go
                    if (mc.gui.screen() instanceof NationScreen s) s.tradeBox(true, 2).setValue("");
                }
                case 175 -> {
                    // Enter in a field must do what the button does — send the offer
                    if (mc.gui.screen() instanceof NationScreen s) {
                        // The click puts the cursor in a field first, so the key press below goes
                        // to a field and not to the screen.
                        int[] r = s.fieldRect(s.tradeBox(true, 0));
                        click(s, r[0] + 8, r[1] + 9);
                        s.keyPressed(new KeyEvent(40, 0, 0));
                    }
                }
                // 25 ticks after the key press, so the offer has time to reach the server and come
                // back.
                case 200 -> {
                    if (mc.gui.screen() instanceof NationScreen s) {
                        // a sent offer empties the fields and shows a status
                        check("Enter sent the offer (fields emptied)",
                                v(s, true, 0).isEmpty() && v(s, false, 1).isEmpty(),
                                v(s, true, 0) + "/" + v(s, false, 1));
                        check("Enter: the window says it went", !s.status().isEmpty(), s.status());
                        check("Enter: it's there among the offers",
                                NationClient.getOutgoingProposals().stream().anyMatch(p -> p.to.equals(NEIGHBOUR)),
                                NationClient.getOutgoingProposals().size());
                        SelfTest.shotPublic(mc, "trade-2-sent");
                    }
                }
                case 220 -> finish(mc);
                default -> {}
            }
        } catch (Throwable t) {
            ReignOfNether.LOGGER.error("[selftest-trade] exception", t);
            fails++;
            finish(mc);
        }
    }

    private static void steps(Minecraft mc) {
        if (!(mc.gui.screen() instanceof NationScreen s)) {
            log("FAIL the trade window didn't open ({})", mc.gui.screen());
            fails++;
            return;
        }
        // tradeBox(true, i) is the i-th 'give' field and tradeBox(false, i) the i-th 'ask' field.
        EditBox giveFood = s.tradeBox(true, 0), giveWood = s.tradeBox(true, 1);
        EditBox askWood = s.tradeBox(false, 1), askOre = s.tradeBox(false, 2);
        EditBox askCoins = s.tradeBox(false, 3);
        int[] rGiveFood = s.fieldRect(giveFood), rAskWood = s.fieldRect(askWood);
        int[] rAskOre = s.fieldRect(askOre), rAskCoins = s.fieldRect(askCoins);
        int[] rGiveWood = s.fieldRect(giveWood);
        // Only these two rectangles are checked. The other steps rely on the same layout having
        // drawn their fields too.
        if (rGiveFood == null || rAskWood == null) {
            log("FAIL the fields weren't drawn (is the trade tab showing the neighbour?)");
            fails++;
            return;
        }
        log("give food field {}, ask wood field {}", Arrays.toString(rGiveFood), Arrays.toString(rAskWood));

        // a click near the top edge of 'ask wood'
        click(s, rAskWood[0] + 2, rAskWood[1] + 1);
        type(s, "250");
        // The 'give food' field must still be empty, showing the typed text went only to the
        // clicked field.
        check("top edge of 'ask wood' clicked, 250 typed",
                "250".equals(askWood.getValue()) && giveFood.getValue().isEmpty(),
                askWood.getValue() + " / give food '" + giveFood.getValue() + "'");

        // a click near the bottom edge of 'give food'
        click(s, rGiveFood[0] + rGiveFood[2] / 2, rGiveFood[1] + rGiveFood[3] - 2);
        type(s, "100");
        check("bottom edge of 'give food' clicked, 100 typed",
                "100".equals(giveFood.getValue()) && "250".equals(askWood.getValue()),
                giveFood.getValue() + " / ask wood " + askWood.getValue());

        // a click near the left edge of 'ask ore': the old field loses the cursor
        click(s, rAskOre[0] + 1, rAskOre[1] + rAskOre[3] / 2);
        type(s, "5");
        check("left edge of 'ask ore' clicked, 5 typed",
                "5".equals(askOre.getValue()) && "100".equals(giveFood.getValue()),
                askOre.getValue() + " / give food " + giveFood.getValue());

        // a click above the fields: changes nothing
        click(s, rAskWood[0] + rAskWood[2] / 2, rAskWood[1] - 30);
        type(s, "9");
        check("click on nothing, 9 typed: no field changed",
                "5".equals(askOre.getValue()) && "100".equals(giveFood.getValue())
                        && "250".equals(askWood.getValue()),
                askOre.getValue() + "/" + giveFood.getValue() + "/" + askWood.getValue());

        // a filled field clicked again: the typed text replaces its value
        click(s, rGiveFood[0] + 8, rGiveFood[1] + 4);
        type(s, "70");
        check("'give food' clicked again, 70 typed: replaces the 100",
                "70".equals(giveFood.getValue()), giveFood.getValue());

        // each step of the wheel changes the field by 10
        s.mouseScrolled(rAskCoins[0] + 10, rAskCoins[1] + 9, 0, 1);
        s.mouseScrolled(rAskCoins[0] + 10, rAskCoins[1] + 9, 0, 1);
        s.mouseScrolled(rAskCoins[0] + 10, rAskCoins[1] + 9, 0, -1);
        check("wheel over 'ask coins': +10 +10 -10", "10".equals(askCoins.getValue()), askCoins.getValue());

        // 'all' at the right of 'give wood' fills in the wood the player has; with none the field stays empty
        Resources res = ResourcesClientEvents.getOwnResources();
        click(s, rGiveWood[0] + rGiveWood[2] - 15, rGiveWood[1] + 8);
        // -1 when resources are unknown, which can never match the field, so that case counts as a
        // fail.
        int wood = res == null ? -1 : res.wood;
        // With no wood, an empty field is accepted as well as "0".
        check("'all' in 'give wood' = the wood there is (" + wood + ")",
                String.valueOf(wood).equals(giveWood.getValue()) || (wood == 0 && giveWood.getValue().isEmpty()),
                giveWood.getValue());

        // empty 'give wood' again
        giveWood.setValue("");

        // more than the player has, for the screenshot
        s.tradeBox(true, 2).setValue("999999");
    }

    private static void finish(Minecraft mc) {
        // Set first, so a later tick or a second finish call returns early.
        done = true;
        var server = mc.getSingleplayerServer();
        // Removing the neighbour nation on the server leaves the world as it was before the test.
        if (server != null) server.execute(() -> NationServerEvents.onPlayerDefeated(NEIGHBOUR));
        log("SUMMARY {}", fails == 0 ? "PASS" : "FAIL (" + fails + ")");
        // The game quits unless the quit property is exactly "false", which leaves it open for a
        // look.
        if (!"false".equals(System.getProperty("reignofnether.selftest.quit"))) {
            mc.execute(() -> {
                // The screen is closed before stopping, on the client thread via mc.execute.
                mc.gui.setScreen(null);
                mc.stop();
            });
        }
    }
}
