// Stand-in for NeoForge's RegisterClientReloadListenersEvent: the listeners registered go into the
// list the host runs on each resource reload.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
    private final List<ResourceManagerReloadListener> listeners;

    public RegisterClientReloadListenersEvent(List<ResourceManagerReloadListener> listeners) { this.listeners = listeners; }

    public void registerReloadListener(ResourceManagerReloadListener listener) { listeners.add(listener); }
}
