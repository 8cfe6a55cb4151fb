// Stand-in for the host's MutableComponent: contents, siblings and formatting flags.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final Set<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent append(String text) { return append(Component.literal(text)); }
    /**
     * Formats just pile up here: a second colour does not replace the first and RESET clears
     * nothing, unlike the game.
     */
    public MutableComponent withStyle(ChatFormatting format) { formats.add(format); return this; }

    public List<Component> getSiblings() { return siblings; }
    public Set<ChatFormatting> getFormats() { return formats; }
    public String getKey() { return key; }
    public Object[] getArgs() { return args; }

    /** Own contents only: the literal text, or the translation (the key, plus args, when no translation is known). */
    public String getContentsString() {
        if (key == null) return text;
        String[] parts = new String[args.length];
        for (int i = 0; i < args.length; i++)
            parts[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        Language lang = Language.getInstance();
        if (lang.has(key)) return format(lang.getOrDefault(key), parts);
        // A missing translation gives "key [a, b]" here; the game instead formats the key itself
        // as the pattern.
        return parts.length == 0 ? key : key + " " + Arrays.toString(parts);
    }

    private static String format(String pattern, String[] parts) {
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) { sb.append(c); continue; }
            char d = pattern.charAt(i + 1);
            if (d == '%') { sb.append('%'); i++; continue; }
            int j = i + 1, idx = -1;
            if (Character.isDigit(d)) {
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
                if (j + 1 < pattern.length() && pattern.charAt(j) == '$') { idx = Integer.parseInt(pattern.substring(i + 1, j)) - 1; j++; }
                else { sb.append(c); continue; }
            }
            if (j < pattern.length() && (pattern.charAt(j) == 's' || pattern.charAt(j) == 'd')) {
                int k = idx >= 0 ? idx : next++;
                sb.append(k < parts.length ? parts[k] : "");
                i = j;
            } else sb.append(c);
        }
        return sb.toString();
    }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(getContentsString());
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    /**
     * Copies each sibling too, where the game's copy shares the sibling objects in a new list.
     */
    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args.clone());
        for (Component s : siblings) c.siblings.add(s.copy());
        c.formats.addAll(formats);
        return c;
    }

    @Override public String toString() { return getString(); }
}
