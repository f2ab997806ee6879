// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class BooleanProperty extends Property<Boolean> {
    private BooleanProperty(String name) { super(name, Boolean.class); }
    public static BooleanProperty create(String name) { return new BooleanProperty(name); }
    /**
     * The real order is true, false; reversed here.
     */
    @Override public List<Boolean> getPossibleValues() { return List.of(false, true); }
    @Override public String getName(Boolean value) { return value.toString(); }
}
