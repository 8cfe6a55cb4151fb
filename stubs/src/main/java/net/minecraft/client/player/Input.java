// Stand-in for the host's Input: movement key state for the local player.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;

    public void tick(boolean isSneaking, float sneakingSpeedMultiplier) {}

    public boolean hasForwardImpulse() { return forwardImpulse > 1.0E-5F; }
}
