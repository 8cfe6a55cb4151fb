// Stand-in for the host's Commands: only the members the mod calls, written from those callers.
package net.minecraft.commands;

public class Commands {
}
