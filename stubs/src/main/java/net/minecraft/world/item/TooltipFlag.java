// Stand-in for the host's TooltipFlag: only the members the mod calls, written from those callers.
package net.minecraft.world.item;

public class TooltipFlag {
}
