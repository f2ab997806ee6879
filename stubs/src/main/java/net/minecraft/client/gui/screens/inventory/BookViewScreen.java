// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Shows a book one page at a time. */
public class BookViewScreen extends Screen {
    private final BookAccess book;
    private int page;

    public BookViewScreen(BookAccess book) {
        super(Component.translatable("book.view.title"));
        this.book = book;
    }

    /** Turns to a page; returns false when there is no such page. */
    public boolean setPage(int page) {
        // Out-of-range pages are refused here, but the game clamps them into range.
        if (page < 0 || page >= book.getPageCount()) return false;
        this.page = page;
        return true;
    }

    public int getPage() { return page; }

    public record BookAccess(List<?> pages) {
        public int getPageCount() { return pages.size(); }

        /** The pages of a written book, or null for any other item. */
        public static BookAccess fromItem(ItemStack stack) {
            var content = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
            return content == null ? null : new BookAccess(content.pages());
        }
    }
}
