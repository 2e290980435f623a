// Stand-in for Minecraft's Input: the movement keys as the local player's tick reads them.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse, forwardImpulse;
    public boolean up, down, left, right, jumping, shiftKeyDown;
}
