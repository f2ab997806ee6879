// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.resources;

/** The older name of Identifier, still named by a few files. */
public class ResourceLocation extends Identifier {
    public ResourceLocation(String namespace, String path) { super(namespace, path); }
    public ResourceLocation(String s) { this(parse(s).getNamespace(), parse(s).getPath()); }
}
