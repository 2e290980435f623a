// Stand-in for Minecraft's FriendlyByteBuf: only the members dratavia calls.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** A netty buffer with Minecraft's extra wire formats on top. */
public class FriendlyByteBuf extends WrappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    /** Seven bits a byte, low bits first; the high bit marks that another byte follows. */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    /** UTF-8 bytes after their count as a VarInt. */
    public FriendlyByteBuf writeUtf(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /**
     * No length limit in this stub, unlike Minecraft, which throws on a string longer than its
     * maximum.
     */
    public String readUtf() {
        int length = readVarInt();
        String text = toString(readerIndex(), length, StandardCharsets.UTF_8);
        skipBytes(length);
        return text;
    }

    /** A tag tree: each tag as its type id and then its value; lists and compounds give their size first. */
    public FriendlyByteBuf writeNbt(Tag tag) {
        CompoundTag holder = new CompoundTag();
        holder.put("", tag);
        writeTag(holder, "");
        return this;
    }

    public CompoundTag readNbt() {
        return readTag() instanceof CompoundTag tag ? tag : null;
    }

    // Primitive tags are read and made through a compound holding them, the tags' public face.
    private void writeTag(CompoundTag holder, String key) {
        Tag tag = holder.get(key);
        writeByte(tag.getId());
        switch (tag.getId()) {
            case Tag.TAG_BYTE -> writeByte(holder.getByte(key));
            case Tag.TAG_INT -> writeInt(holder.getInt(key));
            case Tag.TAG_LONG -> writeLong(holder.getLong(key));
            case Tag.TAG_FLOAT -> writeFloat(holder.getFloat(key));
            case Tag.TAG_DOUBLE -> writeDouble(holder.getDouble(key));
            case Tag.TAG_STRING -> writeUtf(holder.getString(key));
            case Tag.TAG_INT_ARRAY -> {
                int[] values = holder.getIntArray(key);
                writeVarInt(values.length);
                for (int value : values) writeInt(value);
            }
            case Tag.TAG_LONG_ARRAY -> {
                long[] values = holder.getLongArray(key);
                writeVarInt(values.length);
                for (long value : values) writeLong(value);
            }
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) tag;
                writeVarInt(list.size());
                for (Tag element : list) writeNbt(element);
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = (CompoundTag) tag;
                writeVarInt(compound.size());
                for (String name : compound.getAllKeys()) {
                    writeUtf(name);
                    writeTag(compound, name);
                }
            }
            // Short and byte-array tags throw here in both directions, though Minecraft writes and
            // reads them.
            default -> throw new IllegalArgumentException("Cannot write tag type " + tag.getId());
        }
    }

    private Tag readTag() {
        byte id = readByte();
        CompoundTag holder = new CompoundTag();
        switch (id) {
            case Tag.TAG_BYTE -> holder.putByte("", readByte());
            case Tag.TAG_INT -> holder.putInt("", readInt());
            case Tag.TAG_LONG -> holder.putLong("", readLong());
            case Tag.TAG_FLOAT -> holder.putFloat("", readFloat());
            case Tag.TAG_DOUBLE -> holder.putDouble("", readDouble());
            case Tag.TAG_STRING -> holder.putString("", readUtf());
            case Tag.TAG_INT_ARRAY -> {
                int[] values = new int[readVarInt()];
                for (int i = 0; i < values.length; i++) values[i] = readInt();
                holder.putIntArray("", values);
            }
            case Tag.TAG_LONG_ARRAY -> {
                long[] values = new long[readVarInt()];
                for (int i = 0; i < values.length; i++) values[i] = readLong();
                holder.putLongArray("", values);
            }
            case Tag.TAG_LIST -> {
                ListTag list = new ListTag();
                for (int n = readVarInt(); n > 0; n--) list.add(readTag());
                holder.put("", list);
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                for (int n = readVarInt(); n > 0; n--) compound.put(readUtf(), readTag());
                holder.put("", compound);
            }
            default -> throw new IllegalArgumentException("Cannot read tag type " + id);
        }
        return holder.get("");
    }
}
