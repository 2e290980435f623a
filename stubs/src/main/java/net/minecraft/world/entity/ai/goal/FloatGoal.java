// Stand-in for Minecraft's FloatGoal: only the members dratavia calls. The stand-in has no
// swimming, so the goal never starts.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    public FloatGoal(Mob mob) {}

    @Override
    public boolean canUse() { return false; }
}
