/*
 * Serves a client's request to open a loot-container block placed in the world. After a reach
 * check and a block-entity type check on the server thread, the per-player search record kept by
 * RaidGameplayEvents decides the route. A player who has already searched this position gets the
 * grid at once, keyed by the real block position and sent with no slot layout. Anyone else starts
 * a fresh search, with loot generated lazily when an unseeded, empty container is first touched.
 * The route comes from that per-player record rather than from the container's own search state.
 */
package syvilor.network.lootcontainer;

import syvilor.blocks.entity.LootContainerBlockEntity;
import syvilor.event.RaidGameplayEvents;
import syvilor.loot.search.ContainerSearchState;
import syvilor.loot.search.SearchManager;
import syvilor.util.InteractionReachUtil;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Server-side handler for {@link OpenLootContainerBlockPacket}.
 *
 * Validates the clicked position is a {@link LootContainerBlockEntity}
 * within reach, asks {@link RaidGameplayEvents} whether this player has
 * already searched it, then either opens the grid immediately
 * or kicks off a {@link SearchManager} session.
 */
public class OpenLootContainerBlockPacketHandler {

    private static final Logger LOGGER = LogManager.getLogger();
    private static final double MAX_REACH = 2.0;

    public static void handle(OpenLootContainerBlockPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (!(player.level() instanceof ServerLevel serverLevel)) return;

            BlockPos pos = packet.pos();
            // Reach is checked before the block entity is looked up, so an out-of-range position
            // never reaches the container code.
            if (!InteractionReachUtil.canReachBlock(player, pos, MAX_REACH)) {
                return;
            }

            BlockEntity be = serverLevel.getBlockEntity(pos);
            if (!(be instanceof LootContainerBlockEntity container)) {
                return;
            }

            container.getSearchState();
            // Both values are read before any generation, so seeded tells whether the position was
            // seeded before this click.
            boolean seeded = RaidGameplayEvents.isContainerSeeded(serverLevel, pos);
            int itemCount = container.getInventory().getItems().size();

            UUID playerId = player.getUUID();
            boolean alreadySearched = RaidGameplayEvents.hasPlayerSearched(serverLevel, pos, playerId);

            if (alreadySearched) {
                CompoundTag gridNBT = container.getInventory().saveNBT(serverLevel.registryAccess());
                PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(
                        pos,
                        gridNBT,
                        container.getContainerType().name(),
                        container.getContainerType().getGridWidth(),
                        container.getContainerType().getGridHeight(),
                        List.of()
                ));
                return;
            }

            // Example: unseeded and empty generates loot; unseeded with 3 items keeps those items;
            // seeded and empty stays empty.
            if (!seeded && itemCount == 0) {
                // Container wasn't seeded — fall back to lazy generation
                // at first interaction.
                container.generateLoot();
                itemCount = container.getInventory().getItems().size();
            }

            // Marking the position seeded lets isContainerSeeded report it on later clicks, and
            // the search progress is cleared so the search starts over for the current contents.
            if (!seeded) {
                RaidGameplayEvents.markContainerSeeded(serverLevel, pos);
                container.clearSearchProgress();
            }
            // Every click from a player who has not searched resets the state to NOT_SEARCHED
            // before the session starts, whether or not the position was already seeded.
            container.setSearchState(ContainerSearchState.NOT_SEARCHED);

            SearchManager.startSearch(player, serverLevel, pos, container);
        });
    }
}
