/*
 * Client-side panel for managing the player's team: creating or leaving a team, inviting players,
 * answering invitations, listing members with their resources and stats, and sending resources to
 * teammates. Every action is sent to the server as a command string over the client connection.
 * The screen only reads team state through TeamClientEvents, copying it into fields in
 * updateTeamData. Three toggle flags pick which sub-panel is drawn. Fixed widgets are built once
 * in init, while row and sub-panel buttons are rebuilt on every frame. mouseClicked repeats the
 * render layout math so that its hit boxes line up with the text rows drawn for the invite and
 * member lists.
 */
package com.britenix.reignofnether.hud;

import com.mojang.blaze3d.systems.RenderSystem;
import com.britenix.reignofnether.compat.Compat;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientEvents;
import com.britenix.reignofnether.team.Team;
import com.britenix.reignofnether.team.TeamClientEvents;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Every position is derived from a 320x240 panel centred on the screen. For a 854x480 window,
 * guiLeft = 427 - 160 = 267 and guiTop = 240 - 120 = 120, and the other controls are placed at
 * fixed offsets from that corner.
 */
public class TeamManagementScreen extends Screen {
    
    private static final Identifier BACKGROUND_TEXTURE = Identifier.fromNamespaceAndPath("minecraft", "textures/gui/options_background.png");
    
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
    /** Buttons built while rendering a frame; the next frame removes them before building its own. */
    private final List<Button> frameButtons = new ArrayList<>();
    
    /**
     * Null when the local player is in no team. It drives which buttons are active and which
     * sections are shown.
     */
    private Team currentTeam;
    /**
     * Copies taken in updateTeamData, so drawing and click handling iterate lists that the cache
     * cannot change under them.
     */
    private List<String> teamMembers = new ArrayList<>();
    private List<String> pendingInvites = new ArrayList<>();
    
    /**
     * The toggle handlers set one of these three flags and clear the other two, so at most one
     * sub-panel is open after any click.
     */
    private boolean showCreateTeam = false;
    private boolean showInvitePlayer = false;
    private boolean showMembers = false;
    /**
     * Set by clicking a row in the invite list. The Invite button stays inactive while this is
     * null.
     */
    private String selectedPlayerForInvite = null;
    /**
     * Index of the first member row shown. renderMembersInterface and mouseClicked both add it to
     * the row index, so the two must use the same value.
     */
    private int membersScroll = 0;
    /**
     * Chosen by clicking a member row. Only that row draws the stats line.
     */
    private String selectedMemberForDetails = null;
    
    public TeamManagementScreen() {
        // The translatable title is drawn centred at the top of the panel.
        super(Component.translatable("gui.reignofnether.team_management"));
    }
    
    @Override
    protected void init() {
        // Team data is read first so that the updateButtons call at the end of init sees the
        // current team.
        super.init();
        
        // Get current team data
        updateTeamData();
        
        // The same centring maths is repeated in extractRenderState and mouseClicked, and all
        // three must agree for clicks to land on what is drawn.
        int centerX = this.width / 2;
        int centerY = this.height / 2;
        int guiLeft = centerX - BACKGROUND_WIDTH / 2;
        int guiTop = centerY - BACKGROUND_HEIGHT / 2;
        
        // Create team button
        createTeamButton = Button.builder(Component.translatable("gui.reignofnether.create_team"), (button) -> {
            // Each toggle flips its own flag and clears the other two, then updateButtons
            // refreshes labels, visibility and focus.
            showCreateTeam = !showCreateTeam;
            showInvitePlayer = false;
            showMembers = false;
            updateButtons();
        }).bounds(guiLeft + PADDING, guiTop + 40, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        
        // Leave team button
        leaveTeamButton = Button.builder(Component.translatable("gui.reignofnether.leave_team"), (button) -> {
            if (currentTeam != null) {
                // The leave request goes to the server. updateTeamData then re-reads whatever the
                // client cache holds at that moment.
                Minecraft.getInstance().getConnection().sendCommand("team leave");
                // Refresh team data
                updateTeamData();
            }
        }).bounds(guiLeft + BACKGROUND_WIDTH - BUTTON_WIDTH - PADDING, guiTop + 40, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        
        // Invite player button
        invitePlayerButton = Button.builder(Component.translatable("gui.reignofnether.invite_player"), (button) -> {
            showInvitePlayer = !showInvitePlayer;
            showCreateTeam = false;
            showMembers = false;
            updateButtons();
        }).bounds(guiLeft + PADDING, guiTop + 70, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        
        // Donate supplies button
        donateSuppliesButton = Button.builder(Component.translatable("gui.reignofnether.donate_supplies"), (button) -> {
            // Swaps this screen for the donation screen instead of opening it on top.
            Minecraft.getInstance().gui.setScreen(new DonateSuppliesScreen());
        }).bounds(guiLeft + BACKGROUND_WIDTH - BUTTON_WIDTH - PADDING, guiTop + 70, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        
        // View members button
        viewMembersButton = Button.builder(Component.translatable("gui.reignofnether.view_members"), (button) -> {
            showMembers = !showMembers;
            showCreateTeam = false;
            showInvitePlayer = false;
            updateButtons();
        }).bounds(guiLeft + PADDING, guiTop + 100, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        
        // Close button
        closeButton = Button.builder(Component.translatable("gui.done"), (button) -> {
            // Setting a null screen closes the GUI and returns to the game.
            Minecraft.getInstance().gui.setScreen(null);
        }).bounds(guiLeft + BACKGROUND_WIDTH - BUTTON_WIDTH - PADDING, guiTop + BACKGROUND_HEIGHT - BUTTON_HEIGHT - PADDING, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        
        // Team name input
        teamNameInput = new EditBox(this.font, guiLeft + PADDING, guiTop + 130, BUTTON_WIDTH, BUTTON_HEIGHT, Component.translatable("gui.reignofnether.team_name"));
        
        // Player invite input (enter player name)
        invitePlayerInput = new EditBox(this.font, guiLeft + PADDING, guiTop + 160, BUTTON_WIDTH, BUTTON_HEIGHT, Component.translatable("gui.reignofnether.player_name"));
        
        this.addRenderableWidget(createTeamButton);
        this.addRenderableWidget(leaveTeamButton);
        this.addRenderableWidget(invitePlayerButton);
        this.addRenderableWidget(donateSuppliesButton);
        this.addRenderableWidget(viewMembersButton);
        this.addRenderableWidget(closeButton);
        this.addRenderableWidget(teamNameInput);
        this.addRenderableWidget(invitePlayerInput);
        
        // Hide inputs initially
        teamNameInput.setVisible(false);
        invitePlayerInput.setVisible(false);
        
        // Set input restrictions
        teamNameInput.setMaxLength(32);
        invitePlayerInput.setMaxLength(32);
        
        // Called last because it touches every button and input created above.
        updateButtons();
    }
    
    /**
     * Pulls the local player's team, members and pending invites from TeamClientEvents by player
     * name. It does nothing when there is no player, leaving the previous values in place.
     */
    private void updateTeamData() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            String playerName = minecraft.player.getName().getString();
            currentTeam = TeamClientEvents.getPlayerTeam(playerName);
            pendingInvites = new ArrayList<>(TeamClientEvents.getPendingInvites());
            
            if (currentTeam != null) {
                // Copied into a new list so later changes to the team do not shift rows between
                // frames.
                teamMembers = new ArrayList<>(currentTeam.getMembers());
            } else {
                // Cleared rather than replaced, so the list object stays the same.
                teamMembers.clear();
            }
        }
    }
    
    /**
     * Brings labels, enabled states, input visibility and keyboard focus in line with the flags
     * and currentTeam. A toggle button reads "cancel" while its own panel is open.
     */
    private void updateButtons() {
        createTeamButton.setMessage(showCreateTeam ? 
            Component.translatable("gui.reignofnether.cancel") : 
            Component.translatable("gui.reignofnether.create_team"));
        createTeamButton.active = currentTeam == null;
        // Hide Create Team UI while in a team
        if (currentTeam != null) {
            // This reset comes before the setVisible lines below, so the name input is hidden
            // whenever a team exists.
            showCreateTeam = false;
        }
        
        leaveTeamButton.active = currentTeam != null;
        
        invitePlayerButton.setMessage(showInvitePlayer ? 
            Component.translatable("gui.reignofnether.cancel") : 
            Component.translatable("gui.reignofnether.invite_player"));
        // Inviting is only enabled for the team leader, found by comparing the leader string with
        // the local player's name. The && stops the leader lookup when there is no team.
        invitePlayerButton.active = currentTeam != null && currentTeam.getLeader().equals(Minecraft.getInstance().player.getName().getString());
        
        donateSuppliesButton.active = currentTeam != null;
        
        viewMembersButton.setMessage(showMembers ? 
            Component.translatable("gui.reignofnether.cancel") : 
            Component.translatable("gui.reignofnether.view_members"));
        viewMembersButton.active = currentTeam != null;
        
        teamNameInput.setVisible(showCreateTeam);
        invitePlayerInput.setVisible(showInvitePlayer);
        
        // Focus on the appropriate input when shown
        if (showCreateTeam) {
            this.setFocused(teamNameInput);
        } else if (showInvitePlayer) {
            this.setFocused(invitePlayerInput);
        } else {
            this.setFocused(null);
        }
    }
    
    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(0, 0, this.width, this.height, 0xC0101010);
        frameButtons.forEach(this::removeWidget);
        frameButtons.clear();
        
        int centerX = this.width / 2;
        int centerY = this.height / 2;
        int guiLeft = centerX - BACKGROUND_WIDTH / 2;
        int guiTop = centerY - BACKGROUND_HEIGHT / 2;
        
        // Render background
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        // Tiles a 32x32 texture across the 320x240 panel area.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND_TEXTURE, guiLeft, guiTop, 0.0F, 0.0F, BACKGROUND_WIDTH, BACKGROUND_HEIGHT, 32, 32);
        
        // Title
        guiGraphics.centeredText(this.font, this.title, centerX, guiTop + 10, 0xFFFFFFFF);
        
        // Current team status
        String teamStatus = currentTeam != null ? 
            String.format("§6Team: §f%s", currentTeam.getName()) : 
            "§7No Team";
        guiGraphics.text(this.font, teamStatus, guiLeft + PADDING, guiTop + 25, 0xFFFFFFFF, true);
        
        // Pending invites section - always show header if there are invites
        if (!pendingInvites.isEmpty()) {
            // When already in a team the header turns grey and says so. The per-invite Accept
            // buttons are disabled below.
            int headerColor = currentTeam == null ? 0xFFFFFFFF : 0xFFAAAAAA;
            int invitesHeaderY = guiTop + 150;
            guiGraphics.text(this.font,
                    currentTeam == null ? "§aPending Invites:" : "§7Invites (while in a team)",
                    guiLeft + PADDING, invitesHeaderY, headerColor, true);

            // Place Accept All button to the right of the header to avoid overlap
            if (currentTeam == null) {
                // Sends one accept command for each pending invite, not just the ones shown, in
                // list order.
                Button acceptAll = Button.builder(Component.literal("§aAccept All"), b -> {
                    for (String teamId : pendingInvites) {
                        Minecraft.getInstance().getConnection().sendCommand("team accept " + teamId);
                    }
                }).bounds(guiLeft + PADDING + 180, invitesHeaderY - 4, 90, 18).build();
                // addRenderableWidget returns its argument, so the button is both registered with
                // the screen and recorded for removal next frame.
                frameButtons.add(this.addRenderableWidget(acceptAll));
            }

            // Render up to 3 invites with per-item buttons UNDER the header
            int baseY = guiTop + 168;
            // At most three invites are listed, 22 pixels apart, starting at guiTop + 168. With
            // guiTop = 120 the rows fall at 288, 310 and 332.
            for (int i = 0; i < Math.min(pendingInvites.size(), 3); i++) {
                String teamId = pendingInvites.get(i);
                int y = baseY + i * 22;
                guiGraphics.text(this.font, "§7• §f" + teamId, guiLeft + PADDING + 10, y, 0xFFFFFFFF, true);

                // teamId is fixed per loop pass, so each button sends the command for its own row.
                Button acceptBtn = Button.builder(Component.literal("§aAccept"), b ->
                        Minecraft.getInstance().getConnection().sendCommand("team accept " + teamId))
                        .bounds(guiLeft + PADDING + 160, y - 6, 60, 18).build();
                Button declineBtn = Button.builder(Component.literal("§cDecline"), b ->
                        Minecraft.getInstance().getConnection().sendCommand("team decline " + teamId))
                        .bounds(guiLeft + PADDING + 225, y - 6, 60, 18).build();
                // Only Accept depends on team membership. Decline stays clickable.
                acceptBtn.active = currentTeam == null;
                frameButtons.add(this.addRenderableWidget(acceptBtn));
                frameButtons.add(this.addRenderableWidget(declineBtn));
            }
        }
        
        // Create team interface
        if (showCreateTeam) {
            // Sub-panels are drawn after the invite section, so their text and buttons are drawn
            // later where the two overlap.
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
        
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
    }
    
    /**
     * Draws the prompt above the name input and adds a Create button beside it for this frame.
     */
    private void renderCreateTeamInterface(GuiGraphicsExtractor guiGraphics, int guiLeft, int guiTop) {
        guiGraphics.text(this.font, "§eEnter team name:", guiLeft + PADDING, guiTop + 115, 0xFFFFFFFF, true);
        
        Button createButton = Button.builder(Component.translatable("gui.reignofnether.create"), (button) -> {
            // Leading and trailing spaces are trimmed, and a blank name sends nothing and leaves
            // the panel open.
            String teamName = teamNameInput.getValue().trim();
            if (!teamName.isEmpty()) {
                // On send, the panel closes, the input is emptied and team data is re-read before
                // the buttons are refreshed.
                Minecraft.getInstance().getConnection().sendCommand("team create " + teamName);
                showCreateTeam = false;
                teamNameInput.setValue("");
                // Refresh team data
                updateTeamData();
                updateButtons();
            }
        }).bounds(guiLeft + BACKGROUND_WIDTH - BUTTON_WIDTH - PADDING, guiTop + 130, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        
        frameButtons.add(this.addRenderableWidget(createButton));
    }
    
    /**
     * Lists up to eight invitable players, 12 pixels apart from guiTop + 165, with the chosen one
     * marked and brightened. Selection itself happens in mouseClicked.
     */
    private void renderInvitePlayerInterface(GuiGraphicsExtractor guiGraphics, int guiLeft, int guiTop) {
        guiGraphics.text(this.font, "§eSelect player to invite:", guiLeft + PADDING, guiTop + 145, 0xFFFFFFFF, true);
        
        // Draw a list of online players (excluding self and teammates) with selectable entries
        List<String> availablePlayers = getAvailablePlayers();
        int playerListY = guiTop + 165;
        
        // Draw player list
        for (int i = 0; i < Math.min(availablePlayers.size(), 8); i++) {
            String player = availablePlayers.get(i);
            boolean isSelected = player.equals(selectedPlayerForInvite);
            String displayText = (isSelected ? "§a► " : "§7• ") + player;
            int color = isSelected ? 0xFFFFFFFF : 0xFFCCCCCC;
            
            guiGraphics.text(this.font, displayText, guiLeft + PADDING + 10, playerListY + i * 12, color, true);
        }
        
        // Invite button (enabled only when a player is selected)
        Button inviteButton = Button.builder(Component.translatable("gui.reignofnether.invite"), (button) -> {
            // Re-checks the selection inside the handler even though the button is inactive
            // without one.
            if (selectedPlayerForInvite != null) {
                Minecraft.getInstance().getConnection().sendCommand("team invite " + selectedPlayerForInvite);
                showInvitePlayer = false;
                selectedPlayerForInvite = null;
                updateButtons();
            }
        }).bounds(guiLeft + BACKGROUND_WIDTH - BUTTON_WIDTH - PADDING, guiTop + 160, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        // Rebuilt each frame, so this state follows selectedPlayerForInvite immediately.
        inviteButton.active = (selectedPlayerForInvite != null);
        
        frameButtons.add(this.addRenderableWidget(inviteButton));
    }
    
    /**
     * Names of players in the client's current level, leaving out the local player and anyone
     * already in currentTeam. The order is the level's iteration order, which the invite list and
     * its click handling both depend on. The result is empty when there is no level or player.
     */
    private List<String> getAvailablePlayers() {
        List<String> players = new ArrayList<>();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null && minecraft.player != null) {
            String currentPlayer = minecraft.player.getName().getString();
            for (net.minecraft.world.entity.player.Player player : minecraft.level.players()) {
                String playerName = player.getName().getString();
                if (!playerName.equals(currentPlayer) && (currentTeam == null || !currentTeam.getMembers().contains(playerName))) {
                    players.add(playerName);
                }
            }
        }
        return players;
    }
    
    /**
     * Draws up to eight member rows, 22 pixels apart from guiTop + 130, starting at membersScroll.
     * With 10 members and a scroll of 5, min(8, 10 - 5) gives five rows for indexes 5 to 9.
     */
    private void renderMembersInterface(GuiGraphicsExtractor guiGraphics, int guiLeft, int guiTop) {
        guiGraphics.text(this.font, "§6Team Members:", guiLeft + PADDING, guiTop + 115, 0xFFFFFFFF, true);
        
        // Online players set
        Set<String> online = getOnlinePlayerNames();
        int listTop = guiTop + 130;
        int visible = 8;
        
        for (int i = 0; i < Math.min(visible, Math.max(0, teamMembers.size() - membersScroll)); i++) {
            int idx = i + membersScroll;
            // A guard against membersScroll running past the list, since the loop bound already
            // limits rows.
            if (idx >= teamMembers.size()) break;
            String member = teamMembers.get(idx);
            boolean isLeader = currentTeam != null && currentTeam.getLeader().equals(member);
            int y = listTop + i * 22;
            boolean isSelected = member.equals(selectedMemberForDetails);
            drawMemberRow(guiGraphics, guiLeft + PADDING, y, member, isLeader, online.contains(member), isSelected);
        }
    }

    /**
     * One member row made of a head icon, the name, an offline or defeated marker, a resource
     * summary, stats when selected, and three quick-send buttons.
     */
    private void drawMemberRow(GuiGraphicsExtractor g, int x, int y, String name, boolean leader, boolean online, boolean selected) {
        // Head
        drawPlayerHead(g, x, y, name, 16, 16);
        // Name + leader
        int color = leader ? 0xFFFFFF00 : (selected ? 0xFFA0E0FF : 0xFFFFFFFF);
        g.text(this.font, name + (leader ? " (Leader)" : ""), x + 20, y + 4, color, true);
        // Status indicator
        if (!online || TeamClientEvents.isPlayerDefeatedOrLeft(name)) {
            g.fill(x, y, x + 16, y + 16, 0x60FF0000);
            g.text(this.font, "X", x + 5, y + 3, 0xFFFFFFFF, true);
        }
        // Resources quick view
        Resources r = ResourcesClientEvents.getResources(name);
        // The resource summary is skipped when the cache has no entry for this name.
        if (r != null) {
            String res = r.food + "F  " + r.wood + "W  " + r.ore + "O";
            g.text(this.font, res, x + 140, y + 4, 0xFFCCCCCC, true);
        }
        // Stats (if selected)
        if (selected) {
            // The stats object is dereferenced directly, so getStats must return a value for every
            // member name.
            TeamClientEvents.PlayerTeamStats stats = TeamClientEvents.getStats(name);
            String statsLine = "K:" + stats.kills + " L:" + stats.losses + " Dv:" + stats.couriersDelivered + " In:" + stats.couriersIntercepted;
            g.text(this.font, statsLine, x + 140, y + 12, 0xFF88FFFF, true);
        }
        // Quick donate buttons (small)
        int bx = x + 200;
        // Each button sends the matching resource command with this member's name and a fixed
        // amount of 50. The three sit side by side, 36 pixels apart, from x + 200.
        Button f = Button.builder(Component.literal("F+50"), b -> Minecraft.getInstance().getConnection().sendCommand("sendfood " + name + " 50"))
                .bounds(bx, y, 34, 18).build();
        Button w = Button.builder(Component.literal("W+50"), b -> Minecraft.getInstance().getConnection().sendCommand("sendwood " + name + " 50"))
                .bounds(bx + 36, y, 34, 18).build();
        Button o = Button.builder(Component.literal("O+50"), b -> Minecraft.getInstance().getConnection().sendCommand("sendore " + name + " 50"))
                .bounds(bx + 72, y, 34, 18).build();
        frameButtons.add(this.addRenderableWidget(f));
        frameButtons.add(this.addRenderableWidget(w));
        frameButtons.add(this.addRenderableWidget(o));
    }

    /**
     * Picks the default skin texture derived from the player's UUID when a player with that name
     * is in the level, and falls back to the plain default texture otherwise. It then copies a
     * w-by-h region at (8,8) and draws another at (40,8) over it, treating the texture as 64x64.
     */
    private void drawPlayerHead(GuiGraphicsExtractor g, int x, int y, String playerName, int w, int h) {
        Minecraft mc = Minecraft.getInstance();
        Identifier skin = null;
        // Try online player skin
        if (mc.level != null) {
            for (net.minecraft.client.player.AbstractClientPlayer p : mc.level.players()) {
                if (p.getName().getString().equals(playerName) && p instanceof net.minecraft.client.player.AbstractClientPlayer) {
                    try {
                        // Any error here leaves skin null, so the fallback below applies.
                        skin = DefaultPlayerSkin.getDefaultTexture(p.getUUID());
                    } catch (Throwable ignored) {}
                    break;
                }
            }
        }
        if (skin == null) skin = DefaultPlayerSkin.getDefaultTexture();
        // draw face base
        g.blit(RenderPipelines.GUI_TEXTURED, skin, x, y, 8.0f, 8.0f, w, h, 64, 64);
        // draw hat overlay
        g.blit(RenderPipelines.GUI_TEXTURED, skin, x, y, 40.0f, 8.0f, w, h, 64, 64);
    }

    /**
     * Collects the names of every player in the client level. It is empty when no level is loaded.
     */
    private Set<String> getOnlinePlayerNames() {
        Set<String> set = new HashSet<>();
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            for (net.minecraft.client.player.AbstractClientPlayer p : mc.level.players()) {
                set.add(p.getName().getString());
            }
        }
        return set;
    }
    
    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the screen is open.
        return false;
    }
    
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x(), mouseY = event.y();
        // Converts the event button to the older integer numbering so that 0 can be tested as the
        // left button.
        int button = Compat.oldButton(event.button());
        // Handle player selection for invite
        if (showInvitePlayer && button == 0) {
            int centerX = this.width / 2;
            int centerY = this.height / 2;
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
                    // Returning true here keeps the click from also reaching widgets under the
                    // row.
                    return true;
                }
            }
        }
        // Handle click on member row to show details
        if (showMembers && button == 0) {
            int centerX = this.width / 2;
            int centerY = this.height / 2;
            int guiLeft = centerX - BACKGROUND_WIDTH / 2;
            int guiTop = centerY - BACKGROUND_HEIGHT / 2;
            int listTop = guiTop + 130;
            // Mirrors renderMembersInterface, with each row's hit box 18 pixels tall from listTop
            // + 22i and 200 pixels wide from guiLeft + PADDING.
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
        // Clicks that miss every list row go to the normal widget handling.
        return super.mouseClicked(event, doubleClick);
    }
    
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (this.getFocused() instanceof EditBox) {
            // Let the EditBox handle the key press first
            return super.keyPressed(event);
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // The focused input gets the character first, and the screen's default handling runs only
        // if the input does not consume it.
        if (this.getFocused() instanceof EditBox editBox) {
            // Let the EditBox handle the character input
            return editBox.charTyped(event) || super.charTyped(event);
        }
        return super.charTyped(event);
    }
}
