// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.irisshaders.iris.api.v0;

public class IrisApi {
}
