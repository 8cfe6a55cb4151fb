/*
 * Replaces each ItemEntity joining a server level with a GroundLootEntity holding a copy of its
 * stack at the same position and velocity, then cancels the original join.
 */
package syvilor.event;

import syvilor.entity.GroundLootEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Substitui todo {@link ItemEntity} que entra num mundo do servidor por um
 * {@link syvilor.entity.GroundLootEntity} com o mesmo item, posição e velocidade.
 */
@EventBusSubscriber(modid = "syvilor")
public class ItemDropHandler {

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof ItemEntity itemEntity)) return;
        // The replacement joins as an ItemEntity too, so skipping it stops endless re-replacement.
        if (itemEntity instanceof GroundLootEntity) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        Vec3 vel = itemEntity.getDeltaMovement();
        GroundLootEntity loot = new GroundLootEntity(
                level,
                itemEntity.getX(), itemEntity.getY(), itemEntity.getZ(),
                itemEntity.getItem().copy(),
                vel
        );

        // The spawn is queued on the server rather than added during this join event; cancelling
        // leaves only the loot entity in the level.
        level.getServer().execute(() -> level.addFreshEntity(loot));
        event.setCanceled(true);
    }
}
