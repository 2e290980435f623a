// Stand-in for Minecraft's ServerLevel: the server's level, ticked by the host. Only the members dratavia and the
// stand-in call.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level implements ServerLevelAccessor {
    public ServerLevel(long seed) { super(false, seed); }

    @Override public ServerLevel getLevel() { return this; }

    /** One tick of the level, as the server runs it twenty times a second; then the players' clients hear of the entities. */
    public void tick(BooleanSupplier hasTimeLeft) {
        tickLevel();
        for (ServerPlayer player : players()) if (player.connection != null) player.connection.sendEntities();
    }

    @Override
    public List<ServerPlayer> players() { return getAllEntities().stream().filter(e -> e instanceof ServerPlayer).map(e -> (ServerPlayer) e).toList(); }

    /** The players here with a client get the block and the block entity's update packet, as a chunk's watchers do. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
        for (ServerPlayer player : players())
            if (player.connection != null) player.connection.blockChanged(pos, now, getBlockEntity(pos));
    }

    public void setDayTime(long time) { dayTime = time; }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(); }

    /** Particles are drawn by clients; the stand-in sends none and reports none sent. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return 0;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean force, double x, double y, double z,
                                                             int count, double dx, double dy, double dz, double speed) {
        return false;
    }
}
