// Stand-in for Minecraft's ServerGamePacketListenerImpl: a server player's link to its client. Client
// and server share one JVM, so what the host sends as packets is handed to the client that plays as
// this player, if there is one (a FakePlayer's link goes nowhere).
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Puts the player at the given place and facing. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
    }

    /** A chat line from the client: NeoForge's ServerChatEvent, then the message the server sends on (null if cancelled). */
    public Component handleChat(String message) {
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.ServerChatEvent(player, message, Component.literal(message)));
        return event.isCanceled() ? null : event.getMessage();
    }

    /** The client playing as this player, or null. */
    @Nullable
    private Minecraft client() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.gameMode != null && minecraft.gameMode.server == player && minecraft.player != null ? minecraft : null;
    }

    /** The open-screen packet: the client builds its copy of the menu from the type and the data the server wrote. */
    public <T extends AbstractContainerMenu> void openScreen(MenuType<T> type, int containerId, Component title,
                                                              RegistryFriendlyByteBuf data) {
        Minecraft minecraft = client();
        if (minecraft == null) return;
        MenuScreens.open(type.create(containerId, minecraft.player.getInventory(), data), type, minecraft, title);
    }

    /** The server closed the menu: the client closes it and its screen too. */
    public void closeScreen(int containerId) {
        Minecraft minecraft = client();
        if (minecraft != null && minecraft.player.containerMenu != null && minecraft.player.containerMenu.containerId == containerId)
            minecraft.player.clientSideCloseContainer();
    }

    /** A slot of the open menu changed on the server. */
    public void setSlot(int containerId, int slot, ItemStack stack) {
        AbstractContainerMenu menu = clientMenu(containerId);
        if (menu != null && slot < menu.slots.size()) menu.getSlot(slot).set(stack);
    }

    /** A value of the open menu changed on the server; it travels as a short, as the host sends it. */
    public void setData(int containerId, int id, int value) {
        AbstractContainerMenu menu = clientMenu(containerId);
        if (menu != null) menu.setData(id, (short) value);
    }

    @Nullable
    private AbstractContainerMenu clientMenu(int containerId) {
        Minecraft minecraft = client();
        AbstractContainerMenu menu = minecraft == null ? null : minecraft.player.containerMenu;
        return menu != null && menu.containerId == containerId ? menu : null;
    }

    /** One of the player's effects was added or changed: the client's player takes a copy. */
    public void updateEffect(MobEffectInstance effect) {
        Minecraft minecraft = client();
        if (minecraft == null) return;
        minecraft.player.removeEffect(effect.getEffect());
        minecraft.player.addEffect(new MobEffectInstance(effect.getEffect(), effect.getDuration(), effect.getAmplifier(),
                effect.isAmbient(), effect.isVisible(), effect.showIcon()));
    }

    public void removeEffect(Holder<MobEffect> effect) {
        Minecraft minecraft = client();
        if (minecraft != null) minecraft.player.removeEffect(effect);
    }

    /**
     * A block changed: the client's level takes the state, and the block entity's update packet, if it
     * sends one, is loaded into the client's block entity as NeoForge's onDataPacket does.
     */
    public void blockChanged(BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity) {
        Minecraft minecraft = client();
        if (minecraft == null || minecraft.level == null) return;
        minecraft.level.setBlock(pos, state, Block.UPDATE_KNOWN_SHAPE);
        if (blockEntity == null || !(blockEntity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet)) return;
        BlockEntity copy = minecraft.level.getBlockEntity(pos);
        if (copy != null && copy.getType() == packet.getType() && !packet.getTag().isEmpty())
            copy.loadWithComponents(packet.getTag(), minecraft.level.registryAccess());
    }

    /**
     * The server's entity tracking, after each tick: the client's level drops the copies of entities
     * gone from the server and gets a copy of each new one (made by its type from the saved data, with
     * the same id, as the add-entity packet makes it); every copy takes its entity's place, synced data
     * and equipment. The player's own entity is its client's; other players are made for their profile,
     * not by type, so none is copied.
     */
    public void sendEntities() {
        Minecraft minecraft = client();
        if (minecraft == null || minecraft.level == null) return;
        for (Entity copy : minecraft.level.getAllEntities()) if (player.level().getEntity(copy.getId()) == null) copy.discard();
        for (Entity entity : player.level().getAllEntities()) {
            if (entity == player) continue;
            Entity copy = minecraft.level.getEntity(entity.getId());
            if (copy == null) {
                if ((copy = entity.getType().create(minecraft.level)) == null) continue;
                copy.load(entity.saveWithoutId(new CompoundTag()));
                copy.setId(entity.getId());
                minecraft.level.addFreshEntity(copy);
            }
            copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
            copy.getEntityData().assignValues(entity.getEntityData());
            if (entity instanceof LivingEntity living && copy instanceof LivingEntity to)
                for (EquipmentSlot slot : EquipmentSlot.values()) to.setItemSlot(slot, living.getItemBySlot(slot).copy());
        }
    }
}
