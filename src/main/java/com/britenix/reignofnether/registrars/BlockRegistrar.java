package com.britenix.reignofnether.registrars;

import com.britenix.reignofnether.forge.registries.DeferredRegister;
import com.britenix.reignofnether.forge.registries.ForgeRegistries;
import com.britenix.reignofnether.forge.registries.RegistryObject;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The mod's blocks. The start calls {@link #register()} once. */
public final class BlockRegistrar {
    /**
     * Blocks join this register as the static fields are initialized, which is before register()
     * runs.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "reignofnether");

    // magma that mined ore turns into inside nether-converted ground: looks like magma, burns no one
    public static final RegistryObject<Block> WALKABLE_MAGMA_BLOCK = BLOCKS.register("walkable_magma_block",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.MAGMA_BLOCK)));

    private BlockRegistrar() {}

    public static void register() {
        BLOCKS.register();
    }
}
