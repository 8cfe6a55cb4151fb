// Stand-in for the host's AbstractTexture: only the members the mod calls/overrides.
package net.minecraft.client.renderer.texture;

import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture implements AutoCloseable {
    protected int id = -1;
    public int getId() { return id; }
    public void load(ResourceManager resourceManager) throws java.io.IOException {}
    public void releaseId() { id = -1; }
    @Override public void close() {}
}
