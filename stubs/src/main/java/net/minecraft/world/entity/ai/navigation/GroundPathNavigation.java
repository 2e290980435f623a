// Stand-in for Minecraft's GroundPathNavigation: only the members dratavia calls. Its settings
// are kept; the straight-line paths of the stand-in pass doors and need no node budget.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    private boolean canOpenDoors, canPassDoors;
    private float maxVisitedNodesMultiplier = 1.0F;

    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    public void setCanOpenDoors(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }
    public void setCanPassDoors(boolean canPassDoors) { this.canPassDoors = canPassDoors; }
    public void setMaxVisitedNodesMultiplier(float multiplier) { maxVisitedNodesMultiplier = multiplier; }
}
