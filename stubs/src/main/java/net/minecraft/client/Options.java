// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.client;

import java.util.List;

/** Client options and the vanilla key mappings (SDL scancodes). */
public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", 26, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", 4, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", 22, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", 7, "key.categories.movement");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 225, "key.categories.movement");
    public final KeyMapping keyDrop = new KeyMapping("key.drop", 20, "key.categories.inventory");
    public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", 9, "key.categories.inventory");
    /**
     * Holds only these seven mappings, while Minecraft lists every key mapping.
     */
    public final List<KeyMapping> keyMappings = new java.util.ArrayList<>(
            List.of(keyUp, keyLeft, keyDown, keyRight, keyShift, keyDrop, keySwapOffhand));

    private final OptionInstance<Boolean> bobView = new OptionInstance<>(true);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<Boolean> bobView() { return bobView; }
    public OptionInstance<Integer> guiScale() { return guiScale; }
    /**
     * Returns the option as it stands; Minecraft also caps it by the server's view distance.
     */
    public int getEffectiveRenderDistance() { return renderDistance.get(); }
    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType cameraType) { this.cameraType = cameraType; }
}
