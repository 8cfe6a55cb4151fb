// Stand-in for the host's CommandContext: only the members the mod calls, written from those callers.
package com.mojang.brigadier.context;

public class CommandContext {
}
