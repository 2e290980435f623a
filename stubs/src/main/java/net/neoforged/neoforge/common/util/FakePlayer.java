// Stand-in for NeoForge's FakePlayer: only the members dratavia calls. A server player no client
// stands behind; its connection goes nowhere.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
        connection = new ServerGamePacketListenerImpl(this);
    }
}
