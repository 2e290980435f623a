package com.dratavia;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The upper section the brew kettle and the still once had. The machines are single blocks now,
 * so this is only found in older worlds: its base removes it when it ticks or is broken
 * (FiredMachineBlock), and removing it leaves the base alone.
 */
public class MachineTopBlock extends Block {

    // Looked up lazily: the base is registered after this block is constructed.
    private final Supplier<Block> base;

    public MachineTopBlock(Supplier<Block> base) {
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.CAULDRON).noOcclusion());
        this.base = base;
    }

    /** Whether this is the top section of the given machine block. */
    public boolean belongsTo(Block block) {
        return block == base.get();
    }
}
