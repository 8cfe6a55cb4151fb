// Stand-in for the host's KeyMapping: holds its key code, pressed state and click count.
package net.minecraft.client;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final java.util.Map<String, KeyMapping> ALL = new java.util.LinkedHashMap<>();

    private final String name;
    private final String category;
    private final int defaultKey;
    private int key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name; this.category = category; this.defaultKey = keyCode; this.key = keyCode;
        ALL.put(name, this);
    }

    /** Host input: a key press counts a click on every mapping bound to the key. */
    public static void click(int keyCode) { for (KeyMapping k : ALL.values()) if (k.key == keyCode && keyCode != -1) k.clickCount++; }
    /** Host input: sets the down state of every mapping bound to the key. */
    public static void set(int keyCode, boolean down) { for (KeyMapping k : ALL.values()) if (k.key == keyCode && keyCode != -1) k.isDown = down; }
    public static void releaseAll() { for (KeyMapping k : ALL.values()) k.isDown = false; }
    public static java.util.Collection<KeyMapping> all() { return ALL.values(); }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public int getDefaultKey() { return defaultKey; }
    public int getKeyCode() { return key; }
    public void setKey(int key) { this.key = key; }

    public boolean isDown() { return isDown; }
    public void setDown(boolean down) { this.isDown = down; }
    /** Host input: a press sets down and counts a click. */
    public void press() { isDown = true; clickCount++; }
    public void release() { isDown = false; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /**
     * The scanCode is ignored and only the key code is compared.
     */
    public boolean matches(int keyCode, int scanCode) { return keyCode != -1 && keyCode == key; }
    /**
     * Never matches; the real mapping matches its bound mouse button.
     */
    public boolean matchesMouse(int button) { return false; }
    public boolean same(KeyMapping other) { return other != null && other.key == key; }
    public boolean isUnbound() { return key == -1; }

    /**
     * Sorts by name only, where the real mapping orders by category first.
     */
    @Override public int compareTo(KeyMapping o) { return name.compareTo(o.name); }
}
