// Stand-in for Minecraft's ResourceManagerReloadListener: only the members dratavia calls.
package net.minecraft.server.packs.resources;

/** Told when the resources are (re)loaded. */
@FunctionalInterface
public interface ResourceManagerReloadListener {
    void onResourceManagerReload(ResourceManager manager);
}
