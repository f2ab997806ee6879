// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.state.properties.Property;

/** The properties a block's states carry. */
public final class StateDefinition {
    private final List<Property<?>> properties;

    private StateDefinition(List<Property<?>> properties) { this.properties = List.copyOf(properties); }

    public List<Property<?>> getProperties() { return properties; }

    public static final class Builder {
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder add(Property<?>... props) {
            // Skips duplicates silently; the real builder throws on a repeated name.
            for (Property<?> p : props) if (!properties.contains(p)) properties.add(p);
            return this;
        }
        public StateDefinition create() { return new StateDefinition(properties); }
    }
}
