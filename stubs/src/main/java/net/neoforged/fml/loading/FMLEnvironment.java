// Stand-in for the host's FMLEnvironment: only the members the mod calls, written from those callers.
package net.neoforged.fml.loading;

public class FMLEnvironment {
}
