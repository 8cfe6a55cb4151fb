package syvilor.client.model.weapon;

import net.minecraft.resources.ResourceLocation;

/** Carried single-weapon proxy model paths (slung / backpack body hold). */
public record WeaponCarryVisual(ResourceLocation geo, ResourceLocation texture) {
}
