/*
 * Mint is a production building that gives its owner a coin economy. On the client its four
 * buttons send treasury actions to the server: mint coins, and buy or sell food, wood or ore.
 * Their tooltips and grey-out are recomputed every frame from TreasuryClient state. On the server,
 * onBuilt, onTaxesCollected, onMinted and onTrade each play a sound and fire a coinBurst, and
 * destroy reports the loss to TreasuryServerEvents. The static getBuildButton unlocks placement
 * once a capitol exists, and refuses with a message when the local player already owns a Mint.
 */
package com.britenix.reignofnether.building.buildings.nations;

import com.britenix.reignofnether.building.BuildingBlock;
import com.britenix.reignofnether.building.BuildingBlockData;
import com.britenix.reignofnether.building.BuildingClientEvents;
import com.britenix.reignofnether.building.BuildingUtils;
import com.britenix.reignofnether.building.ProductionBuilding;
import com.britenix.reignofnether.hud.AbilityButton;
import com.britenix.reignofnether.hud.Button;
import com.britenix.reignofnether.keybinds.Keybinding;
import com.britenix.reignofnether.keybinds.Keybindings;
import com.britenix.reignofnether.nation.NationUtil;
import com.britenix.reignofnether.resources.ResourceCost;
import com.britenix.reignofnether.resources.ResourceCosts;
import com.britenix.reignofnether.resources.ResourceName;
import com.britenix.reignofnether.util.Faction;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;

public class Mint extends ProductionBuilding {

    public static final String buildingName = "Mint";
    public static final String structureName = "mint";
    /**
     * The constructor copies this one object into the building's cost fields, and the build-button
     * tooltip formats it, so changing it updates both places.
     */
    public static final ResourceCost cost = ResourceCost.Building(100, 300, 350, 0);
    public static final Identifier ICON = Identifier.fromNamespaceAndPath("minecraft", "textures/item/gold_ingot.png");

    /**
     * COIN_ICON is used only by the mint-coins button; ICON stands for the building itself and for
     * its build button.
     */
    public static final Identifier COIN_ICON =
            Identifier.fromNamespaceAndPath("reignofnether", "textures/icons/items/coin.png");

    public Mint(net.minecraft.world.level.Level level, BlockPos originPos, Rotation rotation, String ownerName) {
        // The "mint" structure's relative blocks are turned into world positions for this origin
        // and rotation before the superclass stores them.
        super(level, originPos, rotation, ownerName, BuildingUtils.getAbsoluteBlockData(
                        getRelativeBlockData(level),
                        level, originPos, rotation),
                false);
        this.name = Mint.buildingName;
        this.ownerName = ownerName;

        this.portraitBlock = Blocks.GOLD_BLOCK;
        this.icon = Mint.ICON;

        this.foodCost = Mint.cost.food;
        this.woodCost = Mint.cost.wood;
        this.oreCost = Mint.cost.ore;
        this.popSupply = Mint.cost.population;
        this.buildTimeModifier = 1.2F;
        this.startingBlockTypes.add(Blocks.POLISHED_ANDESITE);

        // The buttons are built only on the client because they rely on keybindings, I18n and
        // TreasuryClient; on the server, productionButtons keeps whatever the superclass set.
        if (level.isClientSide()) {
            // List.of makes the list immutable. The hotkeys run Q for minting, then W, E and R for
            // the food, wood and ore markets.
            this.productionButtons = List.of(
                    mintButton(Keybindings.keyQ),
                    marketButton(ResourceName.FOOD,
                            "textures/icons/items/wheat.png", Keybindings.keyW),
                    marketButton(ResourceName.WOOD,
                            "textures/icons/items/wood.png", Keybindings.keyE),
                    marketButton(ResourceName.ORE,
                            "textures/icons/items/iron_ore.png", Keybindings.keyR)
            );
        }
    }

    @Override
    public Faction getFaction() {
        // The faction is looked up from the owner's nation on every call rather than cached on the
        // building.
        return NationUtil.getFaction(this.level, this.ownerName);
    }

    public static ArrayList<BuildingBlock> getRelativeBlockData(LevelAccessor level) {
        return BuildingBlockData.getBuildingBlocks(Mint.structureName, level);
    }

    @Override
    public void onBuilt() {
        super.onBuilt();
        // The ServerLevel guard makes this a no-op on the client. On the server, playSound with a
        // null player and sendParticles both reach every nearby client.
        if (this.level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            serverLevel.playSound(null, this.centrePos,
                    net.minecraft.sounds.SoundEvents.BELL_BLOCK,
                    net.minecraft.sounds.SoundSource.BLOCKS, 2F, 1.2F);
            // Completion fires 40 nuggets, the largest burst in this class; minting fires 16, a
            // trade 6, and taxes at most 24.
            coinBurst(serverLevel, 40);
        }
    }

    @Override
    public void destroy(net.minecraft.server.level.ServerLevel serverLevel) {
        super.destroy(serverLevel);
        // This runs after super.destroy, so the treasury is told only once the building's own
        // teardown has finished.
        com.britenix.reignofnether.treasury.TreasuryServerEvents.onMintDestroyed(this);
    }

    /** Coin burst and sound when taxes are collected; more coins the larger the amount.
     *  Server-side, so every player sees it. */
    public void onTaxesCollected(int amount) {
        if (this.level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            // Integer division sets the nugget count: amount 9 gives 4+3=7, amount 0 gives 4, and
            // any amount from 60 upward is capped at 24.
            coinBurst(serverLevel, Math.min(24, 4 + amount / 3));
            // The +0.5 offsets centre the sound in the middle of the centre block; the other hooks
            // pass the BlockPos itself.
            serverLevel.playSound(null, this.centrePos.getX() + 0.5, this.centrePos.getY() + 0.5, this.centrePos.getZ() + 0.5,
                    net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_GOLD,
                    net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.3F);
        }
    }

    /** A batch of freshly minted coins. Server-side particles + sound so it shows
     *  for every player, not just the one who minted. */
    public void onMinted() {
        if (this.level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            serverLevel.playSound(null, this.centrePos, net.minecraft.sounds.SoundEvents.ANVIL_USE,
                    net.minecraft.sounds.SoundSource.BLOCKS, 0.8F, 1.1F);
            serverLevel.playSound(null, this.centrePos, net.minecraft.sounds.SoundEvents.BLASTFURNACE_FIRE_CRACKLE,
                    net.minecraft.sounds.SoundSource.BLOCKS, 1.5F, 1.0F);
            // Eight lava sparks appear 1.5 blocks above the centre block, spread 1.2 blocks
            // horizontally and 0.4 vertically, with zero speed.
            serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.LAVA,
                    this.centrePos.getX() + 0.5, this.centrePos.getY() + 1.5, this.centrePos.getZ() + 0.5,
                    8, 1.2, 0.4, 1.2, 0.0);
            // The lava sparks are followed by a mid-sized coin burst of 16.
            coinBurst(serverLevel, 16);
        }
    }

    /** A market exchange: a small coin burst plus the villager trade sound. */
    public void onTrade() {
        if (this.level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            serverLevel.playSound(null, this.centrePos,
                    net.minecraft.sounds.SoundEvents.VILLAGER_TRADE,
                    net.minecraft.sounds.SoundSource.BLOCKS, 0.8F, 1.0F);
            coinBurst(serverLevel, 6);
        }
    }

    /** Server-side gold pop, visible to every player: gold-nugget item particles
     *  plus wax-on glints near the top of the building. */
    private void coinBurst(net.minecraft.server.level.ServerLevel serverLevel, int count) {
        // gold nuggets bursting out near the top of the building
        serverLevel.sendParticles(
                new net.minecraft.core.particles.ItemParticleOption(
                        net.minecraft.core.particles.ParticleTypes.ITEM, net.minecraft.world.item.Items.GOLD_NUGGET),
                this.centrePos.getX() + 0.5, maxCorner.getY() - 2, this.centrePos.getZ() + 0.5,
                count, 2D, 0.6D, 2D, 0.12D);
        // wax glints around them
        serverLevel.sendParticles(net.minecraft.core.particles.ParticleTypes.WAX_ON,
                this.centrePos.getX() + 0.5, maxCorner.getY() - 1, this.centrePos.getZ() + 0.5,
                Math.max(2, count / 4), 2.5D, 1.0D, 2.5D, 0.02D);
    }

    // Every 20 ticks while the mint is built and its owner has coins, a wax-glint
    // mote rises around it. Client-side, and skipped if fog of war hides the Mint.
    @Override
    public void tick(net.minecraft.world.level.Level level) {
        // The superclass tick runs on both sides before the client-only visuals below.
        super.tick(level);
        // The cheap checks come first (client side, built, one tick in 20), then the owner's coin
        // count, then fog of war; with fog disabled, the bright-chunk test is skipped.
        if (level.isClientSide() && this.isBuilt && this.tickAge % 20 == 0
                && com.britenix.reignofnether.treasury.TreasuryClient.getCoins(this.ownerName) > 0
                && (!com.britenix.reignofnether.fogofwar.FogOfWarClientEvents.isEnabled()
                || com.britenix.reignofnether.fogofwar.FogOfWarClientEvents.isInBrightChunk(this.centrePos))) {
            var random = level.getRandom();
            // The mote spawns around the centre with a Gaussian spread of 2 blocks on x and z,
            // between 3 and 6 blocks above the footprint's base, and drifts up at 0.02 per tick.
            level.addParticle(net.minecraft.core.particles.ParticleTypes.WAX_ON,
                    this.centrePos.getX() + 0.5 + random.nextGaussian() * 2D,
                    this.minCorner.getY() + 3 + random.nextDouble() * 3D,
                    this.centrePos.getZ() + 0.5 + random.nextGaussian() * 2D,
                    0D, 0.02D, 0D);
        }
    }

    /**
     * A Button whose tooltip and grey-out are recomputed each frame from the
     * live treasury state, so price trends and the mint cooldown stay current
     * without an HUD rebuild. The render() override refreshes them on the
     * instance before calling super.
     */
    private static Button liveButton(String name, Identifier icon, Keybinding hotkey, Supplier<Boolean> unlocked,
                                     Runnable activate, Runnable rightClick,
                                     Supplier<List<net.minecraft.util.FormattedCharSequence>> tooltip,
                                     Supplier<Float> grey) {
        // The supplied tooltip is read once here so the button starts with lines, then read again
        // on every render. Every supplier passed in therefore runs each frame on the client and
        // should stay cheap.
        return new Button(name, 14, icon, hotkey,
                () -> false, () -> false, unlocked, activate, rightClick, tooltip.get()) {
            @Override
            public void render(GuiGraphicsExtractor poseStack, int x, int y, int mouseX, int mouseY) {
                // Both fields are overwritten before super.render, so the superclass always draws
                // the values from this frame.
                this.tooltipLines = tooltip.get();
                this.greyPercent = grey.get();
                super.render(poseStack, x, y, mouseX, mouseY);
            }
        };
    }

    /**
     * This wraps a whole string in one style, giving one tooltip line.
     */
    private static net.minecraft.util.FormattedCharSequence line(String text, Style style) {
        return net.minecraft.util.FormattedCharSequence.forward(text, style);
    }

    private static Button mintButton(Keybinding hotkey) {
        // The button is unlocked only while the client-side mint cooldown is zero or less. A click
        // sends a MINT packet, and right-click does nothing here (null).
        return liveButton("Mint Coins", COIN_ICON, hotkey,
                () -> com.britenix.reignofnether.treasury.TreasuryClient.getMintCooldown() <= 0,
                () -> com.britenix.reignofnether.treasury.TreasuryServerboundPacket.send(
                        com.britenix.reignofnether.treasury.TreasuryServerEvents.Action.MINT),
                null,
                () -> List.of(
                        line(net.minecraft.client.resources.language.I18n.get("buildings.nations.reignofnether.mint.mint_coins"),
                                Style.EMPTY.withBold(true)),
                        line(net.minecraft.client.resources.language.I18n.get("buildings.nations.reignofnether.mint.mint_coins.tooltip1",
                                        100,
                                        55),
                                Style.EMPTY),
                        line(net.minecraft.client.resources.language.I18n.get("buildings.nations.reignofnether.mint.cooldown",
                                        10),
                                Style.EMPTY.withColor(0xA0A0A0))),
                () -> com.britenix.reignofnether.treasury.TreasuryClient.getCooldownFraction(0));
    }

    private static Button marketButton(com.britenix.reignofnether.resources.ResourceName res,
                                       String iconPath, Keybinding hotkey) {
        // Only FOOD and WOOD are matched explicitly; every other ResourceName falls to the ore
        // actions in both switches.
        var buy = switch (res) {
            case FOOD -> com.britenix.reignofnether.treasury.TreasuryServerEvents.Action.BUY_FOOD;
            case WOOD -> com.britenix.reignofnether.treasury.TreasuryServerEvents.Action.BUY_WOOD;
            default -> com.britenix.reignofnether.treasury.TreasuryServerEvents.Action.BUY_ORE;
        };
        var sell = switch (res) {
            case FOOD -> com.britenix.reignofnether.treasury.TreasuryServerEvents.Action.SELL_FOOD;
            case WOOD -> com.britenix.reignofnether.treasury.TreasuryServerEvents.Action.SELL_WOOD;
            default -> com.britenix.reignofnether.treasury.TreasuryServerEvents.Action.SELL_ORE;
        };
        // The enum name is lower-cased into a translation key, for example WOOD becomes
        // "resources.reignofnether.wood".
        String resKey = "resources.reignofnether." + res.name().toLowerCase();
        // The button name uses the raw enum name, giving "Market FOOD"; the player sees the
        // translated tooltip title.
        return liveButton("Market " + res.name(),
                Identifier.fromNamespaceAndPath("reignofnether", iconPath), hotkey,
                () -> true,
                // shift-click sells, plain click buys
                () -> com.britenix.reignofnether.treasury.TreasuryServerboundPacket.send(
                        Keybindings.shiftMod.isDown() ? sell : buy),
                // right-click always sells
                () -> com.britenix.reignofnether.treasury.TreasuryServerboundPacket.send(sell),
                () -> {
                    // A positive trend adds " ▲" in red, a negative one adds " ▼" in green, and
                    // zero adds no suffix and uses white. Only the buy line takes this colour.
                    int trend = com.britenix.reignofnether.treasury.TreasuryClient.priceTrend(res);
                    String trendStr = trend > 0 ? " ▲" : trend < 0 ? " ▼" : "";
                    int trendColour = trend > 0 ? 0xFF7777 : trend < 0 ? 0x77FF77 : 0xFFFFFF;
                    return List.of(
                            line(net.minecraft.client.resources.language.I18n.get("buildings.nations.reignofnether.mint.market", net.minecraft.client.resources.language.I18n.get(resKey)),
                                    Style.EMPTY.withBold(true)),
                            line(net.minecraft.client.resources.language.I18n.get("buildings.nations.reignofnether.mint.market.buy",
                                            100,
                                            com.britenix.reignofnether.treasury.TreasuryClient.buyPrice(res)) + trendStr,
                                    Style.EMPTY.withColor(trendColour)),
                            line(net.minecraft.client.resources.language.I18n.get("buildings.nations.reignofnether.mint.market.sell",
                                            100,
                                            com.britenix.reignofnether.treasury.TreasuryClient.sellPrice(res)),
                                    Style.EMPTY),
                            line(net.minecraft.client.resources.language.I18n.get("buildings.nations.reignofnether.mint.market.tooltip"),
                                    Style.EMPTY.withColor(0xA0A0A0)));
                },
                () -> 0.0F);
    }

    /** Available once any capitol building is finished, or with the cheat enabled. */
    private static boolean hasCapitol() {
        // This checks the client's own finished buildings, so it only makes sense on the client.
        // Any one of the three buildings, or the named cheat, is enough.
        return BuildingClientEvents.hasFinishedBuilding("Town Centre") ||
                BuildingClientEvents.hasFinishedBuilding("Mausoleum") ||
                BuildingClientEvents.hasFinishedBuilding("Central Portal") ||
                com.britenix.reignofnether.research.ResearchClient.hasCheat("modifythephasevariance");
    }

    /** Whether the given owner already has a Mint, queried client or server side. */
    public static boolean ownsMint(boolean isClientSide, String ownerName) {
        // The isClientSide flag picks which side's building list to scan. Any Mint instance
        // counts, whether or not it is finished.
        java.util.List<com.britenix.reignofnether.building.Building> buildings = isClientSide
                ? com.britenix.reignofnether.building.BuildingClientEvents.getBuildings()
                : com.britenix.reignofnether.building.BuildingServerEvents.getBuildings();
        for (com.britenix.reignofnether.building.Building building : buildings)
            if (building instanceof Mint && building.ownerName.equals(ownerName)) return true;
        return false;
    }

    public static AbilityButton getBuildButton(Keybinding hotkey) {
        // The button shows as selected while Mint is the pending placement. It is unlocked through
        // hasCapitol.
        return new AbilityButton(
                "Mint",
                Mint.ICON,
                hotkey,
                () -> BuildingClientEvents.getBuildingToPlace() == Mint.class,
                () -> false,
                Mint::hasCapitol,
                () -> {
                    // only one Mint per owner — show a message if one already exists
                    net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
                    // The owner check uses the local player's display name; if there is no player
                    // yet, the click goes straight to placement mode.
                    if (mc.player != null && ownsMint(true, mc.player.getName().getString()))
                        com.britenix.reignofnether.hud.HudClientEvents.showTemporaryMessage(
                                net.minecraft.client.resources.language.I18n.get("building.reignofnether.mint_limit"));
                    else
                        BuildingClientEvents.setBuildingToPlace(Mint.class);
                },
                null,
                List.of(
                        net.minecraft.util.FormattedCharSequence.forward(net.minecraft.client.resources.language.I18n.get("buildings.nations.reignofnether.mint"), Style.EMPTY.withBold(true)),
                        ResourceCosts.getFormattedCost(Mint.cost),
                        net.minecraft.util.FormattedCharSequence.forward("", Style.EMPTY),
                        net.minecraft.util.FormattedCharSequence.forward(
                                net.minecraft.client.resources.language.I18n.get(
                                        "buildings.nations.reignofnether.mint.tooltip1",
                                        5,
                                        4,
                                        20),
                                Style.EMPTY),
                        net.minecraft.util.FormattedCharSequence.forward(net.minecraft.client.resources.language.I18n.get("buildings.nations.reignofnether.mint.tooltip2"), Style.EMPTY),
                        net.minecraft.util.FormattedCharSequence.forward(net.minecraft.client.resources.language.I18n.get("buildings.nations.reignofnether.mint.tooltip3"), Style.EMPTY),
                        net.minecraft.util.FormattedCharSequence.forward("", Style.EMPTY),
                        net.minecraft.util.FormattedCharSequence.forward(net.minecraft.client.resources.language.I18n.get("buildings.nations.reignofnether.mint.tooltip4"), Style.EMPTY.withColor(0xA0A0A0))
                ),
                null
        );
    }
}
