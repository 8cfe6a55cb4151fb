/*
 * Declares the mod's key mappings. Each is built from a translation key, a default GLFW key code
 * and the shared category key "key.categories.syvilor". As static finals, they are created once,
 * when the class first loads, and reused as the same instances.
 */
package syvilor.client;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public class ModKeyBindings {

    /**
     * Defaults to O. The Extractions list that ExtractionClientData can show is tied to this key.
     */
    public static final KeyMapping EXTRACTION_KEY = new KeyMapping(
        "key.syvilor.extractions",
        GLFW.GLFW_KEY_O,
        "key.categories.syvilor"
    );

    /**
     * F is also the vanilla default for swapping the offhand item, so both bindings start on the
     * same key.
     */
    public static final KeyMapping PICKUP_KEY = new KeyMapping(
        "key.syvilor.pickup",
        GLFW.GLFW_KEY_F,
        "key.categories.syvilor"
    );

    /**
     * C and Z are the defaults for crouch and prone, which are separate mappings from the vanilla
     * sneak key.
     */
    public static final KeyMapping CROUCH_KEY = new KeyMapping(
        "key.syvilor.crouch",
        GLFW.GLFW_KEY_C,
        "key.categories.syvilor"
    );

    public static final KeyMapping PRONE_KEY = new KeyMapping(
        "key.syvilor.prone",
        GLFW.GLFW_KEY_Z,
        "key.categories.syvilor"
    );

    /**
     * TAB is also the vanilla default for the player list.
     */
    public static final KeyMapping INVENTORY_KEY = new KeyMapping(
        "key.syvilor.inventory",
        GLFW.GLFW_KEY_TAB,
        "key.categories.syvilor"
    );

    /**
     * The remaining mappings default to R, G, V, B, K and left Alt. Q and E for lean match the
     * vanilla drop and inventory defaults.
     */
    public static final KeyMapping RELOAD_KEY = new KeyMapping(
        "key.syvilor.reload",
        GLFW.GLFW_KEY_R,
        "key.categories.syvilor"
    );

    /** Throw grenade — G. */
    public static final KeyMapping THROW_GRENADE_KEY = new KeyMapping(
        "key.syvilor.throw_grenade",
        GLFW.GLFW_KEY_G,
        "key.categories.syvilor"
    );

    /** Rack the slide — V. */
    public static final KeyMapping RACK_SLIDE_KEY = new KeyMapping(
        "key.syvilor.rack_slide",
        GLFW.GLFW_KEY_V,
        "key.categories.syvilor"
    );

    /** Cycle fire mode — B. */
    public static final KeyMapping FIRE_MODE_KEY = new KeyMapping(
        "key.syvilor.fire_mode",
        GLFW.GLFW_KEY_B,
        "key.categories.syvilor"
    );

    /** Lean left while held — Q. */
    public static final KeyMapping LEAN_LEFT_KEY = new KeyMapping(
        "key.syvilor.lean_left",
        GLFW.GLFW_KEY_Q,
        "key.categories.syvilor"
    );

    /** Lean right while held — E. */
    public static final KeyMapping LEAN_RIGHT_KEY = new KeyMapping(
        "key.syvilor.lean_right",
        GLFW.GLFW_KEY_E,
        "key.categories.syvilor"
    );

    /** Hold breath while aiming — left Alt. */
    public static final KeyMapping HOLD_BREATH_KEY = new KeyMapping(
        "key.syvilor.hold_breath",
        GLFW.GLFW_KEY_LEFT_ALT,
        "key.categories.syvilor"
    );

    /** Make the bayonet in the scabbard the active weapon — K. */
    public static final KeyMapping BAYONET_KEY = new KeyMapping(
        "key.syvilor.bayonet",
        GLFW.GLFW_KEY_K,
        "key.categories.syvilor"
    );
}
