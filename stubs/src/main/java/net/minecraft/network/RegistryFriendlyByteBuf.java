// Stand-in for Minecraft's RegistryFriendlyByteBuf: only the members dratavia calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** The buffer payloads and menu data travel in; the stand-in's registries are global, so it adds nothing. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
