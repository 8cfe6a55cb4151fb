// Stand-in for the host's MouseHandler: holds the cursor position (screen pixels).
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;
    public double xpos() { return xpos; }
    public double ypos() { return ypos; }
    public void setPos(double x, double y) { this.xpos = x; this.ypos = y; }
    /**
     * Always false; grabMouse and releaseMouse change nothing.
     */
    public boolean isMouseGrabbed() { return false; }
    public void releaseMouse() {}
    public void grabMouse() {}
}
