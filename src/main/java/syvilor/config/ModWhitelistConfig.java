/*
 * Defines a NeoForge config spec under a "whitelist" section. It holds two boolean toggles, a
 * kick-message template and, in a nested "lists" section, the allowed and required mod ID lists.
 * The getters read the current values, fill the {mods} placeholder in the message and hand out
 * copies of the lists.
 */
package syvilor.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration for mod whitelist enforcement.
 * 
 * Settings:
 * - enabled: Whether to check mods on login
 * - kickOnViolation: Whether to kick or only log a violation
 * - kickMessage: Message shown to player when kicked for disallowed mods
 * - allowedMods: Whitelist of specific mods
 * - requiredMods: List of mods that must be present
 */
public final class ModWhitelistConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    private static final ModConfigSpec.BooleanValue ENABLED;
    private static final ModConfigSpec.BooleanValue KICK_ON_VIOLATION;
    private static final ModConfigSpec.ConfigValue<String> KICK_MESSAGE;
    private static final ModConfigSpec.ConfigValue<List<? extends String>> ALLOWED_MODS;
    private static final ModConfigSpec.ConfigValue<List<? extends String>> REQUIRED_MODS;

    static {
        BUILDER.push("whitelist");

        ENABLED = BUILDER.comment(
                "Enable mod whitelist enforcement.",
                "When true, clients with unauthorized mods will be kicked.",
                "Default: false"
        ).define("enabled", false);

        KICK_ON_VIOLATION = BUILDER.comment(
                "Kick the player when they have disallowed mods.",
                "If false, the violation is only logged.",
                "Default: true"
        ).define("kickOnViolation", true);

        KICK_MESSAGE = BUILDER.comment(
                "Message shown to the player when kicked for mod violation.",
                "Use {mods} as a placeholder for the list of disallowed mods.",
                "Default: §cYou have disallowed mods installed: {mods}"
        ).define("kickMessage", "§cYou have disallowed mods installed: {mods}");

        // Nests the two lists one level deeper, so their keys sit under whitelist.lists rather
        // than directly under whitelist.
        BUILDER.push("lists");

        ALLOWED_MODS = BUILDER.comment(
                "List of allowed mod IDs (comma-separated).",
                "If a client has a mod NOT in this list, they will be kicked.",
                "Use * to allow all mods (whitelist disabled for specific check).",
                "Default: neoforge, minecraft, syvilor"
        ).define("allowedMods", Arrays.asList("neoforge", "minecraft", "syvilor"));

        REQUIRED_MODS = BUILDER.comment(
                "List of mod IDs that MUST be present on the client.",
                "If a client is missing any of these mods, they will be kicked.",
                "Leave empty if no mods are required.",
                "Default: syvilor"
        ).define("requiredMods", Arrays.asList("syvilor"));

        BUILDER.pop();
        // Two pops are needed, one per push, to close both the lists and whitelist sections before
        // build().
        BUILDER.pop();
    }

    public static final ModConfigSpec SPEC = BUILDER.build();

    public static boolean isEnabled() {
        return ENABLED.get();
    }

    public static boolean shouldKick() {
        return KICK_ON_VIOLATION.get();
    }

    public static String getKickMessage(String mods) {
        // String.replace substitutes every occurrence of {mods}; with mods "a, b" the default
        // template becomes "§cYou have disallowed mods installed: a, b", and a template without
        // the placeholder is returned as is.
        return KICK_MESSAGE.get().replace("{mods}", mods);
    }

    public static List<String> getAllowedMods() {
        // Copies into a new ArrayList so callers can modify the result without touching the list
        // held by the config; getRequiredMods does the same.
        return new ArrayList<>(ALLOWED_MODS.get());
    }

    public static List<String> getRequiredMods() {
        return new ArrayList<>(REQUIRED_MODS.get());
    }
}
