// Stand-in for Minecraft's Level: keeps block states by position (air where unset), block entities, entities and
// time, and ticks them. Only the members dratavia and the stand-in call; light, weather effects, sound and particles
// are the engine's and do nothing here.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    private static final RecipeManager RECIPES = new RecipeManager();
    private static final Holder<Biome> PLAINS = biome(ResourceLocation.withDefaultNamespace("plains"));

    public final boolean isClientSide;
    public final RandomSource random;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final List<ScheduledTick> scheduled = new ArrayList<>();
    private final Map<BlockPos, Holder<Biome>> biomes = new HashMap<>();
    private final WorldBorder border = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime, dayTime;
    protected boolean raining;

    private record ScheduledTick(BlockPos pos, Block block, long due) {}

    protected Level(boolean clientSide, long seed) {
        this.isClientSide = clientSide;
        this.random = RandomSource.create(seed);
    }

    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    /**
     * Every level hands out RegistryAccess.EMPTY here, where a real level gives the registries it
     * loaded.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    public RecipeManager getRecipeManager() { return RECIPES; }
    public FeatureFlagSet enabledFeatures() { return FeatureFlags.DEFAULT_FLAGS; }
    public WorldBorder getWorldBorder() { return border; }
    public DamageSources damageSources() { return damageSources; }

    // Time and weather

    @Override public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    /**
     * Night is a day time of 13000 to 22999 in each 24000 here, so 37000 gives 13000 and counts as
     * night; Minecraft judges it from how dark the sky is.
     */
    public boolean isNight() { long t = dayTime % 24000; return t >= 13000 && t < 23000; }
    public boolean isRaining() { return raining; }

    // Biomes: plains, unless the host set another for a position

    @Override
    public Holder<Biome> getBiome(BlockPos pos) { return biomes.getOrDefault(pos, PLAINS); }

    /** The host's world generation places biomes; the stand-in lets its host name the biome at a position. */
    public void setBiome(BlockPos pos, ResourceLocation biome) {
        biomes.put(pos.immutable(), biome(biome));
    }

    private static Holder<Biome> biome(ResourceLocation id) {
        return new Holder.Reference<>(ResourceKey.create(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("worldgen/biome")), id), new Biome());
    }

    // Blocks

    @Override
    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    public Stream<BlockState> getBlockStates(AABB box) {
        return positions(box).map(this::getBlockState);
    }

    /**
     * Every position counts as loaded here; Minecraft's Level answers false outside the build
     * height or for chunks that are not loaded.
     */
    public boolean isLoaded(BlockPos pos) { return true; }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    /** Places the state: the old block's onRemove, the block entity, the new block's onPlace, then the neighbours. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursion) {
        // There is no build height limit here, so any position takes a state, while Minecraft's
        // setBlock refuses positions above or below the build limits.
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        boolean moving = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (!isClientSide) old.onRemove(this, pos, state, moving);
        else if (!old.is(state.getBlock()) && old.hasBlockEntity()) removeBlockEntity(pos);
        if (state.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null || !be.getType().isValid(state)) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            } else {
                be.setBlockState(state);
            }
        }
        if (!isClientSide) state.onPlace(this, pos, old, moving);
        if (getBlockState(pos) != state) return true;
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0)
            for (Direction d : Direction.values())
                getBlockState(pos.relative(d)).handleNeighborChanged(this, pos.relative(d), state.getBlock(), pos, false);
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursion > 0) {
            for (Direction d : Direction.values()) {
                BlockPos at = pos.relative(d);
                BlockState neighbor = getBlockState(at), updated = neighbor.updateShape(d.getOpposite(), state, this, at, pos);
                if (updated == neighbor) continue;
                if (updated.isAir()) destroyBlock(at, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursion - 1);
                else setBlock(at, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS, recursion - 1);
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean moving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (moving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }

    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) { return destroyBlock(pos, drop, breaker, 512); }

    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker, int recursion) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos, state.hasBlockEntity() ? getBlockEntity(pos) : null, breaker, ItemStack.EMPTY);
        // Air is always left behind here; Minecraft's Level places the block's fluid instead, so a
        // waterlogged block becomes water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursion);
    }

    /** Tells the clients a block changed; a server level with a client hands block entities on. */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {}

    /**
     * No block ever gets a redstone signal here; Minecraft's Level checks the power coming from
     * each of the six neighbours.
     */
    public boolean hasNeighborSignal(BlockPos pos) { return false; }

    public boolean mayInteract(Player player, BlockPos pos) { return true; }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) { scheduled.add(new ScheduledTick(pos.immutable(), block, gameTime + delay)); }

    // Block entities

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(be.getBlockPos(), be);
        if (old != null && old != be) old.setRemoved();
    }

    /** The block entities here, in the order they were placed (the client's renderer draws them). */
    public List<BlockEntity> blockEntitiesForRendering() { return List.copyOf(blockEntities.values()); }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    // Entities

    public boolean addFreshEntity(Entity entity) {
        // Every entity is accepted here, and one whose id is taken replaces the old one;
        // Minecraft's server refuses an entity whose UUID is already in the level.
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        return true;
    }

    public Entity getEntity(int id) {
        Entity e = entities.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    public Entity getEntity(UUID id) {
        return id == null ? null : entities.values().stream().filter(e -> !e.isRemoved() && e.getUUID().equals(id)).findFirst().orElse(null);
    }

    public List<Entity> getAllEntities() { return entities.values().stream().filter(e -> !e.isRemoved()).toList(); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : List.copyOf(entities.values()))
            if (!e.isRemoved() && type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        return found;
    }

    public List<? extends Player> players() { return getAllEntities().stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList(); }

    public Player getPlayerByUUID(UUID id) { return players().stream().filter(p -> p.getUUID().equals(id)).findFirst().orElse(null); }

    public Player getNearestPlayer(Entity from, double distance) {
        return players().stream().filter(p -> !p.isSpectator() && (distance < 0 || p.distanceToSqr(from) < distance * distance))
                .min(Comparator.comparingDouble(p -> p.distanceToSqr(from))).orElse(null);
    }

    /** Whether the box is clear of blocks' collision shapes (entities are not checked). */
    public boolean noCollision(Entity entity, AABB box) {
        // The world border is not checked either, unlike Minecraft's noCollision.
        return positions(box).noneMatch(p -> getBlockState(p).getCollisionShape(this, p).toAabbs().stream()
                .anyMatch(b -> b.move(p).intersects(box)));
    }

    // Sound and particles: the engine's

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    // Ticking

    /** One game tick: time, scheduled and random block ticks, entities (passengers through their vehicles), block entities. */
    protected void tickLevel() {
        gameTime++;
        // Day time advances on every tick here; Minecraft's server holds it still when the
        // doDaylightCycle rule is off.
        dayTime++;
        List<ScheduledTick> due = scheduled.stream().filter(t -> t.due() <= gameTime).toList();
        scheduled.removeAll(due);
        for (ScheduledTick t : due) {
            BlockState state = getBlockState(t.pos());
            if (state.is(t.block()) && this instanceof net.minecraft.server.level.ServerLevel server) state.tick(server, t.pos(), random);
        }
        // Each stored block that ticks randomly gets a 3 in 4096 chance per tick, the same rate as
        // Minecraft's default three picks per 16 by 16 by 16 section, but the chance is drawn per
        // block rather than by picking positions.
        if (this instanceof net.minecraft.server.level.ServerLevel server)
            for (Map.Entry<BlockPos, BlockState> e : List.copyOf(blocks.entrySet()))
                if (e.getValue().isRandomlyTicking() && random.nextInt(4096) < 3 && getBlockState(e.getKey()) == e.getValue())
                    e.getValue().randomTick(server, e.getKey(), random);
        for (Entity e : List.copyOf(entities.values())) {
            if (e.isRemoved() || e.isPassenger()) continue;
            e.tick();
            tickPassengers(e);
        }
        entities.values().removeIf(Entity::isRemoved);
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (state.getBlock() instanceof EntityBlock block) tickBlockEntity(block.getTicker(this, state, be.getType()), state, be);
        }
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity p : vehicle.getPassengers()) {
            if (p.isRemoved() || p.getVehicle() != vehicle) continue;
            p.rideTick();
            tickPassengers(p);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(BlockEntityTicker<T> ticker, BlockState state, BlockEntity be) {
        if (ticker != null) ticker.tick(this, be.getBlockPos(), state, (T) be);
    }

    /** The block positions a box touches. */
    private static Stream<BlockPos> positions(AABB box) {
        List<BlockPos> all = new ArrayList<>();
        BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7)).forEach(all::add);
        return all.stream();
    }
}
