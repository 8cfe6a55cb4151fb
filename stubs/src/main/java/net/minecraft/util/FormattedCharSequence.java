// Stand-in for the host's FormattedCharSequence: only the members the mod calls, written from those callers.
package net.minecraft.util;

public class FormattedCharSequence {
}
