// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.Set;

/** Block tags of the stand-in, derived from the block's name (paths as in BlockTags). */
final class BlockTagsByName {
    private BlockTagsByName() {}

    /**
     * Tags are worked out from the name, hardness and collision, unlike Minecraft, which reads
     * block tags from data pack files; so soul_sand gets sand here, which Minecraft's sand tag
     * does not list.
     */
    static Set<String> of(String n, Block b) {
        Set<String> t = new HashSet<>();
        boolean log = n.endsWith("_log") || n.endsWith("_wood") || n.endsWith("_stem") || n.endsWith("_hyphae");
        if (log) { t.add("logs"); if (!n.contains("crimson") && !n.contains("warped")) t.add("logs_that_burn"); }
        if (n.endsWith("_leaves")) { t.add("leaves"); t.add("mineable/hoe"); }
        if (n.endsWith("_planks")) t.add("planks");
        if (n.endsWith("_fence")) t.add(n.contains("nether_brick") ? "fences" : "wooden_fences");
        if (n.endsWith("_fence_gate")) t.add("fence_gates");
        if (n.endsWith("_door")) t.add("doors");
        if (n.endsWith("_trapdoor")) t.add("trapdoors");
        if (n.contains("fire")) t.add("fire");
        if (n.endsWith("_ore")) t.add(n.replace("deepslate_", "").replace("nether_", "").replace("_ore", "") + "_ores");
        if (n.equals("dirt") || n.equals("grass_block") || n.equals("coarse_dirt") || n.equals("podzol") || n.equals("farmland") || n.equals("mud"))
            t.add("dirt");
        if (n.contains("sand") && !n.contains("stone")) t.add("sand");
        if (n.equals("snow") || n.equals("snow_block")) t.add("snow");
        if (n.equals("ice") || n.endsWith("_ice")) t.add("ice");
        if (n.equals("nether_wart") || n.equals("wheat") || n.equals("carrots") || n.equals("potatoes") || n.equals("beetroots")) t.add("crops");
        boolean wooden = log || n.endsWith("_planks") || n.contains("fence") || n.endsWith("_door") && !n.startsWith("iron")
                || n.endsWith("_trapdoor") && !n.startsWith("iron") || n.equals("ladder") || n.contains("chest") || n.contains("crafting_table");
        boolean shovel = t.contains("dirt") || t.contains("sand") || t.contains("snow") || n.equals("gravel") || n.equals("clay") || n.startsWith("soul_");
        if (wooden) t.add("mineable/axe");
        else if (shovel) t.add("mineable/shovel");
        else if (!t.contains("leaves") && b.properties().destroyTime >= 0.8f && b.properties().hasCollision) t.add("mineable/pickaxe");
        return t;
    }
}
