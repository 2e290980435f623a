// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: only the members dratavia and the stand-in call.
package net.minecraft.network.protocol.game;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** A block entity's data for the clients: its type and its update tag, as taken when the packet is made. */
public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockEntityType<?> type;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockEntityType<?> type, CompoundTag tag) {
        this.type = type;
        this.tag = tag;
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity entity) {
        return new ClientboundBlockEntityDataPacket(entity.getType(), entity.getUpdateTag(entity.getLevel().registryAccess()).copy());
    }

    public BlockEntityType<?> getType() { return type; }

    public CompoundTag getTag() { return tag; }
}
