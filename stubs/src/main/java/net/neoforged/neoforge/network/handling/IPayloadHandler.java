// Stand-in for NeoForge's IPayloadHandler: only the members dratavia calls.
package net.neoforged.neoforge.network.handling;

/** What runs when a payload arrives. */
@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
