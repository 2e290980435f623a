// Stand-in for Minecraft's GameTestHelper: only the members dratavia calls. One test's view of its level:
// positions relative to the test's origin, assertions, success, and runs scheduled by the test's tick.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private long tick;
    private boolean succeeded;
    private final List<Scheduled> scheduled = new ArrayList<>();
    private final List<Runnable> conditions = new ArrayList<>();
    /** Why the last succeedWhen condition did not hold yet; the failure if the test times out. */
    private GameTestAssertException waiting;

    private record Scheduled(long tick, Runnable run) {}

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() { return level; }

    public long getTick() { return tick; }

    // Positions: the test's own are relative to its origin, the level's absolute.

    public BlockPos absolutePos(BlockPos relative) { return origin.offset(relative); }

    public BlockPos relativePos(BlockPos absolute) { return absolute.subtract(origin); }

    public Vec3 relativeVec(Vec3 absolute) { return absolute.subtract(origin.getX(), origin.getY(), origin.getZ()); }

    // Blocks and entities

    public void setBlock(BlockPos pos, Block block) { setBlock(pos, block.defaultBlockState()); }

    public void setBlock(BlockPos pos, BlockState state) { level.setBlock(absolutePos(pos), state, Block.UPDATE_ALL); }

    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(absolutePos(pos)); }

    public BlockEntity getBlockEntity(BlockPos pos) { return level.getBlockEntity(absolutePos(pos)); }

    /** Makes an entity standing at the bottom centre of the block and adds it to the level. */
    public <E extends Entity> E spawn(EntityType<E> type, BlockPos pos) {
        E entity = type.create(level);
        BlockPos at = absolutePos(pos);
        entity.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, entity.getYRot(), entity.getXRot());
        level.addFreshEntity(entity);
        return entity;
    }

    /** A player in the given game mode, at the level's zero, that the level does not hold or tick. */
    public Player makeMockPlayer(GameType gameType) {
        return new Player(level, BlockPos.ZERO, 0.0F, new GameProfile(UUID.randomUUID(), "test-mock-player")) {
            @Override public boolean isSpectator() { return gameType == GameType.SPECTATOR; }
            @Override public boolean isCreative() { return gameType.isCreative(); }
        };
    }

    // Assertions

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void assertBlockPresent(Block block, BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (!state.is(block)) throw new GameTestAssertException("Expected " + block + " at " + pos + ", got " + state.getBlock());
    }

    public void assertBlockNotPresent(Block block, BlockPos pos) {
        if (getBlockState(pos).is(block)) throw new GameTestAssertException("Did not expect " + block + " at " + pos);
    }

    // Success and scheduled runs

    public void succeed() { succeeded = true; }

    /** Succeeds on the first tick the condition runs without a failed assertion. */
    public void succeedWhen(Runnable condition) { conditions.add(condition); }

    public void runAtTickTime(long tick, Runnable run) { scheduled.add(new Scheduled(tick, run)); }

    public void runAfterDelay(long delay, Runnable run) { runAtTickTime(tick + delay, run); }

    // The runner's side

    boolean succeeded() { return succeeded; }

    GameTestAssertException waiting() { return waiting; }

    /** After the level's tick: the test's tick count, the runs now due in the order scheduled, then the conditions. */
    void tick() {
        tick++;
        for (int i = 0; i < scheduled.size() && !succeeded; i++) {
            Scheduled s = scheduled.get(i);
            if (s.tick() > tick) continue;
            scheduled.remove(i--);
            s.run().run();
        }
        for (Runnable condition : List.copyOf(conditions)) {
            if (succeeded) return;
            try {
                condition.run();
                succeeded = true;
            } catch (GameTestAssertException e) {
                waiting = e;
            }
        }
    }
}
