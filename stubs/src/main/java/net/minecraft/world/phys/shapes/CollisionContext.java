// Stand-in for Minecraft's CollisionContext: who a shape is asked for.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() { return () -> null; }

    static CollisionContext of(Entity entity) { return () -> entity; }

    /** The entity the shape is asked for, or null. */
    Entity entity();
}
