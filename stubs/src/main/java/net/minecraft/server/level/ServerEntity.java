// Stand-in for Minecraft's ServerEntity: only the members dratavia calls.
package net.minecraft.server.level;

public class ServerEntity {
}
