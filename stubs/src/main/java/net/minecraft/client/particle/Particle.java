// Stand-in for Minecraft's Particle: only the members dratavia calls, and the host's tick: the
// particle ages, falls by its gravity, moves and slows by its friction, and goes at the end of its life.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double x, y, z, xd, yd, zd;
    protected boolean hasPhysics = true;
    protected int age, lifetime;
    protected float gravity, friction = 0.98f;
    protected float rCol = 1, gCol = 1, bCol = 1, alpha = 1;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.lifetime = (int) (4f / (random.nextFloat() * 0.9f + 0.1f));
    }

    public void tick() {
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        x += xd;
        y += yd;
        z += zd;
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    public void setColor(float red, float green, float blue) {
        rCol = red;
        gCol = green;
        bCol = blue;
    }

    public void remove() { removed = true; }

    public boolean isAlive() { return !removed; }

    public abstract ParticleRenderType getRenderType();
}
