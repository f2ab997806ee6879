// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
    public CharacterEvent(char c) { this(c, 0); }

    public String codepointAsString() { return Character.toString(codepoint); }
}
