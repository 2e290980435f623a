// Stand-in for LWJGL's GL11: only the members dratavia calls. There is no GL context here, so
// queries answer 0.
package org.lwjgl.opengl;

public final class GL11 {
    public static final int GL_TEXTURE_2D = 0x0DE1, GL_TEXTURE_WIDTH = 0x1000, GL_TEXTURE_HEIGHT = 0x1001;

    private GL11() {}

    public static int glGetTexLevelParameteri(int target, int level, int name) { return 0; }
}
