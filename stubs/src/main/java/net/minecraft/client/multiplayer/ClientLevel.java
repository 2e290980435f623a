// Stand-in for Minecraft's ClientLevel: the client's copy of the level (isClientSide true). Its
// particles go to the particle engine.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(long seed) { super(true, seed); }

    /** One client tick of the level: time, entities and block entities. */
    public void tick(BooleanSupplier hasTimeLeft) { tickLevel(); }

    @Override
    public List<AbstractClientPlayer> players() {
        return getAllEntities().stream().filter(e -> e instanceof AbstractClientPlayer).map(e -> (AbstractClientPlayer) e).toList();
    }

    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }
}
