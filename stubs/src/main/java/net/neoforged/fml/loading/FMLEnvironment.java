// Stand-in for the host's FMLEnvironment: the side this process runs as. The stand-in runs a client with its
// integrated server, as a player's game does.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * Not final here, unlike the host's field, which is fixed at launch.
     */
    public static Dist dist = Dist.CLIENT;
}
