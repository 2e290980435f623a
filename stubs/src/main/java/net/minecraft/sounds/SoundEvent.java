// Stand-in for Minecraft's SoundEvent: only the members dratavia calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A named sound. Sound is the engine's part: nothing plays it in the stand-in. */
public class SoundEvent {
    private final ResourceLocation location;

    SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
