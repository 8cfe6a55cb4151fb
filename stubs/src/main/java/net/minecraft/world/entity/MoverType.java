// Stand-in for the host's MoverType: only the members the mod calls, written from those callers.
package net.minecraft.world.entity;

public enum MoverType {
    SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}
