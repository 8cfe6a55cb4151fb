// Stand-in for the host's I18n: looks keys up in the current Language and formats arguments.
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;
import net.minecraft.locale.Language;

public class I18n {
    public static String get(String key, Object... args) {
        String pattern = Language.getInstance().getOrDefault(key);
        // No arguments skip formatting; the game always formats, so %% would become %.
        if (args == null || args.length == 0) return pattern;
        try { return String.format(pattern, args); } catch (IllegalFormatException e) { return "Format error: " + pattern; }
    }

    public static boolean exists(String key) { return Language.getInstance().has(key); }
}
