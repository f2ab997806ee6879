package com.britenix.reignofnether.selftest;

import com.britenix.reignofnether.ReignOfNether;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Looks for a written book in the player's inventory, opens it and pages through it, taking a
 * screenshot of each page. Only active when the reignofnether.selftest property is "guide".
 */
public final class GuideSelfTest {
    private GuideSelfTest() {}

    /**
     * Read once when the class loads, so the property has to be set at launch; any value other
     * than "guide" leaves the tick handler unregistered.
     */
    private static final boolean ENABLED = "guide".equals(System.getProperty("reignofnether.selftest"));
    private static int ticks = 0;
    private static ItemStack book = ItemStack.EMPTY;

    public static void register() {
        if (ENABLED)
            ClientTickEvents.END_CLIENT_TICK.register(GuideSelfTest::tick);
    }

    private static void tick(Minecraft mc) {
        if (mc.player == null || mc.level == null)
            return;
        // Counts only ticks spent in a world, so the schedule below starts when the player and
        // level exist, not when the client starts.
        ticks++;

        // wait a few seconds in the world before looking for the book
        if (ticks == 80) {
            int books = 0;
            for (int i = 0; i < mc.player.getInventory().getContainerSize(); i++) {
                ItemStack s = mc.player.getInventory().getItem(i);
                if (s.is(Items.WRITTEN_BOOK) && s.has(DataComponents.WRITTEN_BOOK_CONTENT)) {
                    books++;
                    // With several books the last slot scanned wins, but the log still reports how
                    // many were found.
                    book = s;
                }
            }
            ReignOfNether.LOGGER.info("[selftest-guide] {} the book is in the inventory ({} of them), named '{}', {} pages",
                books > 0 ? "OK  " : "FAIL",
                books,
                book.isEmpty() ? "-" : book.getHoverName().getString(),
                book.isEmpty() ? 0 : book.get(DataComponents.WRITTEN_BOOK_CONTENT).pages().size());

            BookViewScreen.BookAccess access = book.isEmpty() ? null : BookViewScreen.BookAccess.fromItem(book);
            // No book found means nothing to page through, so the client stops at once after the
            // FAIL line.
            if (access == null) {
                mc.stop();
                return;
            }
            mc.gui.setScreen(new BookViewScreen(access));
        }
        // turn to the next page every 10 ticks and take a screenshot halfway in between
        if (ticks > 80 && ticks <= 140 && mc.gui.screen() instanceof BookViewScreen screen) {
            // Ticks 81 to 140 give six 10-tick slots: tick 81 shows page 0, tick 86 screenshots it
            // as guide-page-1, tick 91 shows page 1, and so on up to guide-page-6 at tick 136.
            int page = (ticks - 81) / 10;
            if ((ticks - 81) % 10 == 0)
                screen.setPage(page);
            else if ((ticks - 81) % 10 == 5)
                SelfTest.shotPublic(mc, "guide-page-" + (page + 1));
        }
        // Ten ticks after the last page slot the screen is closed and the client exits, whether or
        // not paging happened.
        if (ticks == 150) {
            mc.gui.setScreen(null);
            mc.stop();
        }
    }
}
