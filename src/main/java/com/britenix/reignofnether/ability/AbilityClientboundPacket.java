/*
 * Carries a unit's entity id, an ability action and a cooldown from the server to every client.
 * The client then sets that cooldown on each of the unit's abilities whose action matches. The
 * buffer constructor must read the fields in the order encode writes them: int, enum, float.
 */
package com.britenix.reignofnether.ability;

import com.britenix.reignofnether.forge.api.distmarker.Dist;
import com.britenix.reignofnether.forge.fml.DistExecutor;
import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.forge.network.PacketDistributor;
import com.britenix.reignofnether.registrars.PacketHandler;
import com.britenix.reignofnether.unit.UnitAction;
import com.britenix.reignofnether.unit.interfaces.Unit;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;

// server -> clients: sets the cooldown of a unit's ability when the server started it on its own
public class AbilityClientboundPacket {
    private final int unitId;
    private final UnitAction action;
    private final float cooldown;

    /**
     * PacketDistributor.ALL sends it to every connected player, not only the unit's owner.
     */
    public static void sendSetCooldownPacket(int unitId, UnitAction action, float cooldown) {
        PacketHandler.INSTANCE.send(PacketDistributor.ALL.noArg(),
                new AbilityClientboundPacket(unitId, action, cooldown));
    }

    public AbilityClientboundPacket(int unitId, UnitAction action, float cooldown) {
        this.unitId = unitId;
        this.action = action;
        this.cooldown = cooldown;
    }

    /**
     * The read order mirrors encode; changing one side without the other misaligns every field
     * that follows.
     */
    public AbilityClientboundPacket(FriendlyByteBuf buffer) {
        this.unitId = buffer.readInt();
        this.action = buffer.readEnum(UnitAction.class);
        this.cooldown = buffer.readFloat();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeInt(unitId);
        buffer.writeEnum(action);
        buffer.writeFloat(cooldown);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // Runs as queued work on the client. Nothing happens when no world is loaded or the id is
        // not a Unit there. Ability.setCooldown clamps a negative value to 0.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null && mc.level.getEntity(unitId) instanceof Unit unit)
                for (Ability ability : unit.getAbilities())
                    if (ability.action == action)
                        ability.setCooldown(cooldown);
        }));
        ctx.get().setPacketHandled(true);
        return true;
    }
}
