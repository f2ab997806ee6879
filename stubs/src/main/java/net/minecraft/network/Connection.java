// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.network;

/** The in-process connection of a player: counts the packets handed through it. */
public class Connection {
    private int sent, received;

    public void countSent() { sent++; }
    public void countReceived() { received++; }
    public int getSentPackets() { return sent; }
    public int getReceivedPackets() { return received; }
    /**
     * Returns the raw count here; Minecraft returns a smoothed average.
     */
    public float getAverageReceivedPackets() { return received; }
    public float getAverageSentPackets() { return sent; }
    public boolean isConnected() { return true; }
    public boolean isMemoryConnection() { return true; }
}
