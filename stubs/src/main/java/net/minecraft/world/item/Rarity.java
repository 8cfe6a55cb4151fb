// Stand-in for the host's Rarity: only the members the mod calls, written from those callers.
package net.minecraft.world.item;

public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
