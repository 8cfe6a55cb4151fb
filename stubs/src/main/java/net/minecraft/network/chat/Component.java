// Stand-in for the host's Component: chat/UI text (literal or translatable) with siblings.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component {
    /** The plain text: own contents followed by all siblings. */
    String getString();

    MutableComponent copy();

    /**
     * Plain text only, with no styles, unlike the game, which builds this through
     * Language.getVisualOrder.
     */
    default FormattedCharSequence getVisualOrderText() { return FormattedCharSequence.forward(getString()); }

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    static MutableComponent empty() { return literal(""); }
}
