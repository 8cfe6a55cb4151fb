package syvilor.client.screen.hub;

import net.minecraft.client.resources.language.I18n;

/**
 * Declaration order is the nav bar order. label() returns the translated text of
 * ui.syvilor.<key>, not the raw key.
 */
public enum HubNavTab {
    PLAY("play"),
    SHOP("shop"),
    OVERALL("overall"),
    GEAR("gear"),
    HEALTH("health"),
    SKILLS("skills"),
    MAP("map"),
    TASKS("tasks"),
    ACHIEVEMENTS("achievements"),
    HIDEOUT("hideout"),
    TRADE("trade"),
    FLEA("flea");

    private final String label;

    HubNavTab(String label) {
        this.label = label;
    }

    public String label() {
        return I18n.get("ui.syvilor." + label);
    }
}
