// Stand-in for the host's PostChain: a named post-processing chain; processing does nothing.
package net.minecraft.client.renderer;

public class PostChain implements AutoCloseable {
    private final String name;
    public PostChain(String name) { this.name = name; }
    public String getName() { return name; }
    public void process(float partialTick) {}
    public void resize(int width, int height) {}
    @Override public void close() {}
}
