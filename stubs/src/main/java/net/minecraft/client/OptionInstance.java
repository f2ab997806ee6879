// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client;

/** One option value. */
public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) { this.value = value; }

    public T get() { return value; }
    /**
     * Minecraft validates the value and runs a change callback; this stub stores it unchecked.
     */
    public void set(T value) { this.value = value; }
}
