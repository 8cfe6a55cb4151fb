/*
 * Pairs the geometry and texture locations for one registered item.
 */
package syvilor.client.model.scav;

import net.minecraft.resources.ResourceLocation;

public record ScavGearVisual(ResourceLocation geo, ResourceLocation texture) {
}
