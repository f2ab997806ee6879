// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client;

/** A named key (SDL scancode) that is held down and counts presses until they are consumed. */
public class KeyMapping {
    private final String name;
    private final int defaultKey;
    private final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int defaultKey, String category) {
        this.name = name;
        this.defaultKey = defaultKey;
        this.category = category;
    }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public int getDefaultKey() { return defaultKey; }
    public boolean isDown() { return down; }

    public void setDown(boolean down) {
        // Counts a press; Minecraft's setDown only sets the flag.
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
