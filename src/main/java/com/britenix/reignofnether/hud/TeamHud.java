package com.britenix.reignofnether.hud;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.britenix.reignofnether.player.PlayerClientEvents;
import com.britenix.reignofnether.team.Team;
import com.britenix.reignofnether.team.TeamClientEvents;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.Identifier;

public class TeamHud {

    private static final int HEAD_SIZE = 16;
    private static final int HEAD_SPACING = 4;
    private static final int BACKGROUND_PADDING = 8;
    private static final int BACKGROUND_ALPHA = 0x80000000; // Semi-transparent black

    public static void render(GuiGraphicsExtractor guiGraphics) {
        Minecraft mc = Minecraft.getInstance();
        
        if (mc.player == null || mc.getWindow() == null) {
            return;
        }
        
        // Get local player name
        String playerName = mc.player.getName().getString();
        
        // Get player's team
        Team playerTeam = TeamClientEvents.getPlayerTeam(playerName);
        // A player with no team sees pending invites instead. With neither a team nor invites,
        // nothing is drawn.
        if (playerTeam == null) {
            // Check for pending invites
            Set<String> invites = TeamClientEvents.getPendingInvites();
            if (!invites.isEmpty()) {
                renderTeamInvites(guiGraphics, invites);
            }
            return;
        }
        
        renderTeamInfo(guiGraphics, playerTeam);
    }
    
    private static void renderTeamInfo(GuiGraphicsExtractor guiGraphics, Team team) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        
        // Calculate total width needed for the team info
        int totalWidth = calculateTeamWidth(team);
        // Integer division centers the block; an odd leftover pixel goes to the right side.
        int startX = (screenWidth - totalWidth) / 2;
        int startY = 10;
        
        // Draw background
        int bgHeight = HEAD_SIZE + BACKGROUND_PADDING + 12; // Extra space for team name
        guiGraphics.fill(startX - BACKGROUND_PADDING, startY - BACKGROUND_PADDING, 
                        startX + totalWidth + BACKGROUND_PADDING, startY + bgHeight, 
                        BACKGROUND_ALPHA);
        
        // Draw team name at the top
        String teamNameText = "§6" + team.getName(); // Gold color for team name
        int teamNameWidth = font.width(teamNameText);
        int nameX = startX + (totalWidth - teamNameWidth) / 2;
        guiGraphics.drawString(font, teamNameText, nameX, startY, 0xFFFFFFFF);
        
        // Draw player heads
        int headY = startY + 12;
        int currentX = startX;
        // Compute mouse in GUI coordinates
        int mouseGuiX = -1;
        int mouseGuiY = -1;
        try {
            Window win = mc.getWindow();
            // Converts raw window pixels to GUI-scaled coordinates by the ratio of scaled to raw
            // size; on a 1920-wide window scaled to 480, a cursor at 960 maps to 240. If this
            // throws, both stay -1 and no head counts as hovered.
            mouseGuiX = (int)Math.floor(mc.mouseHandler.xpos() * win.getGuiScaledWidth() / win.getWidth());
            mouseGuiY = (int)Math.floor(mc.mouseHandler.ypos() * win.getGuiScaledHeight() / win.getHeight());
        } catch (Throwable ignored) {}
        String hoveredPlayer = null;
        // Heads sit left-aligned from startX, one every HEAD_SIZE + HEAD_SPACING = 20 pixels, so
        // the slots match the width from calculateTeamWidth only when heads are the wider part. If
        // several heads match the cursor, the last one wins.
        for (String member : team.getMembers()) {
            renderPlayerHead(guiGraphics, member, currentX, headY, team.getLeader().equals(member));
            // Check hover
            if (mouseGuiX >= currentX && mouseGuiX <= currentX + HEAD_SIZE &&
                mouseGuiY >= headY && mouseGuiY <= headY + HEAD_SIZE) {
                hoveredPlayer = member;
            }
            currentX += HEAD_SIZE + HEAD_SPACING;
        }
        if (hoveredPlayer != null) {
            // Render a tooltip box with the player's name near the mouse
            drawTooltip(guiGraphics, hoveredPlayer, mouseGuiX, mouseGuiY);
        }
    }
    
    private static int calculateTeamWidth(Team team) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        
        // Width based on team name
        String teamNameText = "§6" + team.getName();
        int teamNameWidth = font.width(teamNameText);
        
        // Width based on player heads
        int headsWidth = team.getSize() * HEAD_SIZE + (team.getSize() - 1) * HEAD_SPACING;
        
        // The wider of the name and the head row sets the box, so neither overflows the
        // background.
        return Math.max(teamNameWidth, headsWidth);
    }
    
    private static void renderPlayerHead(GuiGraphicsExtractor guiGraphics, String playerName, int x, int y, boolean isLeader) {
        Minecraft mc = Minecraft.getInstance();
        
        // Get player's head texture
        Identifier headTexture = getPlayerSkinTexture(playerName);
        
        // Check if player is defeated
        boolean isDefeated = TeamClientEvents.isPlayerDefeatedOrLeft(playerName);
        
        // A player who is present in the level again, and still in the match, counts as online
        if (isDefeated) {
            if (mc.level != null) {
                for (AbstractClientPlayer p : mc.level.players()) {
                    if (p.getName().getString().equals(playerName) && PlayerClientEvents.rtsPlayerNames.contains(playerName)) {
                        // Player came back online
                        TeamClientEvents.markPlayerOnline(playerName);
                        isDefeated = false;
                        break;
                    }
                }
            }
        }
        
        // Draw head background (leader has gold background)
        int bgColor = isLeader ? 0x90FFD700 : 0x90000000; // Gold for leader, black for others
        guiGraphics.fill(x - 1, y - 1, x + HEAD_SIZE + 1, y + HEAD_SIZE + 1, bgColor);
        
        // Draw player head
        if (headTexture != null) {
            // Shader, texture and tint must all be set before the blit, because the textured draw
            // uses the current RenderSystem state.
            RenderSystem.setShader(GameRenderer::getPositionTexShader);
            RenderSystem.setShaderTexture(0, headTexture);
            
            // Apply red tint if defeated
            if (isDefeated) {
                RenderSystem.setShaderColor(1.0F, 0.3F, 0.3F, 1.0F); // Red tint
            } else {
                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F); // Normal color
            }
            
            // Draw the head part (front face of the skin)
            // Skin texture is 64x64, head is at (8,8) to (16,16) in the texture for the front face
            guiGraphics.blit(headTexture, x, y, HEAD_SIZE, HEAD_SIZE, 8.0F, 8.0F, 8, 8, 64, 64);
            
            // The shader color is global render state, so it is reset after the blit. Otherwise
            // the red tint would spread to later GUI draws.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F); // Reset color
        } else {
            // Fallback: draw a simple colored square if texture fails
            int color = isDefeated ? 0xFF800000 : 0xFF808080;
            guiGraphics.fill(x, y, x + HEAD_SIZE, y + HEAD_SIZE, color);
        }
        
        // Draw defeated indicator (X over the head)
        if (isDefeated) {
            Font font = mc.font;
            // Draw a red X
            String crossText = "§c✗";
            guiGraphics.drawString(font, crossText, x + 2, y - 1, 0xFFFFFFFF);
        }
        
        // Draw leader star
        if (isLeader) {
            Font font = mc.font;
            String starText = "§e★";
            guiGraphics.drawString(font, starText, x + HEAD_SIZE - 6, y - 1, 0xFFFFFFFF);
        }
    }
    
    private static Identifier getPlayerSkinTexture(String playerName) {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.getSkinManager() == null) return null;
            // Name-based UUID for the profile
            GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(playerName.getBytes()), playerName);
            // Prefer the real profile (with texture properties) of a player present in the level
            if (mc.level != null) {
                for (AbstractClientPlayer p : mc.level.players()) {
                    if (p.getName().getString().equals(playerName)) {
                        profile = p.getGameProfile();
                        break;
                    }
                }
            }
            // Fetch the skin texture locations if available
            Map<MinecraftProfileTexture.Type, MinecraftProfileTexture> map = mc.getSkinManager().getInsecureSkinInformation(profile);
            // Skin data comes from the profile lookup; if no SKIN entry is available yet, the
            // default skin for the id is used.
            if (map.containsKey(MinecraftProfileTexture.Type.SKIN)) {
                return mc.getSkinManager().registerTexture(map.get(MinecraftProfileTexture.Type.SKIN), MinecraftProfileTexture.Type.SKIN);
            }
            // Fallback to default skin if no custom skin is found
            return DefaultPlayerSkin.getDefaultSkin(profile.getId());
        } catch (Exception e) {
            // Fallback: return a default player skin location
            return Identifier.fromNamespaceAndPath("minecraft", "textures/entity/steve.png");
        }
    }
    
    private static void drawTooltip(GuiGraphicsExtractor guiGraphics, String text, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        int padding = 4;
        int textWidth = font.width(text);
        int textHeight = 10;
        int boxWidth = textWidth + padding * 2;
        int boxHeight = textHeight + padding * 2;
        // The tooltip is offset 8 pixels down and right of the cursor and is not clamped to the
        // screen edges.
        int x = mouseX + 8;
        int y = mouseY + 8;
        // Semi-transparent dark background
        int bg = 0xC0000000; // ARGB
        guiGraphics.fill(x, y, x + boxWidth, y + boxHeight, bg);
        // White text
        guiGraphics.drawString(font, text, x + padding, y + padding, 0xFFFFFFFF);
    }
    
    private static void renderTeamInvites(GuiGraphicsExtractor guiGraphics, Set<String> invites) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        String inviteText = "§aTeam Invites:";
        int startX = (screenWidth - font.width(inviteText)) / 2;
        int startY = 10;
        
        // Draw background
        int bgHeight = 12 + BACKGROUND_PADDING;
        guiGraphics.fill(startX - BACKGROUND_PADDING, startY - BACKGROUND_PADDING, 
                        startX + font.width(inviteText) + BACKGROUND_PADDING, startY + bgHeight, 
                        BACKGROUND_ALPHA);
        
        // Draw invite text
        guiGraphics.drawString(font, inviteText, startX, startY, 0xFFFFFFFF);
        
        // Draw each invite
        int currentY = startY + 12;
        for (String teamName : invites) {
            String inviteInfo = "§6" + teamName;
            // Each invite line is centered by its own width, independently of the header.
            int inviteX = (screenWidth - font.width(inviteInfo)) / 2;
            guiGraphics.drawString(font, inviteInfo, inviteX, currentY, 0xFFFFFFFF);
            currentY += 10;
        }
    }
}
