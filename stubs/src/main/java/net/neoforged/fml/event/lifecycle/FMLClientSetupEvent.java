// Stand-in for NeoForge's FMLClientSetupEvent: only the members dratavia calls.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

/** Posted on the mod bus when the client sets up. */
public class FMLClientSetupEvent extends Event {
    /** The stand-in loads on one thread, so the work runs at once. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
