// Stand-in for Minecraft's EntityDataSerializer: a typed marker; values stay in the one JVM.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
