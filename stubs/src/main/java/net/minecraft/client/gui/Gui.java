// Stand-in for Minecraft's Gui: the in-game overlay. Draws nothing of its own; posts the event
// NeoForge posts after it is drawn.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    public Gui(Minecraft minecraft) {}

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, deltaTracker));
    }
}
