/*
 * Zeroes the damage taken by any player whose current level is the syvilor:safe_zone dimension, by
 * handling the pre-damage event and overwriting its amount before it is applied.
 */
package syvilor.event;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

@EventBusSubscriber(modid = "syvilor")
public class SafeZoneHandler {

    // Ключ измерения safe_zone
    private static final ResourceKey<Level> SAFE_ZONE_KEY = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("syvilor", "safe_zone")
    );

    @SubscribeEvent
    public static void onPlayerDamage(LivingDamageEvent.Pre event) {
        // Проверяем: жертва — игрок, и это safe_zone
        if (event.getEntity() instanceof Player player) {
            // The check compares dimension keys, so any level registered under this key matches,
            // while non-player entities in that dimension still take normal damage.
            if (player.level().dimension().equals(SAFE_ZONE_KEY)) {
                // Отменяем урон полностью
                event.setNewDamage(0.0F);
            }
        }
    }
}
