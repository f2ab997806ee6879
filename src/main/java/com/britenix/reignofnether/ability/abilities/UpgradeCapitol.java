/*
 * Lets the player send one of their own workers to raise an upgradable capitol by one level, or to
 * help a rebuild that is already running. The button handler checks the next level's cost against
 * the client's own resources and then sets the UPGRADE_CAPITOL left-click action. use then runs on
 * both sides. The client only shows feedback or plays a sound, while the server checks again,
 * takes the payment, starts the upgrade and sends the worker to build. The capitol passed in must
 * implement UpgradableCapitol, because every upgrade() call casts it.
 */
package com.britenix.reignofnether.ability.abilities;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.CapitolUpgrade;
import com.britenix.reignofnether.building.UpgradableCapitol;
import com.britenix.reignofnether.cursor.CursorClientEvents;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.hud.HudClientEvents;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.ResourceCosts;
import com.britenix.reignofnether.resources.ResourceName;
import com.britenix.reignofnether.resources.Resources;
import com.britenix.reignofnether.resources.ResourcesClientEvents;
import com.britenix.reignofnether.resources.ResourcesClientboundPacket;
import com.britenix.reignofnether.resources.ResourcesServerEvents;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.UnitStuckHandler;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.interfaces.WorkerUnit;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class UpgradeCapitol extends Ability {

    /**
     * The building this ability was made for. The button and the tooltip read its state, but use
     * acts on the building handed to it.
     */
    private final Building capitol;

    public UpgradeCapitol(Building capitol) {
        super(UnitAction.UPGRADE_CAPITOL, capitol.getLevel(), 0, 0, 0, true, true);
        this.capitol = capitol;
    }

    /**
     * Casts on every call, so a capitol that is not an UpgradableCapitol fails here with a
     * ClassCastException.
     */
    private CapitolUpgrade upgrade() {
        return ((UpgradableCapitol) capitol).getCapitolUpgrade();
    }

    /**
     * A null resources entry, meaning no match for the owner, counts as not affordable. Each of
     * food, wood and ore must cover its own cost: 100 wood against a cost of 120 fails even if
     * food and ore are plentiful.
     */
    private static boolean canAfford(Resources res, ResourceCost cost) {
        return res != null
                && res.food >= cost.food && res.wood >= cost.wood && res.ore >= cost.ore;
    }

    @Override
    public AbilityButton getButton(Keybinding hotkey) {
        // The second condition is true while the capitol is unbuilt, or once it is at level 3 or
        // higher and not rebuilding.
        return new AbilityButton(
                "Upgrade",
                Identifier.fromNamespaceAndPath("minecraft", "textures/item/experience_bottle.png"),
                hotkey,
                () -> CursorClientEvents.getLeftClickAction() == UnitAction.UPGRADE_CAPITOL,
                () -> !capitol.isBuilt || (upgrade().getLevel() >= 3 && !capitol.isRebuilding()),
                () -> true,
                () -> {
                    CapitolUpgrade up = upgrade();
                    // A rebuild in progress skips the cost check, since joining a rebuild takes no
                    // payment in use either.
                    if (!capitol.isRebuilding()) {
                        // The cost is for the level after the current one, so a level 1 capitol
                        // looks up getCost(2). A null cost means there is no such level, and the
                        // click is dropped without any message.
                        ResourceCost cost = CapitolUpgrade.getCost(up.getLevel() + 1);
                        if (cost == null) return;
                        if (!canAfford(ResourcesClientEvents.getOwnResources(), cost)) {
                            HudClientEvents.showTemporaryMessage(I18n.get("abilities.reignofnether.upgrade_capitol.no_resources"));
                            return;
                        }
                    }
                    // This is reached only when the upgrade is affordable or a rebuild is running.
                    // It sets the left-click action and prompts the player to pick a worker.
                    CursorClientEvents.setLeftClickAction(UnitAction.UPGRADE_CAPITOL);
                    HudClientEvents.showTemporaryMessage(I18n.get("abilities.reignofnether.upgrade_capitol.pick_worker"));
                },
                null,
                new ArrayList<>(),
                this
        ) {
            @Override
            public void renderTooltip(GuiGraphicsExtractor poseStack, int mouseX, int mouseY) {
                // Rebuilds the lines before every render, so the shown level and cost follow the
                // capitol's current state.
                this.tooltipLines = UpgradeCapitol.this.getTooltip();
                super.renderTooltip(poseStack, mouseX, mouseY);
            }
        };
    }

    /**
     * While rebuilding, shows only the target level and a hint about adding workers. Otherwise it
     * shows the "next of 3" header, the cost when there is one, and the bonus lines. For example,
     * level 2 gives next = 3, which adds the repair bonus line.
     */
    private List<FormattedCharSequence> getTooltip() {
        CapitolUpgrade up = upgrade();
        List<FormattedCharSequence> lines = new ArrayList<>();

        if (capitol.isRebuilding()) {
            lines.add(fcs(I18n.get("abilities.reignofnether.upgrade_capitol.rebuilding",
                    up.getTargetLevel()), Style.EMPTY.withBold(true)));
            lines.add(fcs(I18n.get("abilities.reignofnether.upgrade_capitol.more_workers"), Style.EMPTY));
            return lines;
        }

        int next = up.getLevel() + 1;
        ResourceCost cost = CapitolUpgrade.getCost(next);
        lines.add(fcs(I18n.get("abilities.reignofnether.upgrade_capitol",
                next, 3), Style.EMPTY.withBold(true)));
        // When no cost exists for the next level, the cost line is left out and the rest of the
        // tooltip is unchanged.
        if (cost != null)
            lines.add(ResourceCosts.getFormattedCost(cost));
        lines.add(fcs("", Style.EMPTY));
        lines.add(fcs(I18n.get("abilities.reignofnether.upgrade_capitol.tooltip1"), Style.EMPTY));
        lines.add(fcs(I18n.get("abilities.reignofnether.upgrade_capitol.bonus_pop",
                10), Style.EMPTY.withColor(ChatFormatting.GREEN)));
        lines.add(fcs(I18n.get("abilities.reignofnether.upgrade_capitol.bonus_speed",
                Math.round(25.0f)), Style.EMPTY.withColor(ChatFormatting.GREEN)));
        lines.add(fcs(I18n.get("abilities.reignofnether.upgrade_capitol.bonus_hp"), Style.EMPTY.withColor(ChatFormatting.GREEN)));
        if (next == 3)
            lines.add(fcs(I18n.get("abilities.reignofnether.upgrade_capitol.bonus_repair"), Style.EMPTY.withColor(ChatFormatting.GREEN)));
        lines.add(fcs("", Style.EMPTY));
        lines.add(fcs(I18n.get("abilities.reignofnether.upgrade_capitol.tooltip2"), Style.EMPTY.withColor(0xA0A0A0)));
        return lines;
    }

    /**
     * Wraps a plain string as a single-style sequence so it can sit beside the preformatted cost
     * line.
     */
    private static FormattedCharSequence fcs(String s, Style style) {
        return FormattedCharSequence.forward(s, style);
    }

    @Override
    public void use(Level level, Building buildingUsing, LivingEntity target) {
        // Any building that is not an upgradable capitol ignores the click.
        if (!(buildingUsing instanceof UpgradableCapitol capitolBuilding))
            return;
        CapitolUpgrade up = capitolBuilding.getCapitolUpgrade();

        // The target must be both a WorkerUnit and a Unit, belong to the building's owner and be
        // alive. A null target fails the first instanceof check.
        boolean ownWorker = target instanceof WorkerUnit wUnit && wUnit instanceof Unit u
                && u.getOwnerName().equals(buildingUsing.ownerName) && target.isAlive();

        // The client side only gives feedback. It reports a wrong target first, then "max" only
        // when no rebuild is running, and otherwise plays a mason sound at the worker. It returns
        // before any resources or goals change.
        if (level.isClientSide()) {
            if (!ownWorker)
                HudClientEvents.showTemporaryMessage(I18n.get("abilities.reignofnether.upgrade_capitol.not_worker"));
            else if (!buildingUsing.isRebuilding() && !up.canUpgrade())
                HudClientEvents.showTemporaryMessage(I18n.get("abilities.reignofnether.upgrade_capitol.max"));
            else
                level.playLocalSound(target.getX(), target.getY(), target.getZ(),
                        SoundEvents.VILLAGER_WORK_MASON, target.getSoundSource(), 1.0f, 1.0f, false);
            return;
        }

        // The server ignores a wrong target silently, because the client has already shown the
        // message.
        if (!ownWorker) return;

        // During a rebuild no payment is taken and nothing new is started, so the extra worker
        // simply joins the build.
        if (!buildingUsing.isRebuilding()) {
            if (!up.canUpgrade()) return;
            ResourceCost cost = CapitolUpgrade.getCost(up.getLevel() + 1);
            Resources res = null;
            // Linear search over all resource entries. If several match, the last one wins, and if
            // none match, res stays null and canAfford fails.
            for (Resources r : ResourcesServerEvents.resourcesList)
                if (r.ownerName.equals(buildingUsing.ownerName)) res = r;
            // A null cost ends the call without a warning. Otherwise each resource's own
            // affordability flag is sent in the insufficient-resources warning.
            if (cost == null || !canAfford(res, cost)) {
                if (cost != null)
                    ResourcesClientboundPacket.warnInsufficientResources(buildingUsing.ownerName,
                            ResourcesServerEvents.canAfford(buildingUsing.ownerName, ResourceName.FOOD, cost.food),
                            ResourcesServerEvents.canAfford(buildingUsing.ownerName, ResourceName.WOOD, cost.wood),
                            ResourcesServerEvents.canAfford(buildingUsing.ownerName, ResourceName.ORE, cost.ore));
                return;
            }
            // Negative amounts subtract the full next-level cost before the upgrade starts.
            ResourcesServerEvents.addSubtractResources(new Resources(buildingUsing.ownerName,
                    -cost.food, -cost.wood, -cost.ore));
            up.start();
        }

        // Both casts hold because ownWorker proved the target is a WorkerUnit and a Unit. The Mob
        // cast further below assumes the target is also a Mob.
        WorkerUnit worker = (WorkerUnit) target;
        // Clears the worker's current orders, discards any saved gather state, notifies the stuck
        // handler of a new order and points its build/repair goal at the capitol.
        Unit.fullResetBehaviours((Unit) target);
        if (worker.getGatherResourceGoal() != null)
            worker.getGatherResourceGoal().saveData.delete();
        UnitStuckHandler.onOrder((Mob) target);
        worker.getBuildRepairGoal().setBuildingTarget(buildingUsing);
    }
}
