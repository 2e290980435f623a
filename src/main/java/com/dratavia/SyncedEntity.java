package com.dratavia;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Base of the mod's block entities: everything they save also goes to the clients, which draw
 * and show it. Mutators call {@link #sync()}; a change that clients need not see yet only calls
 * setChanged.
 */
public abstract class SyncedEntity extends BlockEntity {

    protected SyncedEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Marks the entity for saving and, on the server, sends its data to the clients watching it.
     * An entity not yet in a level (a test's loose copy) is only marked.
     */
    public void sync() {
        setChanged();
        if (level != null && !level.isClientSide)
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full saved data. The id and position keep the tag from ever being empty, because
        // clients skip an empty update: an emptied cooler would keep showing its last drink.
        return saveWithFullMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag, loaded on the client through loadAdditional.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
