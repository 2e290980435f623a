// Stand-in for Minecraft's JumpControl. The stand-in has no gravity, so a jump does nothing.
package net.minecraft.world.entity.ai.control;

public class JumpControl {
    public void jump() {}
}
