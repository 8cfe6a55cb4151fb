// Stand-in for the host's ResourceManager: only the members the mod calls, written from those callers.
package net.minecraft.server.packs.resources;

public class ResourceManager {
}
