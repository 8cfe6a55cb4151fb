// Stand-in for the host's ClientLevel: a client-side Level.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }
    public ClientLevel() { this(Level.OVERWORLD); }
}
