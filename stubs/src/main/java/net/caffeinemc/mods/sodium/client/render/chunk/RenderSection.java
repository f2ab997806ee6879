// Stand-in for Sodium, not part of the mod: only what the mod calls.
package net.caffeinemc.mods.sodium.client.render.chunk;

import net.minecraft.core.SectionPos;

public class RenderSection {
    private final SectionPos position;
    private boolean built;

    public RenderSection(SectionPos position) {
        this.position = position;
    }

    public SectionPos getPosition() { return position; }

    public boolean isBuilt() { return built; }

    public void setBuilt(boolean built) { this.built = built; }
}
