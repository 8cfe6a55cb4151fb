// Stand-in for the host's AttributeModifier: only the members the mod calls, written from those callers.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
}
