// Stand-in for Minecraft's Options: only the members dratavia calls.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyShift = new KeyMapping();
    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() { return cameraType; }

    public void setCameraType(CameraType type) { cameraType = type; }

    /** Text backgrounds show only in chat by default, so this answers the fallback. */
    public float getBackgroundOpacity(float fallback) { return fallback; }
}
