// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.renderer.rendertype;

import java.util.Optional;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

/** A named way of drawing, with the texture it binds (if any). Nothing is drawn. */
public final class RenderType {
    private final String name;
    private final @Nullable Identifier texture;
    private final boolean translucent;

    public RenderType(String name, @Nullable Identifier texture, boolean translucent) {
        this.name = name;
        this.texture = texture;
        this.translucent = translucent;
    }

    public String name() { return name; }

    public Optional<Identifier> texture() { return Optional.ofNullable(texture); }

    public boolean isTranslucent() { return translucent; }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType other && name.equals(other.name)
                && java.util.Objects.equals(texture, other.texture);
    }

    @Override
    public int hashCode() { return name.hashCode() * 31 + java.util.Objects.hashCode(texture); }

    @Override
    public String toString() { return name + (texture == null ? "" : "[" + texture + "]"); }
}
