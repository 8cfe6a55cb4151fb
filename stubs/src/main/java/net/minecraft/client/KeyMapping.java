// Stand-in for the host's KeyMapping: only the members the mod calls, written from those callers.
package net.minecraft.client;

public class KeyMapping {
}
