// Stand-in for NeoForge's Dist: only the members dratavia calls.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
