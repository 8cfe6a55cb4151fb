// Stand-in for the host's ChatFormatting: only the members the mod calls, written from those callers.
package net.minecraft;

public class ChatFormatting {
}
