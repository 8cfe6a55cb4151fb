// Stand-in for the host's CommandSyntaxException: only the members the mod calls, written from those callers.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
