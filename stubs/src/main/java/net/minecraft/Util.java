// Stand-in for the host's Util: only the members the mod calls, written from those callers.
package net.minecraft;

public class Util {
}
