// Stand-in for Minecraft's Minecraft: only the members dratavia calls, and the client's tick, which
// runs the screen, the level's entities and particles between the tick events NeoForge posts.
package net.minecraft.client;

import java.util.function.Function;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class Minecraft {
    private static Minecraft instance;
    private static final TextureAtlasSprite SPRITE = new TextureAtlasSprite();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public MultiPlayerGameMode gameMode;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final Window window = new Window();
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(this);
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainRenderTarget = new RenderTarget(1280, 720);
    private final SoundManager soundManager = new SoundManager();
    private final ItemColors itemColors = new ItemColors();

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Closes the open screen, if any, and opens this one (null for none), laid out on the window. */
    public void setScreen(Screen screen) {
        if (this.screen != null && this.screen != screen) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** One client tick: the screen, then (unless paused) the level's entities and the particles. */
    public void tick() {
        if (screen != null) screen.tick();
        if (level != null && !isPaused()) {
            level.tick(() -> true);
            particleEngine.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * Plays as the server player, as the integrated server lets its own client in: the player joins its
     * level with a connection to this client, which gets a level of its own, a local player with the
     * server player's id and profile, and a game mode that reaches the server player; then the server
     * posts the login. The client is sent no chunks: it sees the blocks that change after it joins, and
     * the level's entities, which the server sends after each tick.
     */
    public LocalPlayer join(ServerPlayer server) {
        if (player != null) disconnect();
        server.connection = new ServerGamePacketListenerImpl(server);
        if (server.level().getEntity(server.getId()) == null) server.level().addFreshEntity(server);
        level = new ClientLevel(0);
        player = new LocalPlayer(this, level, server.getGameProfile());
        player.setId(server.getId());
        player.moveTo(server.getX(), server.getY(), server.getZ(), server.getYRot(), server.getXRot());
        level.addFreshEntity(player);
        gameMode = new MultiPlayerGameMode(this, server);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(server));
        return player;
    }

    /** Leaves the world: NeoForge's logging-out event, then no player, level, game mode or screen. */
    public void disconnect() {
        if (player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        setScreen(null);
        if (gameMode != null) gameMode.server.connection = null;
        player = null;
        level = null;
        gameMode = null;
    }

    /** A pause screen pauses the game, as in single player. */
    public boolean isPaused() { return screen != null && screen.isPauseScreen(); }

    public Entity getCameraEntity() { return player; }
    public Window getWindow() { return window; }
    public DeltaTracker getTimer() { return DeltaTracker.ZERO; }
    public TextureManager getTextureManager() { return textureManager; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) { return sprite -> SPRITE; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public SoundManager getSoundManager() { return soundManager; }
    public ItemColors getItemColors() { return itemColors; }
}
