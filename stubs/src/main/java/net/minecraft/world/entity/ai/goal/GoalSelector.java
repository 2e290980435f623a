// Stand-in for Minecraft's GoalSelector: goals by priority; each tick stops the finished ones,
// starts the usable ones and ticks the running ones.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void tick() {
        for (Entry e : goals) {
            if (e.running && !e.goal.canContinueToUse()) {
                e.running = false;
                e.goal.stop();
            }
        }
        for (Entry e : goals) {
            if (!e.running && e.goal.canUse()) {
                e.running = true;
                e.goal.start();
            }
        }
        for (Entry e : goals) if (e.running) e.goal.tick();
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
