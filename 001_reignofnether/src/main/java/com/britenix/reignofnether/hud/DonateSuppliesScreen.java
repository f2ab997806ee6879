package com.britenix.reignofnether.hud;

import com.britenix.reignofnether.team.Team;
import com.britenix.reignofnether.team.TeamClientEvents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class DonateSuppliesScreen extends Screen {
    
    private static final ResourceLocation BACKGROUND_TEXTURE = new ResourceLocation("minecraft", "textures/gui/options_background.png");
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
    
    private String selectedResource = "food";
    private String selectedPlayer = null;
    private final String initialTargetName;
    
    private Team currentTeam;
    private List<String> teamMembers = new ArrayList<>();
    
    public DonateSuppliesScreen() {
        super(Component.m_237115_("gui.reignofnether.donate_supplies"));
        this.initialTargetName = null;
    }

    public DonateSuppliesScreen(String preselectedPlayerName) {
        super(Component.m_237115_("gui.reignofnether.donate_supplies"));
        this.initialTargetName = preselectedPlayerName;
    }
    
    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Get team data
        updateTeamData();
        
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        
        int guiLeft = centerX - BACKGROUND_WIDTH / 2;
        int guiTop = centerY - BACKGROUND_HEIGHT / 2;
        
        // Resource type buttons (only Food, Wood, Ore are added to the screen)
        foodButton = Button.m_253074_(Component.m_237113_("Food"), button -> {
            selectedResource = "food";
            updateResourceButtons();
        }).m_252987_(guiLeft + PADDING, guiTop + 50, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_();
        
        woodButton = Button.m_253074_(Component.m_237113_("Wood"), button -> {
            selectedResource = "wood";
            updateResourceButtons();
        }).m_252987_(guiLeft + PADDING + BUTTON_WIDTH + 10, guiTop + 50, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_();
        
        oreButton = Button.m_253074_(Component.m_237113_("Ore"), button -> {
            selectedResource = "ore";
            updateResourceButtons();
        }).m_252987_(guiLeft + PADDING + (BUTTON_WIDTH + 10) * 2, guiTop + 50, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_();
        
        // Gold button (created but not added to the screen)
        goldButton = Button.m_253074_(Component.m_237113_("Gold"), button -> {
            selectedResource = "gold";
            updateResourceButtons();
        }).m_252987_(guiLeft + PADDING + (BUTTON_WIDTH + 10) * 3, guiTop + 50, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_();
        
        amountInput = new EditBox(this.f_96547_, guiLeft + PADDING, guiTop + 100, 150, BUTTON_HEIGHT, Component.m_237115_("gui.reignofnether.amount"));
        
        donateButton = Button.m_253074_(Component.m_237115_("gui.reignofnether.donate"), button -> {
            String amount = amountInput.m_94155_().trim();
            // Nothing is sent unless a target is chosen and the amount text is non-empty;
            // whitespace-only input trims to empty and is ignored too.
            if (amount.isEmpty() || selectedPlayer == null) return;
            try {
                // Non-numeric or out-of-int-range text throws here and is swallowed by the catch
                // below, so the click does nothing and the field keeps its text.
                int amountInt = Integer.parseInt(amount);
                if (amountInt > 0) {
                    // Only food, wood and ore map to a command; "gold" falls to default, so no
                    // command is sent, yet the field and selection are still cleared below.
                    String cmd = switch (selectedResource) {
                        case "food" -> "sendfood";
                        case "wood" -> "sendwood";
                        case "ore" -> "sendore";
                        default -> null; // no command for other resources
                    };
                    if (cmd != null) {
                        // The command takes the form "<cmd> <player> <amount>", for example
                        // "sendwood Steve 50" when wood is selected, the target is Steve and the
                        // amount is 50.
                        String command = cmd + " " + selectedPlayer + " " + amountInt;
                        Minecraft.m_91087_().f_91074_.f_108617_.m_246623_(command);
                    }
                    // Clearing both fields means every donation needs a fresh target and amount.
                    // The donate button's active flag is not recomputed here and updates on the
                    // next resource or member click.
                    amountInput.m_94144_("");
                    selectedPlayer = null;
                }
            } catch (NumberFormatException ignored) {}
        }).m_252987_(guiLeft + PADDING + 160, guiTop + 100, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_();
        
        backButton = Button.m_253074_(Component.m_237115_("gui.reignofnether.back"), button -> {
            Minecraft.m_91087_().m_91152_(null);
        }).m_252987_(guiLeft + BACKGROUND_WIDTH - BUTTON_WIDTH - PADDING, guiTop + BACKGROUND_HEIGHT - BUTTON_HEIGHT - PADDING, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_();
        
        // Gold is never added, so it is never drawn or clickable; its handler can only run if
        // something else adds it.
        this.m_142416_(foodButton);
        this.m_142416_(woodButton);
        this.m_142416_(oreButton);
        this.m_142416_(amountInput);
        this.m_142416_(donateButton);
        this.m_142416_(backButton);

        // Initialize default selected resource
        updateResourceButtons();
        
        // Initialize donate button state
        donateButton.f_93623_ = false;

        // Preselect target if provided
        if (initialTargetName != null) {
            // Both branches assign the same target, so a preselected name is accepted even when it
            // is not in the online member list.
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
    
    private void updateTeamData() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            // Team membership and the online list are matched by display name string, so names
            // must match exactly.
            String playerName = mc.f_91074_.m_7755_().getString();
            currentTeam = TeamClientEvents.getPlayerTeam(playerName);
            
            if (currentTeam != null) {
                // Get team members (excluding self)
                List<String> members = new ArrayList<>(currentTeam.getMembers());
                // The local player is taken out so the screen never offers donating to oneself.
                members.remove(playerName);
                // Get only online players
                List<String> online = new ArrayList<>();
                if (mc.f_91073_ != null) {
                    // Only members currently present in the client level are listed; members on
                    // the team who are offline or not loaded are left out.
                    for (Player p : mc.f_91073_.m_6907_()) {
                        online.add(p.m_7755_().getString());
                    }
                }
                // The list is cleared before refilling because init can run again on resize, which
                // would otherwise add duplicates.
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
     * The "§a" prefix is a formatting code that greens the label of the selected resource. Gold
     * has no highlight because its button is never shown.
     */
    private void updateResourceButtons() {
        foodButton.m_93666_(Component.m_237113_(selectedResource.equals("food") ? "§aFood" : "Food"));
        woodButton.m_93666_(Component.m_237113_(selectedResource.equals("wood") ? "§aWood" : "Wood"));
        oreButton.m_93666_(Component.m_237113_(selectedResource.equals("ore") ? "§aOre" : "Ore"));
        
        // Enable donate button only if player is selected
        donateButton.f_93623_ = (selectedPlayer != null);
    }
    
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        
        int guiLeft = centerX - BACKGROUND_WIDTH / 2;
        int guiTop = centerY - BACKGROUND_HEIGHT / 2;
        
        // Draw background
        guiGraphics.m_280163_(BACKGROUND_TEXTURE, guiLeft, guiTop, 0, 0, BACKGROUND_WIDTH, BACKGROUND_HEIGHT, 32, 32);
        
        // Draw title
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, centerX, guiTop + 10, 0xFFFFFF);
        
        // Draw section headers
        guiGraphics.m_280488_(this.f_96547_, "§eSelect Resource:", guiLeft + PADDING, guiTop + 35, 0xFFFFFF);
        guiGraphics.m_280488_(this.f_96547_, "§eEnter Amount:", guiLeft + PADDING, guiTop + 85, 0xFFFFFF);
        guiGraphics.m_280488_(this.f_96547_, "§eSelect Team Member:", guiLeft + PADDING, guiTop + 125, 0xFFFFFF);
        
        // Draw team members list
        if (!teamMembers.isEmpty()) {
            guiGraphics.m_280488_(this.f_96547_, "§6Team Members:", guiLeft + BACKGROUND_WIDTH - 180, guiTop + 35, 0xFFFFFF);
            // At most 10 members are drawn; the click handler uses the same limit and the same
            // 12-pixel row step, so the two must stay in sync.
            for (int i = 0; i < Math.min(teamMembers.size(), 10); i++) {
                String member = teamMembers.get(i);
                boolean isSelected = member.equals(selectedPlayer);
                String displayText = (isSelected ? "§a► " : "§7• ") + member;
                int color = isSelected ? 0xFFFFFF : 0xCCCCCC;
                guiGraphics.m_280488_(this.f_96547_, displayText, guiLeft + BACKGROUND_WIDTH - 170, guiTop + 50 + i * 12, color);
            }
        }
        
        // Draw selected player info
        if (selectedPlayer != null) {
            guiGraphics.m_280488_(this.f_96547_, "§aSelected: §f" + selectedPlayer, guiLeft + PADDING, guiTop + 145, 0xFFFFFF);
        }
        
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }
    
    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }
    
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) { // Left click
            int centerX = this.f_96543_ / 2;
            int centerY = this.f_96544_ / 2;
            int guiLeft = centerX - BACKGROUND_WIDTH / 2;
            int guiTop = centerY - BACKGROUND_HEIGHT / 2;
            
            // Check team member selection
            for (int i = 0; i < Math.min(teamMembers.size(), 10); i++) {
                int memberY = guiTop + 50 + i * 12;
                // The hit box runs from 170 to 20 pixels in from the panel's right edge and 10
                // pixels tall per row, matching where render draws each name.
                if (mouseX >= guiLeft + BACKGROUND_WIDTH - 170 && mouseX <= guiLeft + BACKGROUND_WIDTH - 20 &&
                    mouseY >= memberY && mouseY <= memberY + 10) {
                    // The click selects only the member list position; the resource selection is
                    // kept, and refreshing the buttons enables donate.
                    selectedPlayer = teamMembers.get(i);
                    updateResourceButtons();
                    return true;
                }
            }
        }
        // Clicks that miss a member row, or any non-left click, pass on to the widgets.
        return super.m_6375_(mouseX, mouseY, button);
    }
}
