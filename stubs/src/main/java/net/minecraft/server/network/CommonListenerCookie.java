// Stand-in for the host (Minecraft/Fabric), not part of the mod: only what the mod calls.
package net.minecraft.server.network;

import com.mojang.authlib.GameProfile;

/**
 * Only the profile; Minecraft's also carries latency and client information.
 */
public record CommonListenerCookie(GameProfile gameProfile) {
}
