/*
 * Runs a client-side dialog where the local player picks a resource, types an amount and picks an
 * online teammate, then sends a chat command that transfers that amount. init builds the widgets
 * and fills the teammate list from the client's team data. The teammate list is not made of
 * widgets: it is drawn as text rows in extractRenderState and hit-tested by hand in mouseClicked.
 * selectedResource and selectedPlayer are the shared state. Buttons and row clicks write them,
 * updateResourceButtons shows them in the labels and the Donate button's active flag, and the
 * Donate action reads them.
 */
package com.britenix.reignofnether.hud;

import com.britenix.reignofnether.compat.Compat;
import com.britenix.reignofnether.team.Team;
import com.britenix.reignofnether.team.TeamClientEvents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public class DonateSuppliesScreen extends Screen {
    
    private static final Identifier BACKGROUND_TEXTURE = Identifier.fromNamespaceAndPath("minecraft", "textures/gui/options_background.png");
    /**
     * The panel is a fixed 400 by 280 box centered on the screen. Every widget and text position
     * is an offset from its top-left corner, and init, drawing and click handling each recompute
     * that corner the same way.
     */
    private static final int BACKGROUND_WIDTH = 400;
    private static final int BACKGROUND_HEIGHT = 280;
    private static final int BUTTON_WIDTH = 80;
    private static final int BUTTON_HEIGHT = 20;
    private static final int PADDING = 15;
    
    private Button foodButton;
    private Button woodButton;
    private Button oreButton;
    private Button goldButton;
    private EditBox amountInput;
    private EditBox playerInput;
    private Button donateButton;
    private Button backButton;
    
    /**
     * Defaults to food so one resource is highlighted before any click; the Donate action maps it
     * to a command name.
     */
    private String selectedResource = "food";
    /**
     * Null means no recipient. updateResourceButtons enables Donate only when this is set, and the
     * Donate action returns early while it is null.
     */
    private String selectedPlayer = null;
    private final String initialTargetName;
    
    private Team currentTeam;
    /**
     * Holds online teammates other than the local player, in team order. updateTeamData fills it,
     * and both drawing and click hit-testing read it, using only the first ten.
     */
    private List<String> teamMembers = new ArrayList<>();
    
    public DonateSuppliesScreen() {
        super(Component.translatable("gui.reignofnether.donate_supplies"));
        this.initialTargetName = null;
    }

    /**
     * Opens the dialog with a recipient already chosen; init selects the name whether or not it is
     * among the online teammates.
     */
    public DonateSuppliesScreen(String preselectedPlayerName) {
        super(Component.translatable("gui.reignofnether.donate_supplies"));
        this.initialTargetName = preselectedPlayerName;
    }
    
    @Override
    protected void init() {
        super.init();

        // Get team data
        updateTeamData();
        
        // Example: on an 854 by 480 screen, centerX is 427 and centerY is 240, so guiLeft is 227
        // and guiTop is 100.
        int centerX = this.width / 2;
        int centerY = this.height / 2;
        
        int guiLeft = centerX - BACKGROUND_WIDTH / 2;
        int guiTop = centerY - BACKGROUND_HEIGHT / 2;
        
        // Resource type buttons (only Food, Wood, Ore are added to the screen)
        foodButton = Button.builder(Component.literal("Food"), button -> {
            selectedResource = "food";
            updateResourceButtons();
        }).bounds(guiLeft + PADDING, guiTop + 50, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        
        // Resource buttons sit in one row 90 pixels apart (80 wide plus a 10 gap): Food at
        // guiLeft+15, Wood at +105, Ore at +195 and Gold at +285.
        woodButton = Button.builder(Component.literal("Wood"), button -> {
            selectedResource = "wood";
            updateResourceButtons();
        }).bounds(guiLeft + PADDING + BUTTON_WIDTH + 10, guiTop + 50, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        
        oreButton = Button.builder(Component.literal("Ore"), button -> {
            selectedResource = "ore";
            updateResourceButtons();
        }).bounds(guiLeft + PADDING + (BUTTON_WIDTH + 10) * 2, guiTop + 50, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        
        // Gold button (created but not added to the screen)
        goldButton = Button.builder(Component.literal("Gold"), button -> {
            selectedResource = "gold";
            updateResourceButtons();
        }).bounds(guiLeft + PADDING + (BUTTON_WIDTH + 10) * 3, guiTop + 50, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        
        amountInput = new EditBox(this.font, guiLeft + PADDING, guiTop + 100, 150, BUTTON_HEIGHT, Component.translatable("gui.reignofnether.amount"));
        
        donateButton = Button.builder(Component.translatable("gui.reignofnether.donate"), button -> {
            // The trimmed text is parsed as an int. Text such as abc, or a value past the int
            // range, throws NumberFormatException, which is swallowed, so the click does nothing.
            // Zero or negative amounts are also ignored and leave the fields as they were.
            String amount = amountInput.getValue().trim();
            if (amount.isEmpty() || selectedPlayer == null) return;
            try {
                int amountInt = Integer.parseInt(amount);
                if (amountInt > 0) {
                    // Only food, wood and ore map to a command. For any other resource no command
                    // is sent, yet the amount and recipient are still cleared below.
                    String cmd = switch (selectedResource) {
                        case "food" -> "sendfood";
                        case "wood" -> "sendwood";
                        case "ore" -> "sendore";
                        default -> null; // no command for other resources
                    };
                    if (cmd != null) {
                        // Example: wood, a teammate named <name> and input " 25 " give the command
                        // sendwood <name> 25, sent without a leading slash through the client
                        // connection.
                        String command = cmd + " " + selectedPlayer + " " + amountInt;
                        Minecraft.getInstance().getConnection().sendCommand(command);
                    }
                    amountInput.setValue("");
                    // Clearing the recipient after sending means the next donation needs a fresh
                    // pick.
                    selectedPlayer = null;
                }
            } catch (NumberFormatException ignored) {}
        }).bounds(guiLeft + PADDING + 160, guiTop + 100, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        
        backButton = Button.builder(Component.translatable("gui.reignofnether.back"), button -> {
            // Passing null to setScreen closes the dialog and returns to the game.
            Minecraft.getInstance().gui.setScreen(null);
        }).bounds(guiLeft + BACKGROUND_WIDTH - BUTTON_WIDTH - PADDING, guiTop + BACKGROUND_HEIGHT - BUTTON_HEIGHT - PADDING, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        
        // The Gold button is not registered here, so it is never drawn or clicked, and
        // updateResourceButtons leaves its label alone.
        this.addRenderableWidget(foodButton);
        this.addRenderableWidget(woodButton);
        this.addRenderableWidget(oreButton);
        this.addRenderableWidget(amountInput);
        this.addRenderableWidget(donateButton);
        this.addRenderableWidget(backButton);

        // Initialize default selected resource
        updateResourceButtons();
        
        // Initialize donate button state
        donateButton.active = false;

        // Preselect target if provided
        if (initialTargetName != null) {
            // Both branches select the given name. A player who is offline or not on the team can
            // therefore still become the recipient and be named in the command.
            if (teamMembers.contains(initialTargetName)) {
                selectedPlayer = initialTargetName;
                updateResourceButtons();
            } else {
                // fallback: still set selection
                selectedPlayer = initialTargetName;
                updateResourceButtons();
            }
        }
    }
    
    /**
     * Looks up the local player's team by name and keeps the members who also appear in the loaded
     * level's player list, dropping the local player. With no local player the list is left
     * unchanged, and with no team it is emptied. With no level nobody counts as online, so the
     * list ends up empty.
     */
    private void updateTeamData() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            String playerName = mc.player.getName().getString();
            currentTeam = TeamClientEvents.getPlayerTeam(playerName);
            
            if (currentTeam != null) {
                // Get team members (excluding self)
                List<String> members = new ArrayList<>(currentTeam.getMembers());
                // remove(Object) drops only the first matching entry.
                members.remove(playerName);
                // Get only online players
                List<String> online = new ArrayList<>();
                if (mc.level != null) {
                    for (Player p : mc.level.players()) {
                        online.add(p.getName().getString());
                    }
                }
                teamMembers.clear();
                for (String m : members) {
                    if (online.contains(m)) {
                        teamMembers.add(m);
                    }
                }
            } else {
                teamMembers.clear();
            }
        }
    }
    
    /**
     * Must run after donateButton is built, because it writes to that button; init calls it only
     * once every widget exists.
     */
    private void updateResourceButtons() {
        foodButton.setMessage(Component.literal(selectedResource.equals("food") ? "§aFood" : "Food"));
        woodButton.setMessage(Component.literal(selectedResource.equals("wood") ? "§aWood" : "Wood"));
        oreButton.setMessage(Component.literal(selectedResource.equals("ore") ? "§aOre" : "Ore"));
        
        // Enable donate button only if player is selected
        donateButton.active = (selectedPlayer != null);
    }
    
    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Filled first so that the panel, text and widgets all layer on top of it.
        guiGraphics.fill(0, 0, this.width, this.height, 0xC0101010);
        
        int centerX = this.width / 2;
        int centerY = this.height / 2;
        
        int guiLeft = centerX - BACKGROUND_WIDTH / 2;
        int guiTop = centerY - BACKGROUND_HEIGHT / 2;
        
        // Draw background
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND_TEXTURE, guiLeft, guiTop, 0, 0, BACKGROUND_WIDTH, BACKGROUND_HEIGHT, 32, 32);
        
        // Draw title
        guiGraphics.centeredText(this.font, this.title, centerX, guiTop + 10, 0xFFFFFFFF);
        
        // Draw section headers
        guiGraphics.text(this.font, "§eSelect Resource:", guiLeft + PADDING, guiTop + 35, 0xFFFFFFFF, true);
        guiGraphics.text(this.font, "§eEnter Amount:", guiLeft + PADDING, guiTop + 85, 0xFFFFFFFF, true);
        guiGraphics.text(this.font, "§eSelect Team Member:", guiLeft + PADDING, guiTop + 125, 0xFFFFFFFF, true);
        
        // Draw team members list
        if (!teamMembers.isEmpty()) {
            guiGraphics.text(this.font, "§6Team Members:", guiLeft + BACKGROUND_WIDTH - 180, guiTop + 35, 0xFFFFFFFF, true);
            // At most ten rows are drawn, 12 pixels apart from guiTop+50, so the list spans up to
            // guiTop+170. Members past the tenth are neither shown nor clickable.
            for (int i = 0; i < Math.min(teamMembers.size(), 10); i++) {
                String member = teamMembers.get(i);
                boolean isSelected = member.equals(selectedPlayer);
                String displayText = (isSelected ? "§a► " : "§7• ") + member;
                int color = isSelected ? 0xFFFFFFFF : 0xFFCCCCCC;
                guiGraphics.text(this.font, displayText, guiLeft + BACKGROUND_WIDTH - 170, guiTop + 50 + i * 12, color, true);
            }
        }
        
        // Draw selected player info
        if (selectedPlayer != null) {
            guiGraphics.text(this.font, "§aSelected: §f" + selectedPlayer, guiLeft + PADDING, guiTop + 145, 0xFFFFFFFF, true);
        }
        
        // Calling super last draws the widgets over the panel and text.
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
    }
    
    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the dialog is open.
        return false;
    }
    
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The widgets take the click first: the member list overlaps the Ore button and, from the
        // fifth member on, the Donate button.
        if (super.mouseClicked(event, doubleClick)) return true;
        double mouseX = event.x(), mouseY = event.y();
        int button = Compat.oldButton(event.button());
        if (button == 0) { // Left click
            int centerX = this.width / 2;
            int centerY = this.height / 2;
            int guiLeft = centerX - BACKGROUND_WIDTH / 2;
            int guiTop = centerY - BACKGROUND_HEIGHT / 2;
            
            // Check team member selection
            for (int i = 0; i < Math.min(teamMembers.size(), 10); i++) {
                int memberY = guiTop + 50 + i * 12;
                if (mouseX >= guiLeft + BACKGROUND_WIDTH - 170 && mouseX <= guiLeft + BACKGROUND_WIDTH - 20 &&
                    mouseY >= memberY && mouseY <= memberY + 10) {
                    selectedPlayer = teamMembers.get(i);
                    updateResourceButtons();
                    return true;
                }
            }
        }
        // Clicks that miss the widgets and the member rows are not handled.
        return false;
    }
}
