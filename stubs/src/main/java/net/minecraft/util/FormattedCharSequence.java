// Stand-in for the host's FormattedCharSequence: one laid-out line of text (here its plain characters).
package net.minecraft.util;

/**
 * The host's interface has no text(): it hands out each character with its style through accept,
 * while this stub keeps only the plain string.
 */
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    /** The plain characters of this line (so a Font stand-in can count them). */
    String text();

    static FormattedCharSequence forward(String text) { return () -> text; }
}
