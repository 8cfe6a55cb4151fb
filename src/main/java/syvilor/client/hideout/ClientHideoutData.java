/*
 * Holds one HideoutData snapshot that update replaces wholesale, and forwards level and upgrade
 * queries to it; a fresh HideoutData at start lets those queries answer before any update arrives.
 */
package syvilor.client.hideout;

import syvilor.hideout.HideoutData;
import syvilor.hideout.HideoutModuleType;

public class ClientHideoutData {
    private static HideoutData hideoutData = new HideoutData();

    public static void update(HideoutData data) {
        hideoutData = data;
    }

    public static HideoutData get() {
        return hideoutData;
    }

    public static int getModuleLevel(HideoutModuleType type) {
        return hideoutData.getModuleLevel(type);
    }

    public static boolean canUpgrade(HideoutModuleType type) {
        return hideoutData.canUpgrade(type);
    }

    public static int getNextLevel(HideoutModuleType type) {
        return hideoutData.getNextLevel(type);
    }
}
