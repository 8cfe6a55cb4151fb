/*
 * Single-projectile slug ammo: the constructor fixes the projectile count at 1 and leaves
 * ricochet, fragment stats, tracer and subsonic at their zero or false defaults. The tooltip wraps
 * the parent's lines, adding a type line before them and a fixed speed line and seller line after
 * them.
 */
package syvilor.items.ammo;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class LeadSlugAmmoItem extends AmmoItem {
    public LeadSlugAmmoItem(Item.Properties properties, String displayName, String caliber, float weight,
                            float damage, float penetration, float recoil, float accuracyModifier,
                            float bleedChanceModifier, float heavyBleedChanceModifier, float armorDamageModifier) {
        super(properties, displayName, caliber, weight, damage, penetration, recoil, accuracyModifier,
              bleedChanceModifier, heavyBleedChanceModifier, armorDamageModifier, 1);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                 List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Type: Slug"));
        // Called between the added lines, so "Type: Slug" comes first and the speed and seller
        // lines come after the parent's Weight line.
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.literal("Projectile speed: 370 m/s"));
        tooltip.add(Component.literal("Sold by: Skier LL1, Peacekeeper LL1, Jaeger LL1"));
    }
}
