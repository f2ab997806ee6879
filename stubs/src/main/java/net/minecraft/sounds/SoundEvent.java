// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.sounds;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/** A named sound; nothing is played here. It is its own holder, so SoundEvents.X.value() works. */
public final class SoundEvent implements Holder<SoundEvent> {
    private final Identifier location;
    private final Optional<Float> fixedRange;

    public SoundEvent(Identifier location, Optional<Float> fixedRange) { this.location = location; this.fixedRange = fixedRange; }

    public static SoundEvent createVariableRangeEvent(Identifier id) { return new SoundEvent(id, Optional.empty()); }
    public static SoundEvent createFixedRangeEvent(Identifier id, float range) { return new SoundEvent(id, Optional.of(range)); }

    public Identifier location() { return location; }
    public Optional<Float> fixedRange() { return fixedRange; }
    public float getRange(float volume) { return fixedRange.orElse(volume > 1f ? 16f * volume : 16f); }
    @Override public SoundEvent value() { return this; }
    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
