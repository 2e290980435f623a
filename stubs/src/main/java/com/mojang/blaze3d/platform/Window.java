// Stand-in for blaze3d's Window: the size the GUI lays out in.
package com.mojang.blaze3d.platform;

public class Window {
    public int getGuiScaledWidth() { return 427; }
    public int getGuiScaledHeight() { return 240; }
}
