/*
 * Reports whether a machine block accepts automated transfer through a given face, based on its
 * block type and FACING property.
 */
package com.dratavia;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/** Decides which faces of a machine accept automated transfers. */
public final class AutomationPorts {
    public static boolean accepts(BlockState state, Direction direction) {
        if (state.getBlock() instanceof FiredMachineBlock) {
            return direction != state.getValue(FiredMachineBlock.FACING);
        } else if (state.getBlock() instanceof BarrelBlock) {
            return direction != state.getValue(BarrelBlock.FACING);
        } else if (state.getBlock() instanceof PotStillBlock) {
            // Pot stills also refuse the bottom face.
            return direction != state.getValue(PotStillBlock.FACING)
                    && direction != Direction.DOWN;
        } else if (state.getBlock() instanceof TransferPumpBlock) {
            // Pumps accept only along their axis: the facing side and the side opposite.
            return direction == state.getValue(TransferPumpBlock.FACING)
                    || direction == state.getValue(TransferPumpBlock.FACING).getOpposite();
        }

        // Any other block accepts every face.
        return true;
    }
}
