// Stand-in for the host's Util: only the members the mod calls (getPlatform().openUri).
package net.minecraft;

public final class Util {
    private Util() {}

    public static OS getPlatform() { return OS.CURRENT; }

    public enum OS {
        /**
         * One constant; the real enum has one per operating system.
         */
        CURRENT;

        /** No desktop here: the link is printed instead of opened. */
        public void openUri(String uri) { System.out.println("[Util] open link: " + uri); }
    }
}
