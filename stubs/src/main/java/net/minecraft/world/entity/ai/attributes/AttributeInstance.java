// Stand-in for the host's AttributeInstance: only the members the mod calls, written from those callers.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}
