// Stand-in for the host's Window: a fixed-size window with a GUI scale (no real window is opened).
package com.mojang.blaze3d.platform;

public class Window {
    private int width;
    private int height;
    private double guiScale = 2.0;
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(int width, int height) { this.width = width; this.height = height; setGuiScale(2.0); }

    /**
     * forceUnicode is ignored; the real Window raises an odd scale by one when it is set.
     */
    public int calculateScale(int guiScale, boolean forceUnicode) {
        int scale = 1;
        while (scale != guiScale && scale < width && scale < height && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        return scale;
    }

    public void setGuiScale(double scale) {
        this.guiScale = scale;
        int w = (int) (width / scale);
        this.guiScaledWidth = width / scale > w ? w + 1 : w;
        int h = (int) (height / scale);
        this.guiScaledHeight = height / scale > h ? h + 1 : h;
    }

    public void setSize(int width, int height) { this.width = width; this.height = height; setGuiScale(guiScale); }

    public double getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return guiScaledWidth; }
    public int getGuiScaledHeight() { return guiScaledHeight; }
    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    /**
     * No GLFW window exists, so this is always 0.
     */
    public long getWindow() { return 0L; }
}
