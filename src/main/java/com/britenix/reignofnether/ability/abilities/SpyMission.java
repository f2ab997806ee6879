/*
 * Lets a spy start a sabotage or steal mission against a building, with the kind fixed at
 * construction. The kind selects the unit action, the cooldown, the icon, the label and the
 * tooltip text. When used, the target building is looked up on the current side. The client checks
 * it and shows a message if the order is invalid, while the server hands the building to the spy's
 * startMission. An off-cooldown check and a spy-unit check come before both paths.
 */
package com.britenix.reignofnether.ability.abilities;

import com.britenix.reignofnether.ability.Ability;
import com.britenix.reignofnether.building.Building;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.cursor.CursorClientEvents;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.hud.HudClientEvents;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.nation.NationClient;
import com.britenix.reignofnether.unit.Relationship;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.interfaces.Unit;
import com.britenix.reignofnether.unit.units.nations.SpyUnit;
import com.britenix.reignofnether.util.MyRenderer;

import java.util.List;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** Orders a spy to infiltrate an enemy building, either to sabotage it or to steal from it. */
public class SpyMission extends Ability {

    /**
     * Sabotage waits 60 seconds, 1200 ticks once multiplied by 20 in the constructor.
     */
    public static final int SABOTAGE_CD_SECONDS = 60;
    /**
     * Stealing waits twice as long, 120 seconds or 2400 ticks.
     */
    public static final int STEAL_CD_SECONDS = 120;

    public enum Kind { SABOTAGE, STEAL }
    /**
     * Read by clientProblem and by the button; being final, one instance never switches kind.
     */
    public final Kind kind;

    public SpyMission(SpyUnit spy, Kind kind) {
        // The ternaries choose action and cooldown together, e.g. STEAL gives SPY_STEAL with 120 *
        // 20 = 2400 ticks.
        super(kind == Kind.SABOTAGE ? UnitAction.SPY_SABOTAGE : UnitAction.SPY_STEAL,
                spy.level(),
                (kind == Kind.SABOTAGE ? SABOTAGE_CD_SECONDS : STEAL_CD_SECONDS) * 20,
                0, 0, false, true);
        this.kind = kind;
    }

    @Override
    public AbilityButton getButton(Keybinding hotkey) {
        // One flag drives every kind-specific choice below, so all the text and icons stay matched
        // to the kind.
        boolean sabotage = kind == Kind.SABOTAGE;
        String prefix = sabotage ? "abilities.reignofnether.spy_sabotage" : "abilities.reignofnether.spy_steal";
        // Shown in the icon line, so the text always matches the constructor's cooldown.
        int cdSeconds = sabotage ? SABOTAGE_CD_SECONDS : STEAL_CD_SECONDS;

        // The lambdas compare against and set the inherited action, so one button definition works
        // for both kinds. Math.round on 12f and 10f just gives the ints 12 and 10 for the tooltip.
        return new AbilityButton(
                sabotage ? "Sabotage" : "Steal",
                Identifier.fromNamespaceAndPath(
                        "minecraft",
                        sabotage ? "textures/item/flint_and_steel.png" : "textures/item/gold_nugget.png"),
                hotkey,
                () -> CursorClientEvents.getLeftClickAction() == action,
                () -> false,
                () -> true,
                () -> CursorClientEvents.setLeftClickAction(action),
                null,
                List.of(
                        FormattedCharSequence.forward(I18n.get(prefix), Style.EMPTY.withBold(true)),
                        FormattedCharSequence.forward("\ue004  " + cdSeconds + "s", MyRenderer.iconStyle),
                        sabotage
                                ? FormattedCharSequence.forward(
                                        I18n.get(prefix + ".tooltip1", Math.round(12f)),
                                        Style.EMPTY)
                                : FormattedCharSequence.forward(
                                        I18n.get(prefix + ".tooltip1",
                                                Math.round(10f),
                                                150),
                                        Style.EMPTY),
                        FormattedCharSequence.forward(
                                I18n.get("abilities.reignofnether.spy_mission.tooltip",
                                        2.5f, 5),
                                Style.EMPTY.withColor(0xA0A0A0))
                ),
                this
        );
    }

    @Override
    public void use(Level level, Unit unitUsing, BlockPos targetBp) {
        // A non-spy unit or one still on cooldown does nothing on either side.
        if (!(unitUsing instanceof SpyUnit spy) || !this.isOffCooldown())
            return;
        // The building is looked up on whichever side is running, so client and server each use
        // their own building lists.
        Building building = BuildingUtils.findBuilding(level.isClientSide(), targetBp);
        if (level.isClientSide()) {
            // The client only reports problems and sends nothing; when there is none, it stays
            // silent.
            String problem = this.clientProblem(building);
            if (problem != null)
                HudClientEvents.showTemporaryMessage(I18n.get(problem));
        } else {
            // The server does not run clientProblem here; it passes the building as found, which
            // may be null, to startMission.
            spy.startMission(this, building);
        }
    }

    /** Returns the i18n key of the reason the order is invalid, or null if it's valid. */
    private @Nullable String clientProblem(@Nullable Building building) {
        // Checked first because every later check reads fields of the building.
        if (building == null)
            return "hud.reignofnether.spy_no_building";
        Relationship rs = BuildingClientEvents.getPlayerToBuildingRelationship(building);
        // A building with an empty owner name counts as not an enemy, just as owned or friendly
        // ones do.
        if (building.ownerName.isEmpty() || rs == Relationship.OWNED || rs == Relationship.FRIENDLY)
            return "hud.reignofnether.spy_not_enemy";
        // Even an enemy building is refused when the nation relation does not allow spying.
        if (!NationClient.canISpyOn(building.ownerName))
            return "hud.reignofnether.spy_at_peace";
        // Only stealing needs a finished building that accepts resources; sabotage skips this
        // check.
        if (this.kind == Kind.STEAL && (!building.canAcceptResources || !building.isBuilt))
            return "hud.reignofnether.spy_not_storehouse";
        // Checks run in order and the first failure wins, e.g. an owned storehouse gives
        // spy_not_enemy, not spy_not_storehouse.
        return null;
    }
}
