// Stand-in for the host's KeyboardHandler: an in-memory clipboard.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";
    public void setClipboard(String text) { this.clipboard = text == null ? "" : text; }
    public String getClipboard() { return clipboard; }
}
