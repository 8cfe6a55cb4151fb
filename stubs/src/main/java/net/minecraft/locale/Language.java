// Stand-in for the host's Language: only the members the mod calls, written from those callers.
package net.minecraft.locale;

public class Language {
}
