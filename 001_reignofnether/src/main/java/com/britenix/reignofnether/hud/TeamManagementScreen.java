package com.britenix.reignofnether.hud;

import com.mojang.blaze3d.systems.RenderSystem;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientEvents;
import com.britenix.reignofnether.team.Team;
import com.britenix.reignofnether.team.TeamClientEvents;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Fixed-size panel centred on the screen; every widget and hit test is positioned from
 * guiLeft/guiTop, which are recomputed from the screen size wherever they are needed.
 */
public class TeamManagementScreen extends Screen {
    
    private static final ResourceLocation BACKGROUND_TEXTURE = new ResourceLocation("minecraft", "textures/gui/options_background.png");
    
    /**
     * 320x240 panel: with a 1920x1080 scaled size of 480x270, guiLeft = 240-160 = 80 and guiTop =
     * 135-120 = 15.
     */
    private static final int BACKGROUND_WIDTH = 320;
    private static final int BACKGROUND_HEIGHT = 240;
    private static final int BUTTON_WIDTH = 140;
    private static final int BUTTON_HEIGHT = 20;
    private static final int PADDING = 10;
    
    private Button createTeamButton;
    private Button leaveTeamButton;
    private Button invitePlayerButton;
    private Button donateSuppliesButton;
    private Button viewMembersButton;
    private Button closeButton;
    
    private EditBox teamNameInput;
    private EditBox invitePlayerInput;
    
    /**
     * Null means the local player is in no team; most buttons and the invite header colour key off
     * this.
     */
    private Team currentTeam;
    private List<String> teamMembers = new ArrayList<>();
    private List<String> pendingInvites = new ArrayList<>();
    
    private boolean showCreateTeam = false;
    private boolean showInvitePlayer = false;
    private boolean showMembers = false;
    /**
     * Name picked by clicking the invite list; the invite button stays inactive while this is
     * null.
     */
    private String selectedPlayerForInvite = null;
    /**
     * Index of the first member row shown; the row loop and the click handler must use the same
     * offset so a click selects the row drawn there.
     */
    private int membersScroll = 0;
    private String selectedMemberForDetails = null;
    
    public TeamManagementScreen() {
        super(Component.m_237115_("gui.reignofnether.team_management"));
    }
    
    @Override
    protected void m_7856_() {
        // Team data is read before any widget is built, because updateButtons at the end decides
        // the active states from currentTeam.
        super.m_7856_();
        
        // Get current team data
        updateTeamData();
        
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        int guiLeft = centerX - BACKGROUND_WIDTH / 2;
        int guiTop = centerY - BACKGROUND_HEIGHT / 2;
        
        // Create team button
        createTeamButton = Button.m_253074_(Component.m_237115_("gui.reignofnether.create_team"), (button) -> {
            // The three panels are mutually exclusive: opening one clears the other two flags
            // before updateButtons relabels and refocuses.
            showCreateTeam = !showCreateTeam;
            showInvitePlayer = false;
            showMembers = false;
            updateButtons();
        }).m_252987_(guiLeft + PADDING, guiTop + 40, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_();
        
        // Leave team button
        leaveTeamButton = Button.m_253074_(Component.m_237115_("gui.reignofnether.leave_team"), (button) -> {
            if (currentTeam != null) {
                // Leaving goes through a chat command; the refresh right after only sees the
                // change if the client team state was already updated.
                Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("team leave");
                // Refresh team data
                updateTeamData();
            }
        }).m_252987_(guiLeft + BACKGROUND_WIDTH - BUTTON_WIDTH - PADDING, guiTop + 40, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_();
        
        // Invite player button
        invitePlayerButton = Button.m_253074_(Component.m_237115_("gui.reignofnether.invite_player"), (button) -> {
            showInvitePlayer = !showInvitePlayer;
            showCreateTeam = false;
            showMembers = false;
            updateButtons();
        }).m_252987_(guiLeft + PADDING, guiTop + 70, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_();
        
        // Donate supplies button
        donateSuppliesButton = Button.m_253074_(Component.m_237115_("gui.reignofnether.donate_supplies"), (button) -> {
            Minecraft.m_91087_().m_91152_(new DonateSuppliesScreen());
        }).m_252987_(guiLeft + BACKGROUND_WIDTH - BUTTON_WIDTH - PADDING, guiTop + 70, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_();
        
        // View members button
        viewMembersButton = Button.m_253074_(Component.m_237115_("gui.reignofnether.view_members"), (button) -> {
            showMembers = !showMembers;
            showCreateTeam = false;
            showInvitePlayer = false;
            updateButtons();
        }).m_252987_(guiLeft + PADDING, guiTop + 100, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_();
        
        // Close button
        closeButton = Button.m_253074_(Component.m_237115_("gui.done"), (button) -> {
            Minecraft.m_91087_().m_91152_(null);
        }).m_252987_(guiLeft + BACKGROUND_WIDTH - BUTTON_WIDTH - PADDING, guiTop + BACKGROUND_HEIGHT - BUTTON_HEIGHT - PADDING, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_();
        
        // Team name input
        teamNameInput = new EditBox(this.f_96547_, guiLeft + PADDING, guiTop + 130, BUTTON_WIDTH, BUTTON_HEIGHT, Component.m_237115_("gui.reignofnether.team_name"));
        
        // Player invite input (enter player name)
        invitePlayerInput = new EditBox(this.f_96547_, guiLeft + PADDING, guiTop + 160, BUTTON_WIDTH, BUTTON_HEIGHT, Component.m_237115_("gui.reignofnether.player_name"));
        
        this.m_142416_(createTeamButton);
        this.m_142416_(leaveTeamButton);
        this.m_142416_(invitePlayerButton);
        this.m_142416_(donateSuppliesButton);
        this.m_142416_(viewMembersButton);
        this.m_142416_(closeButton);
        this.m_142416_(teamNameInput);
        this.m_142416_(invitePlayerInput);
        
        // Hide inputs initially
        teamNameInput.m_94194_(false);
        invitePlayerInput.m_94194_(false);
        
        // Set input restrictions
        teamNameInput.m_94199_(32);
        invitePlayerInput.m_94199_(32);
        
        // Runs last so that labels, active flags and input visibility match the initial state.
        updateButtons();
    }
    
    /**
     * Leaves all fields unchanged when no local player exists; otherwise the lists are copied so
     * later changes to the team's own collections do not alter what this screen iterates.
     */
    private void updateTeamData() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) {
            String playerName = minecraft.f_91074_.m_7755_().getString();
            currentTeam = TeamClientEvents.getPlayerTeam(playerName);
            pendingInvites = new ArrayList<>(TeamClientEvents.getPendingInvites());
            
            if (currentTeam != null) {
                teamMembers = new ArrayList<>(currentTeam.getMembers());
            } else {
                // Not in a team: member list empties, so the members panel and its click handling
                // show nothing.
                teamMembers.clear();
            }
        }
    }
    
    private void updateButtons() {
        createTeamButton.m_93666_(showCreateTeam ? 
            Component.m_237115_("gui.reignofnether.cancel") : 
            Component.m_237115_("gui.reignofnether.create_team"));
        // Creating a team is only possible while teamless, and the create panel is forced closed
        // once in a team.
        createTeamButton.f_93623_ = currentTeam == null;
        // Hide Create Team UI while in a team
        if (currentTeam != null) {
            showCreateTeam = false;
        }
        
        leaveTeamButton.f_93623_ = currentTeam != null;
        
        invitePlayerButton.m_93666_(showInvitePlayer ? 
            Component.m_237115_("gui.reignofnether.cancel") : 
            Component.m_237115_("gui.reignofnether.invite_player"));
        // Only the team leader, matched by display name string, may invite.
        invitePlayerButton.f_93623_ = currentTeam != null && currentTeam.getLeader().equals(Minecraft.m_91087_().f_91074_.m_7755_().getString());
        
        donateSuppliesButton.f_93623_ = currentTeam != null;
        
        viewMembersButton.m_93666_(showMembers ? 
            Component.m_237115_("gui.reignofnether.cancel") : 
            Component.m_237115_("gui.reignofnether.view_members"));
        viewMembersButton.f_93623_ = currentTeam != null;
        
        teamNameInput.m_94194_(showCreateTeam);
        invitePlayerInput.m_94194_(showInvitePlayer);
        
        // Focus on the appropriate input when shown
        if (showCreateTeam) {
            this.m_7522_(teamNameInput);
        } else if (showInvitePlayer) {
            this.m_7522_(invitePlayerInput);
        } else {
            this.m_7522_(null);
        }
    }
    
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        int guiLeft = centerX - BACKGROUND_WIDTH / 2;
        int guiTop = centerY - BACKGROUND_HEIGHT / 2;
        
        // Render background
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        // The 32x32 texture is tiled across the panel, since the panel is larger than the texture
        // size passed here.
        guiGraphics.m_280163_(BACKGROUND_TEXTURE, guiLeft, guiTop, 0.0F, 0.0F, BACKGROUND_WIDTH, BACKGROUND_HEIGHT, 32, 32);
        
        // Title
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, centerX, guiTop + 10, 0xFFFFFF);
        
        // Current team status
        String teamStatus = currentTeam != null ? 
            String.format("§6Team: §f%s", currentTeam.getName()) : 
            "§7No Team";
        guiGraphics.m_280488_(this.f_96547_, teamStatus, guiLeft + PADDING, guiTop + 25, 0xFFFFFF);
        
        // Pending invites section - always show header if there are invites
        if (!pendingInvites.isEmpty()) {
            int headerColor = currentTeam == null ? 0xFFFFFF : 0xAAAAAA;
            int invitesHeaderY = guiTop + 150;
            guiGraphics.m_280488_(this.f_96547_,
                    currentTeam == null ? "§aPending Invites:" : "§7Invites (while in a team)",
                    guiLeft + PADDING, invitesHeaderY, headerColor);

            // Place Accept All button to the right of the header to avoid overlap
            if (currentTeam == null) {
                // Sends one accept command per pending invite, in list order.
                Button acceptAll = Button.m_253074_(Component.m_237113_("§aAccept All"), b -> {
                    for (String teamId : pendingInvites) {
                        Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("team accept " + teamId);
                    }
                }).m_252987_(guiLeft + PADDING + 180, invitesHeaderY - 4, 90, 18).m_253136_();
                this.m_142416_(acceptAll);
            }

            // Render up to 3 invites with per-item buttons UNDER the header
            int baseY = guiTop + 168;
            // At most three invites get rows, 22 pixels apart from guiTop + 168; a fourth invite
            // is not shown.
            for (int i = 0; i < Math.min(pendingInvites.size(), 3); i++) {
                String teamId = pendingInvites.get(i);
                int y = baseY + i * 22;
                guiGraphics.m_280488_(this.f_96547_, "§7• §f" + teamId, guiLeft + PADDING + 10, y, 0xFFFFFF);

                Button acceptBtn = Button.m_253074_(Component.m_237113_("§aAccept"), b ->
                        Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("team accept " + teamId))
                        .m_252987_(guiLeft + PADDING + 160, y - 6, 60, 18).m_253136_();
                Button declineBtn = Button.m_253074_(Component.m_237113_("§cDecline"), b ->
                        Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("team decline " + teamId))
                        .m_252987_(guiLeft + PADDING + 225, y - 6, 60, 18).m_253136_();
                // Accept is greyed out while in a team; the decline button next to it is always
                // active.
                acceptBtn.f_93623_ = currentTeam == null;
                this.m_142416_(acceptBtn);
                this.m_142416_(declineBtn);
            }
        }
        
        // Create team interface
        if (showCreateTeam) {
            renderCreateTeamInterface(guiGraphics, guiLeft, guiTop);
        }
        
        // Invite player interface
        if (showInvitePlayer) {
            renderInvitePlayerInterface(guiGraphics, guiLeft, guiTop);
        }
        
        // View members interface
        if (showMembers) {
            renderMembersInterface(guiGraphics, guiLeft, guiTop);
        }
        
        // Called last so the widgets draw over the panel, text and lists drawn above.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }
    
    private void renderCreateTeamInterface(GuiGraphics guiGraphics, int guiLeft, int guiTop) {
        guiGraphics.m_280488_(this.f_96547_, "§eEnter team name:", guiLeft + PADDING, guiTop + 115, 0xFFFFFF);
        
        Button createButton = Button.m_253074_(Component.m_237115_("gui.reignofnether.create"), (button) -> {
            // Whitespace is trimmed; an empty or blank name sends nothing and leaves the panel
            // open.
            String teamName = teamNameInput.m_94155_().trim();
            if (!teamName.isEmpty()) {
                Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("team create " + teamName);
                showCreateTeam = false;
                // The input is cleared and the panel closed before refreshing, so updateButtons
                // hides the box and drops focus.
                teamNameInput.m_94144_("");
                // Refresh team data
                updateTeamData();
                updateButtons();
            }
        }).m_252987_(guiLeft + BACKGROUND_WIDTH - BUTTON_WIDTH - PADDING, guiTop + 130, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_();
        
        this.m_142416_(createButton);
    }
    
    private void renderInvitePlayerInterface(GuiGraphics guiGraphics, int guiLeft, int guiTop) {
        guiGraphics.m_280488_(this.f_96547_, "§eSelect player to invite:", guiLeft + PADDING, guiTop + 145, 0xFFFFFF);
        
        // Draw a list of online players (excluding self and teammates) with selectable entries
        List<String> availablePlayers = getAvailablePlayers();
        int playerListY = guiTop + 165;
        
        // Draw player list
        for (int i = 0; i < Math.min(availablePlayers.size(), 8); i++) {
            String player = availablePlayers.get(i);
            boolean isSelected = player.equals(selectedPlayerForInvite);
            String displayText = (isSelected ? "§a► " : "§7• ") + player;
            int color = isSelected ? 0xFFFFFF : 0xCCCCCC;
            
            guiGraphics.m_280488_(this.f_96547_, displayText, guiLeft + PADDING + 10, playerListY + i * 12, color);
        }
        
        // Invite button (enabled only when a player is selected)
        Button inviteButton = Button.m_253074_(Component.m_237115_("gui.reignofnether.invite"), (button) -> {
            if (selectedPlayerForInvite != null) {
                Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("team invite " + selectedPlayerForInvite);
                showInvitePlayer = false;
                selectedPlayerForInvite = null;
                updateButtons();
            }
        }).m_252987_(guiLeft + BACKGROUND_WIDTH - BUTTON_WIDTH - PADDING, guiTop + 160, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_();
        // Active only once a player has been picked from the list.
        inviteButton.f_93623_ = (selectedPlayerForInvite != null);
        
        this.m_142416_(inviteButton);
    }
    
    /**
     * Online players other than the local player, also leaving out members of the current team;
     * empty when no level or player is loaded.
     */
    private List<String> getAvailablePlayers() {
        List<String> players = new ArrayList<>();
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
            String currentPlayer = minecraft.f_91074_.m_7755_().getString();
            for (net.minecraft.world.entity.player.Player player : minecraft.f_91073_.m_6907_()) {
                String playerName = player.m_7755_().getString();
                if (!playerName.equals(currentPlayer) && (currentTeam == null || !currentTeam.getMembers().contains(playerName))) {
                    players.add(playerName);
                }
            }
        }
        return players;
    }
    
    private void renderMembersInterface(GuiGraphics guiGraphics, int guiLeft, int guiTop) {
        guiGraphics.m_280488_(this.f_96547_, "§6Team Members:", guiLeft + PADDING, guiTop + 115, 0xFFFFFF);
        
        // Online players set
        Set<String> online = getOnlinePlayerNames();
        int listTop = guiTop + 130;
        int visible = 8;
        
        // Draws up to eight rows starting at membersScroll; Math.max keeps the count at zero when
        // the offset passes the list end.
        for (int i = 0; i < Math.min(visible, Math.max(0, teamMembers.size() - membersScroll)); i++) {
            int idx = i + membersScroll;
            if (idx >= teamMembers.size()) break;
            String member = teamMembers.get(idx);
            boolean isLeader = currentTeam != null && currentTeam.getLeader().equals(member);
            // Rows are 22 pixels apart, matching the click test in the mouse handler.
            int y = listTop + i * 22;
            boolean isSelected = member.equals(selectedMemberForDetails);
            drawMemberRow(guiGraphics, guiLeft + PADDING, y, member, isLeader, online.contains(member), isSelected);
        }
    }

    private void drawMemberRow(GuiGraphics g, int x, int y, String name, boolean leader, boolean online, boolean selected) {
        // Head
        drawPlayerHead(g, x, y, name, 16, 16);
        // Name + leader
        int color = leader ? 0xFFFF00 : (selected ? 0xA0E0FF : 0xFFFFFF);
        g.m_280488_(this.f_96547_, name + (leader ? " (Leader)" : ""), x + 20, y + 4, color);
        // Status indicator
        if (!online || TeamClientEvents.isPlayerDefeatedOrLeft(name)) {
            g.m_280509_(x, y, x + 16, y + 16, 0x60FF0000);
            g.m_280488_(this.f_96547_, "X", x + 5, y + 3, 0xFFFFFFFF);
        }
        // Resources quick view
        Resources r = ResourcesClientEvents.getResources(name);
        if (r != null) {
            // Compact summary, for example 200 food, 150 wood, 40 ore gives "200F  150W  40O".
            String res = r.food + "F  " + r.wood + "W  " + r.ore + "O";
            g.m_280488_(this.f_96547_, res, x + 140, y + 4, 0xCCCCCC);
        }
        // Stats (if selected)
        if (selected) {
            TeamClientEvents.PlayerTeamStats stats = TeamClientEvents.getStats(name);
            String statsLine = "K:" + stats.kills + " L:" + stats.losses + " Dv:" + stats.couriersDelivered + " In:" + stats.couriersIntercepted;
            g.m_280488_(this.f_96547_, statsLine, x + 140, y + 12, 0x88FFFF);
        }
        // Quick donate buttons (small)
        int bx = x + 200;
        Button f = Button.m_253074_(Component.m_237113_("F+50"), b -> Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("sendfood " + name + " 50"))
                .m_252987_(bx, y, 34, 18).m_253136_();
        Button w = Button.m_253074_(Component.m_237113_("W+50"), b -> Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("sendwood " + name + " 50"))
                .m_252987_(bx + 36, y, 34, 18).m_253136_();
        Button o = Button.m_253074_(Component.m_237113_("O+50"), b -> Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("sendore " + name + " 50"))
                .m_252987_(bx + 72, y, 34, 18).m_253136_();
        this.m_142416_(f);
        this.m_142416_(w);
        this.m_142416_(o);
    }

    private void drawPlayerHead(GuiGraphics g, int x, int y, String playerName, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        ResourceLocation skin = null;
        // Try online player skin
        if (mc.f_91073_ != null) {
            // Looks up the skin of a loaded player with a matching name; any failure while
            // fetching it is ignored and the default skin is used.
            for (net.minecraft.client.player.AbstractClientPlayer p : mc.f_91073_.m_6907_()) {
                if (p.m_7755_().getString().equals(playerName) && p instanceof net.minecraft.client.player.AbstractClientPlayer) {
                    try {
                        skin = p.m_108560_();
                    } catch (Throwable ignored) {}
                    break;
                }
            }
        }
        if (skin == null) skin = DefaultPlayerSkin.m_118626_();
        // draw face base
        g.m_280411_(skin, x, y, w, h, 8.0f, 8.0f, 8, 8, 64, 64);
        // draw hat overlay
        g.m_280411_(skin, x, y, w, h, 40.0f, 8.0f, 8, 8, 64, 64);
    }

    /**
     * Names of every player in the loaded level; empty when no level is loaded.
     */
    private Set<String> getOnlinePlayerNames() {
        Set<String> set = new HashSet<>();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            for (net.minecraft.client.player.AbstractClientPlayer p : mc.f_91073_.m_6907_()) {
                set.add(p.m_7755_().getString());
            }
        }
        return set;
    }
    
    @Override
    public boolean m_7043_() {
        return false;
    }
    
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Handle player selection for invite
        if (showInvitePlayer && button == 0) {
            int centerX = this.f_96543_ / 2;
            int centerY = this.f_96544_ / 2;
            int guiLeft = centerX - BACKGROUND_WIDTH / 2;
            int guiTop = centerY - BACKGROUND_HEIGHT / 2;
            
            List<String> availablePlayers = getAvailablePlayers();
            int playerListY = guiTop + 165;
            
            // Check if click is on any player in the list
            for (int i = 0; i < Math.min(availablePlayers.size(), 8); i++) {
                int playerY = playerListY + i * 12;
                if (mouseX >= guiLeft + PADDING + 10 && mouseX <= guiLeft + PADDING + 200 && 
                    mouseY >= playerY && mouseY <= playerY + 10) {
                    selectedPlayerForInvite = availablePlayers.get(i);
                    // Consuming the click here keeps it from reaching widgets beneath the list.
                    return true;
                }
            }
        }
        // Handle click on member row to show details
        if (showMembers && button == 0) {
            int centerX = this.f_96543_ / 2;
            int centerY = this.f_96544_ / 2;
            int guiLeft = centerX - BACKGROUND_WIDTH / 2;
            int guiTop = centerY - BACKGROUND_HEIGHT / 2;
            int listTop = guiTop + 130;
            for (int i = 0; i < 8; i++) {
                int idx = i + membersScroll;
                if (idx >= teamMembers.size()) break;
                int y = listTop + i * 22;
                if (mouseX >= guiLeft + PADDING && mouseX <= guiLeft + PADDING + 200 && mouseY >= y && mouseY <= y + 18) {
                    selectedMemberForDetails = teamMembers.get(idx);
                    return true;
                }
            }
        }
        // Clicks outside the lists go to the normal widget handling.
        return super.m_6375_(mouseX, mouseY, button);
    }
    
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (this.m_7222_() instanceof EditBox) {
            // Let the EditBox handle the key press first
            return super.m_7933_(keyCode, scanCode, modifiers);
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (this.m_7222_() instanceof EditBox editBox) {
            // Let the EditBox handle the character input
            return editBox.m_5534_(codePoint, modifiers) || super.m_5534_(codePoint, modifiers);
        }
        return super.m_5534_(codePoint, modifiers);
    }
}
