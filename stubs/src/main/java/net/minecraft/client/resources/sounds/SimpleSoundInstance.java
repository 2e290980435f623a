// Stand-in for Minecraft's SimpleSoundInstance: only the members dratavia calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private SimpleSoundInstance() {}

    /** A sound of the interface, heard alike wherever the listener is. */
    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) { return new SimpleSoundInstance(); }
}
