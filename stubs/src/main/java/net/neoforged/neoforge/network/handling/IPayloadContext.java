// Stand-in for NeoForge's IPayloadContext: only the members dratavia calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** The receiving side's view of a payload: on the server the sender, on the client the client's player. */
public interface IPayloadContext {
    Player player();

    /** Client and server share one thread here, so the work runs at once. */
    default CompletableFuture<Void> enqueueWork(Runnable task) {
        task.run();
        return CompletableFuture.completedFuture(null);
    }
}
