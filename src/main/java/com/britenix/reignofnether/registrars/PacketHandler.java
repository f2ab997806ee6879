/*
 * Sets up a single network channel for the mod and gives the rest of the code one way to send
 * packets to clients. init() builds the channel and registers each packet class with its
 * direction, writer, reading constructor and handler. It hands out numeric ids in call order
 * through the shared nextId counter. send() picks one player or all players as the destination and
 * does nothing while INSTANCE is still null, so init() has to run before any packet can leave.
 */
package com.britenix.reignofnether.registrars;

import com.britenix.reignofnether.ability.AbilityClientboundPacket;
import com.britenix.reignofnether.alliance.AllianceClientboundAddPacket;
import com.britenix.reignofnether.alliance.AllianceClientboundRemovePacket;
import com.britenix.reignofnether.astral.AstralClientboundPacket;
import com.britenix.reignofnether.building.BuildingClientboundPacket;
import com.britenix.reignofnether.building.BuildingServerboundPacket;
import com.britenix.reignofnether.building.walls.WallCannonClientboundPacket;
import com.britenix.reignofnether.building.walls.WallServerboundPacket;
import com.britenix.reignofnether.fogofwar.FogOfWarClientboundPacket;
import com.britenix.reignofnether.forge.network.NetworkDirection;
import com.britenix.reignofnether.forge.network.NetworkEvent;
import com.britenix.reignofnether.forge.network.PacketDistributor;
import com.britenix.reignofnether.forge.network.simple.SimpleChannel;
import com.britenix.reignofnether.nation.NationClientboundPacket;
import com.britenix.reignofnether.nation.NationServerboundPacket;
import com.britenix.reignofnether.player.PlayerClientboundPacket;
import com.britenix.reignofnether.player.PlayerServerboundPacket;
import com.britenix.reignofnether.research.ResearchClientboundPacket;
import com.britenix.reignofnether.resources.ResourcesClientboundPacket;
import com.britenix.reignofnether.ruler.RulerClientboundPacket;
import com.britenix.reignofnether.ruler.RulerCombatPacket;
import com.britenix.reignofnether.ruler.RulerServerboundPacket;
import com.britenix.reignofnether.sounds.SoundClientboundPacket;
import com.britenix.reignofnether.team.TeamInvitePacket;
import com.britenix.reignofnether.team.TeamResetPacket;
import com.britenix.reignofnether.team.TeamStatsClientboundPacket;
import com.britenix.reignofnether.team.TeamSyncPacket;
import com.britenix.reignofnether.treasury.TreasuryClientboundPacket;
import com.britenix.reignofnether.treasury.TreasuryServerboundPacket;
import com.britenix.reignofnether.unit.packets.UnitActionServerboundPacket;
import com.britenix.reignofnether.unitcontrol.UnitControlClientboundPacket;
import com.britenix.reignofnether.unitcontrol.UnitControlMovementPacket;
import com.britenix.reignofnether.unitcontrol.UnitControlReleaseControlPacket;
import com.britenix.reignofnether.unitcontrol.UnitControlTakeControlPacket;
import com.britenix.reignofnether.workforce.WorkforceClientboundPacket;
import com.britenix.reignofnether.workforce.WorkforceServerboundPacket;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

import static com.britenix.reignofnether.forge.network.NetworkDirection.PLAY_TO_CLIENT;
import static com.britenix.reignofnether.forge.network.NetworkDirection.PLAY_TO_SERVER;

import org.jspecify.annotations.Nullable;

/** The mod's one packet channel; the start calls {@link #init()} once to register every packet. */
public final class PacketHandler {
    /**
     * Null until init() runs. send() checks for this, so calls made before start-up are dropped
     * rather than failing, while register() reads it without a check and relies on init() having
     * assigned it first.
     */
    public static SimpleChannel INSTANCE;

    /**
     * Next message id to hand out; register() reads it and then increments it, so the first packet
     * registered gets 0 and the next gets 1.
     */
    private static int nextId = 0;

    /**
     * Only static members, so no instances are made.
     */
    private PacketHandler() {}

    /** To the one client, or to every client when target is null; nothing before {@link #init()}. */
    public static void send(Object packet, @Nullable ServerPlayer target) {
        // Before init() there is no channel, and the packet is discarded silently, with no error
        // and no queueing.
        if (INSTANCE == null)
            return;
        // Null selects the ALL distributor, so for example ResearchClientboundPacket.setCheat
        // without a target reaches every connected client; otherwise the lambda captures the one
        // player.
        if (target == null)
            INSTANCE.send(PacketDistributor.ALL.noArg(), packet);
        else
            INSTANCE.send(PacketDistributor.PLAYER.with(() -> target), packet);
    }

    public static void init() {
        // The channel must exist before the register calls below, since register() uses INSTANCE
        // directly.
        INSTANCE = new SimpleChannel();
        // Ids follow this call order: this first packet gets 0, and RulerCombatPacket, the
        // thirty-second, gets 31. Moving, removing or inserting a line shifts the id of every
        // packet after it, while adding a new one at the end leaves existing ids unchanged.
        register(ResourcesClientboundPacket.class, PLAY_TO_CLIENT, ResourcesClientboundPacket::encode, ResourcesClientboundPacket::new, ResourcesClientboundPacket::handle);
        register(TreasuryServerboundPacket.class, PLAY_TO_SERVER, TreasuryServerboundPacket::encode, TreasuryServerboundPacket::new, TreasuryServerboundPacket::handle);
        register(TreasuryClientboundPacket.class, PLAY_TO_CLIENT, TreasuryClientboundPacket::encode, TreasuryClientboundPacket::new, TreasuryClientboundPacket::handle);
        register(AstralClientboundPacket.class, PLAY_TO_CLIENT, AstralClientboundPacket::encode, AstralClientboundPacket::new, AstralClientboundPacket::handle);
        register(WorkforceServerboundPacket.class, PLAY_TO_SERVER, WorkforceServerboundPacket::encode, WorkforceServerboundPacket::new, WorkforceServerboundPacket::handle);
        register(WorkforceClientboundPacket.class, PLAY_TO_CLIENT, WorkforceClientboundPacket::encode, WorkforceClientboundPacket::new, WorkforceClientboundPacket::handle);
        register(WallServerboundPacket.class, PLAY_TO_SERVER, WallServerboundPacket::encode, WallServerboundPacket::new, WallServerboundPacket::handle);
        register(WallCannonClientboundPacket.class, PLAY_TO_CLIENT, WallCannonClientboundPacket::encode, WallCannonClientboundPacket::new, WallCannonClientboundPacket::handle);
        register(SoundClientboundPacket.class, PLAY_TO_CLIENT, SoundClientboundPacket::encode, SoundClientboundPacket::new, SoundClientboundPacket::handle);
        register(PlayerServerboundPacket.class, PLAY_TO_SERVER, PlayerServerboundPacket::encode, PlayerServerboundPacket::new, PlayerServerboundPacket::handle);
        register(PlayerClientboundPacket.class, PLAY_TO_CLIENT, PlayerClientboundPacket::encode, PlayerClientboundPacket::new, PlayerClientboundPacket::handle);
        register(ResearchClientboundPacket.class, PLAY_TO_CLIENT, ResearchClientboundPacket::encode, ResearchClientboundPacket::new, ResearchClientboundPacket::handle);
        // The alliance, unit-control and team packets write themselves with toBytes rather than
        // encode. register() accepts any matching method reference, so the method name does not
        // matter.
        register(AllianceClientboundAddPacket.class, PLAY_TO_CLIENT, AllianceClientboundAddPacket::toBytes, AllianceClientboundAddPacket::new, AllianceClientboundAddPacket::handle);
        register(AllianceClientboundRemovePacket.class, PLAY_TO_CLIENT, AllianceClientboundRemovePacket::toBytes, AllianceClientboundRemovePacket::new, AllianceClientboundRemovePacket::handle);
        register(AbilityClientboundPacket.class, PLAY_TO_CLIENT, AbilityClientboundPacket::encode, AbilityClientboundPacket::new, AbilityClientboundPacket::handle);
        register(FogOfWarClientboundPacket.class, PLAY_TO_CLIENT, FogOfWarClientboundPacket::encode, FogOfWarClientboundPacket::new, FogOfWarClientboundPacket::handle);
        register(BuildingServerboundPacket.class, PLAY_TO_SERVER, BuildingServerboundPacket::encode, BuildingServerboundPacket::new, BuildingServerboundPacket::handle);
        register(BuildingClientboundPacket.class, PLAY_TO_CLIENT, BuildingClientboundPacket::encode, BuildingClientboundPacket::new, BuildingClientboundPacket::handle);
        register(NationServerboundPacket.class, PLAY_TO_SERVER, NationServerboundPacket::encode, NationServerboundPacket::new, NationServerboundPacket::handle);
        register(NationClientboundPacket.class, PLAY_TO_CLIENT, NationClientboundPacket::encode, NationClientboundPacket::new, NationClientboundPacket::handle);
        register(UnitActionServerboundPacket.class, PLAY_TO_SERVER, UnitActionServerboundPacket::encode, UnitActionServerboundPacket::new, UnitActionServerboundPacket::handle);
        // These three unit-control packets travel from client to server, while
        // UnitControlClientboundPacket just below goes the other way; each class is bound to a
        // single direction.
        register(UnitControlTakeControlPacket.class, PLAY_TO_SERVER, UnitControlTakeControlPacket::toBytes, UnitControlTakeControlPacket::new, UnitControlTakeControlPacket::handle);
        register(UnitControlMovementPacket.class, PLAY_TO_SERVER, UnitControlMovementPacket::toBytes, UnitControlMovementPacket::new, UnitControlMovementPacket::handle);
        register(UnitControlReleaseControlPacket.class, PLAY_TO_SERVER, UnitControlReleaseControlPacket::toBytes, UnitControlReleaseControlPacket::new, UnitControlReleaseControlPacket::handle);
        register(UnitControlClientboundPacket.class, PLAY_TO_CLIENT, UnitControlClientboundPacket::toBytes, UnitControlClientboundPacket::new, UnitControlClientboundPacket::handle);
        register(TeamSyncPacket.class, PLAY_TO_CLIENT, TeamSyncPacket::toBytes, TeamSyncPacket::new, TeamSyncPacket::handle);
        register(TeamInvitePacket.class, PLAY_TO_CLIENT, TeamInvitePacket::toBytes, TeamInvitePacket::new, TeamInvitePacket::handle);
        register(TeamResetPacket.class, PLAY_TO_CLIENT, TeamResetPacket::toBytes, TeamResetPacket::new, TeamResetPacket::handle);
        register(TeamStatsClientboundPacket.class, PLAY_TO_CLIENT, TeamStatsClientboundPacket::encode, TeamStatsClientboundPacket::new, TeamStatsClientboundPacket::handle);
        register(RulerServerboundPacket.class, PLAY_TO_SERVER, RulerServerboundPacket::encode, RulerServerboundPacket::new, RulerServerboundPacket::handle);
        register(RulerClientboundPacket.class, PLAY_TO_CLIENT, RulerClientboundPacket::encode, RulerClientboundPacket::new, RulerClientboundPacket::handle);
        // RulerCombatPacket is serverbound although its name does not say so; the direction
        // argument, not the class name, decides which way it may travel.
        register(RulerCombatPacket.class, PLAY_TO_SERVER, RulerCombatPacket::encode, RulerCombatPacket::new, RulerCombatPacket::handle);
    }

    /**
     * The type parameter M ties the class, writer, reading constructor and handler to one packet
     * type, so a mismatched method reference fails to compile instead of failing at runtime. The
     * Boolean result is what each packet's handle method returns, for example true after marking
     * the packet handled.
     */
    private static <M> void register(Class<M> cls, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiFunction<M, Supplier<NetworkEvent.Context>, Boolean> handler) {
        // nextId++ uses the current value and then advances it, so each call gets a distinct id;
        // the builder chain ends with add(), which completes the registration.
        INSTANCE.messageBuilder(cls, nextId++, direction)
            .encoder(encoder).decoder(decoder).consumerMainThread(handler).add();
    }
}
