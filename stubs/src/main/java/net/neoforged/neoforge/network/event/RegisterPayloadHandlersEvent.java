// Stand-in for NeoForge's RegisterPayloadHandlersEvent: only the members dratavia calls.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Posted on the mod bus for mods to register their payloads. */
public class RegisterPayloadHandlersEvent extends Event {
    /** Both sides are one build here, so every version matches. */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
