// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.network.chat.Component;

/**
 * Plain title and pages here; Minecraft wraps them as filterable text.
 */
public record WrittenBookContent(String title, String author, int generation, List<Component> pages, boolean resolved) {
}
