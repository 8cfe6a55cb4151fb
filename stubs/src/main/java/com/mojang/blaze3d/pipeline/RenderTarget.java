// Stand-in for the host's RenderTarget: holds its size; GPU calls do nothing.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    public int width;
    public int height;
    public int viewWidth;
    public int viewHeight;
    public final boolean useDepth;

    protected RenderTarget(boolean useDepth) { this.useDepth = useDepth; }

    public void resize(int width, int height, boolean onOsx) {
        this.width = width; this.height = height; this.viewWidth = width; this.viewHeight = height;
    }
    public void setClearColor(float r, float g, float b, float a) {}
    public void clear(boolean onOsx) {}
    public void bindWrite(boolean setViewport) {}
    public void unbindWrite() {}
    public void bindRead() {}
    public void unbindRead() {}
    public void destroyBuffers() {}
    /**
     * Always 0 here; the real target returns its GL colour texture id.
     */
    public int getColorTextureId() { return 0; }
    public int getDepthTextureId() { return 0; }
}
