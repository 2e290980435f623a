// Stand-in for Minecraft's ServerPlayer: only the members dratavia calls. Opening a menu builds
// the server side of it and, through the player's connection, the client's copy and its screen.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.GameType;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    /** The link to the player's client; null until the player has joined. */
    @Nullable public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private int containerCounter;

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode.isCreative(); }

    public boolean setGameMode(GameType type) { return gameMode.changeGameModeForPlayer(type); }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return openMenu(provider, buf -> {});
    }

    /**
     * NeoForge's openMenu: the server's menu, then the client's copy built by the menu type from the data
     * written here, with its screen; from then on the menu's changes go to the client.
     */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        if (connection != null) {
            RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.buffer());
            extraData.accept(data);
            connection.openScreen(menu.getType(), menu.containerId, provider.getDisplayName(), data);
        }
        containerMenu = menu;
        menu.setSynchronizer(new AbstractContainerMenu.Synchronizer() {
            @Override
            public void sendSlotChange(AbstractContainerMenu changed, int slot, ItemStack stack) {
                if (connection != null) connection.setSlot(changed.containerId, slot, stack);
            }

            @Override
            public void sendDataChange(AbstractContainerMenu changed, int id, int value) {
                if (connection != null) connection.setData(changed.containerId, id, value);
            }
        });
        return OptionalInt.of(containerCounter);
    }

    /** Closing the menu closes it on the client too. */
    @Override
    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        super.closeContainer();
        if (menu != null && connection != null) connection.closeScreen(menu.containerId);
    }

    /** The player's own client is told of its effects, as the host sends them. */
    @Override
    public boolean addEffect(MobEffectInstance effect) {
        if (!super.addEffect(effect)) return false;
        if (connection != null) connection.updateEffect(getEffect(effect.getEffect()));
        return true;
    }

    @Override
    public boolean removeEffect(Holder<MobEffect> effect) {
        if (!super.removeEffect(effect)) return false;
        if (connection != null) connection.removeEffect(effect);
        return true;
    }

    /** Each tick the open menu's changes go to the client. */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null) containerMenu.broadcastChanges();
    }
}
