// Stand-in for Minecraft's PathNavigation: no path finding; a path is the straight line of blocks
// to the target, and the mob heads along it at the given speed through its move control.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

import org.jetbrains.annotations.Nullable;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable protected Path path;
    protected double speedModifier;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(BlockPos.containing(x, y, z)), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(createPath(entity.blockPosition()), speed);
    }

    public boolean moveTo(@Nullable Path path, double speed) {
        this.path = path;
        speedModifier = speed;
        return path != null;
    }

    /** The blocks on the straight line from the mob's block (left out, as it stands there) to the target. */
    public Path createPath(BlockPos target) {
        BlockPos start = mob.blockPosition();
        int dx = target.getX() - start.getX(), dy = target.getY() - start.getY(), dz = target.getZ() - start.getZ();
        int steps = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
        List<Node> nodes = new ArrayList<>();
        for (int i = Math.min(1, steps); i <= steps; i++) {
            double t = steps == 0 ? 0 : (double) i / steps;
            nodes.add(new Node(start.getX() + (int) Math.round(dx * t), start.getY() + (int) Math.round(dy * t),
                    start.getZ() + (int) Math.round(dz * t)));
        }
        return new Path(nodes, true);
    }

    @Nullable public Path getPath() { return path; }

    public boolean isDone() { return path == null || path.isDone(); }

    public void stop() { path = null; }

    /** Passes the nodes the mob has reached and aims the move control at the next one. */
    public void tick() {
        if (isDone()) return;
        double reach = mob.getBbWidth() > 0.75F ? mob.getBbWidth() / 2.0 : 0.75 - mob.getBbWidth() / 2.0;
        while (!path.isDone()) {
            Node next = path.getNextNode();
            if (Math.abs(next.x + 0.5 - mob.getX()) >= reach || Math.abs(next.z + 0.5 - mob.getZ()) >= reach
                    || Math.abs(next.y - mob.getY()) >= 1.0) break;
            path.advance();
        }
        if (path.isDone()) return;
        Node next = path.getNextNode();
        mob.getMoveControl().setWantedPosition(next.x + 0.5, next.y, next.z + 0.5, speedModifier);
    }
}
