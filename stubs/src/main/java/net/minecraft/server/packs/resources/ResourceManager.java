// Stand-in for the host's ResourceManager: only the members the mod calls, written from those callers.
// The mod only receives one (texture loading); it calls nothing on it.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
    ResourceManager EMPTY = new ResourceManager() {};
}
