package com.britenix.reignofnether.hud.buttons;

import com.britenix.reignofnether.building.ProductionBuilding;
import com.britenix.reignofnether.cursor.CursorClientEvents;
import com.britenix.reignofnether.hud.Button;
import com.britenix.reignofnether.nation.NationClient;
import com.britenix.reignofnether.nation.NationServerboundPacket;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.UnitClientEvents;
import com.britenix.reignofnether.unit.UnitStance;
import com.britenix.reignofnether.unit.interfaces.AttackerUnit;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;

/** HUD buttons for what is selected that it does not carry itself: an own unit's stance, orders and flag, a queue. */
public class SelectionButtons {
    /**
     * The stance button (attackers) cycles the selected units on from the HUD unit's stance; the attack button (attackers)
     * arms an attack-move for the next left click on the ground; stop and hold position order the selected units; the
     * flag button plants a flag where it stands.
     */
    public static List<Button> forUnit(LivingEntity entity) {
        List<Button> buttons = new ArrayList<>();
        // Only attackers get the stance and attack buttons. Stop, hold position and the flag are
        // added for every unit passed in.
        if (entity instanceof AttackerUnit) {
            // The stance is read once, when the buttons are built. A click sends the action of the
            // stance after that value, and the tooltip names that value.
            UnitStance stance = UnitStance.get(entity);
            buttons.add(new Button("Stance", Button.itemIconSize,
                    Identifier.fromNamespaceAndPath("minecraft", "textures/item/iron_sword.png"), null,
                    () -> false, () -> false, () -> true,
                    () -> UnitClientEvents.sendUnitCommand(stance.next().getAction()), null,
                    List.of(FormattedCharSequence.forward(I18n.get(stance.getKey()), Style.EMPTY))));
            // This stays highlighted while attack-move is the armed left-click action. Clicking
            // only arms it; the order goes out on the next left click.
            buttons.add(new Button("Attack", Button.itemIconSize,
                    Identifier.fromNamespaceAndPath("minecraft", "textures/item/iron_axe.png"), null,
                    () -> CursorClientEvents.getLeftClickAction() == UnitAction.ATTACK_MOVE, () -> false, () -> true,
                    () -> CursorClientEvents.setLeftClickAction(UnitAction.ATTACK_MOVE), null,
                    List.of(FormattedCharSequence.forward("Attack: fight what is met on the way to the next left click", Style.EMPTY))));
        }
        buttons.add(new Button("Stop", Button.itemIconSize,
                Identifier.fromNamespaceAndPath("minecraft", "textures/item/barrier.png"), null,
                () -> false, () -> false, () -> true,
                () -> UnitClientEvents.sendUnitCommand(UnitAction.STOP), null,
                List.of(FormattedCharSequence.forward("Stop", Style.EMPTY))));
        buttons.add(new Button("Hold position", Button.itemIconSize,
                Identifier.fromNamespaceAndPath("minecraft", "textures/item/iron_chestplate.png"), null,
                () -> false, () -> false, () -> true,
                () -> UnitClientEvents.sendUnitCommand(UnitAction.HOLD), null,
                List.of(FormattedCharSequence.forward("Hold position", Style.EMPTY))));
        // This is the only button whose second condition can change: it holds while the player has
        // no own nation. The flag packet carries this entity's id, captured at build time.
        buttons.add(new Button("Territory flag", Button.itemIconSize,
                Identifier.fromNamespaceAndPath("minecraft", "textures/block/white_wool.png"), null,
                () -> false, () -> NationClient.getOwnNation() == null, () -> true,
                () -> NationServerboundPacket.placeTerritoryFlag(entity.getId()), null,
                List.of(FormattedCharSequence.forward("Plant a territory flag", Style.EMPTY))));
        return buttons;
    }

    /** One cancel button per queued item, the one in production first. */
    public static List<Button> queue(ProductionBuilding building) {
        // An empty queue gives an empty list.
        List<Button> buttons = new ArrayList<>();
        // Index 0 is the item in production, so only its cancel button gets true.
        for (int i = 0; i < building.productionQueue.size(); i++)
            buttons.add(building.productionQueue.get(i).getCancelButton(building, i == 0));
        return buttons;
    }
}
