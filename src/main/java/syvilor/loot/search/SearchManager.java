/*
 * Runs timed searches of loot containers on the server. A start call checks the player's search
 * limit and the container's availability, claims the container, and stores a session in the shared
 * ACTIVE map keyed by position. It then sends the client the grid shapes and the total duration.
 * On each server tick every session is checked against the player and container, plays ambient
 * cues, reveals items one by one on a fixed interval, and reports progress. When elapsed ticks
 * reach the total, the container is marked searched and its full grid is sent so the client opens
 * it. Cancellations release the container and keep any partial reveal count so a later search can
 * resume.
 */
package syvilor.loot.search;

import syvilor.blocks.entity.LootContainerBlockEntity;
import syvilor.entity.GroundLootEntity;
import syvilor.event.RaidGameplayEvents;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.loot.SlotLayout;
import syvilor.network.lootcontainer.ContainerHandle;
import syvilor.network.lootcontainer.GroundContainerHandle;
import syvilor.network.lootcontainer.OpenLootContainerPayload;
import syvilor.network.lootcontainer.PlayerHeldContainer;
import syvilor.network.search.SearchCancelledPayload;
import syvilor.network.search.SearchProgressPayload;
import syvilor.network.search.SearchSlotRevealPayload;
import syvilor.network.search.SearchStartedPayload;
import syvilor.reputation.LootingExperience;
import syvilor.skill.Skill;
import syvilor.skill.SkillEffects;
import syvilor.skill.SkillManager;
import syvilor.skill.SkillXpRules;
import syvilor.sounds.PositionalAudio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Server-side driver for container search scans. Holds logic only: timing,
 * reveal pacing, post-completion handoff to the open-container flow.
 *
 * Call {@link #startSearch} from an interaction handler. The manager ticks
 * each session every server tick until finished, cancelled, or out of range.
 */
@EventBusSubscriber(modid = "syvilor")
public class SearchManager {
    private static final Logger LOGGER = LogManager.getLogger();

    /** Active sessions keyed by block position so two players can't double-search. */
    private static final Map<BlockPos, SearchSession> ACTIVE = new HashMap<>();

    /** Ticks between ambient sound fires while searching. */
    private static final int AMBIENT_INTERVAL_TICKS = 15;
    /** Audible radius (blocks) for the open cue and ambient searching sounds. */
    private static final double AMBIENT_SOUND_RADIUS = 8.0;
    /** Audible radius (blocks) for the per-item reveal "found" cue. */
    private static final double ITEM_FOUND_SOUND_RADIUS = 10.0;

    private SearchManager() {}

    /**
     * True for the whole life of a session; it turns false as soon as the session is removed on
     * finish or cancel.
     */
    public static boolean isSearching(BlockPos pos) {
        return ACTIVE.containsKey(pos);
    }

    public static SearchSession getSession(BlockPos pos) {
        return ACTIVE.get(pos);
    }

    /**
     * Counts only sessions in this manager. canStartAnotherSearch adds corpse searches from
     * CorpseSearchManager on top of this count.
     */
    public static int activeSearchCountForPlayer(ServerPlayer player) {
        if (player == null) return 0;
        int count = 0;
        for (SearchSession session : ACTIVE.values()) {
            if (session.playerId.equals(player.getUUID())) count++;
        }
        return count;
    }

    /**
     * Attempt to start a search for `player` on the container at `pos`. Returns
     * false if the search could not be started.
     */
    public static boolean startSearch(ServerPlayer player, ServerLevel level, BlockPos pos, LootContainerBlockEntity be) {
        // The block entity is both the searchable container and the handle. Duration, ambient
        // sound and open sound all come from its container type.
        return beginSearch(player, level, pos, be, be,
                SearchConfig.baseDurationTicksFor(be.getContainerType()),
                SearchAmbientSoundConfig.ambientSoundFor(be.getContainerType()),
                ContainerOpenSoundConfig.openSoundFor(be.getContainerType()));
    }

    /** Ground loot entity variant. {@code refPos} keys the session. */
    public static boolean startGroundSearch(ServerPlayer player, ServerLevel level, BlockPos refPos, GroundLootEntity entity) {
        // If the handle cannot be resolved, the search fails silently and no message is shown to
        // the player.
        GroundContainerHandle handle = GroundContainerHandle.resolve(player, entity.getId());
        if (handle == null) return false;
        return beginSearch(player, level, refPos, entity, handle,
                SearchConfig.groundContainerDurationTicks(),
                SearchAmbientSoundConfig.groundContainerAmbientSound(),
                ContainerOpenSoundConfig.groundContainerOpenSound());
    }

    /** Player-held container variant. {@code refPos} keys the session only. */
    public static boolean startPlayerHeldSearch(ServerPlayer player, ServerLevel level, BlockPos refPos, EquipmentSlotType slotType) {
        PlayerHeldContainer container = PlayerHeldContainer.resolve(player, slotType);
        if (container == null) return false;
        return beginSearch(player, level, refPos, container, container,
                SearchConfig.groundContainerDurationTicks(),
                SearchAmbientSoundConfig.groundContainerAmbientSound(),
                ContainerOpenSoundConfig.groundContainerOpenSound());
    }

    /**
     * All checks that can fail come before claimSearcher, so a refused start leaves the container
     * untouched.
     */
    private static boolean beginSearch(ServerPlayer player, ServerLevel level, BlockPos pos,
                                       SearchableContainer container, ContainerHandle handle,
                                       int baseDurationTicks, SoundEvent ambientSound, SoundEvent openSound) {
        // A position that already has a session is refused without a message, and before the
        // player's own limit is checked.
        if (ACTIVE.containsKey(pos)) return false;
        if (!canStartAnotherSearch(player)) {
            player.displayClientMessage(Component.literal("Already searching."), true);
            return false;
        }
        if (!container.isSearchableBy(player)) {
            player.displayClientMessage(Component.literal("Container is being searched."), true);
            return false;
        }

        container.claimSearcher(player);
        container.setSearchState(ContainerSearchState.SEARCHING);

        // The reveal order is a snapshot of the inventory's items taken here. Reveals walk it by
        // index, and isRevealed matches against its prefix.
        List<PlacedItem> revealOrder = new ArrayList<>(handle.getInventory().getItems());
        // The count is clamped to the current item count. For example, 5 saved reveals against a
        // container now holding 3 items becomes 3.
        int savedRevealedCount = Math.min(container.getSavedRevealedCount(), revealOrder.size());
        // Remaining is at least 1, so an empty or fully revealed container still takes one base
        // unit of time.
        int remaining = Math.max(1, revealOrder.size() - savedRevealedCount);
        // Worked example: a base of 40 ticks, 5 items and 2 saved gives remaining 3, or 120 ticks.
        // A skill multiplier of 0.75 brings that to 90 ticks, and the result is never below 1.
        int duration = Math.max(1, Math.round(baseDurationTicks * remaining
                * SkillEffects.searchDurationMultiplier(player)));

        SearchSession session = new SearchSession(pos, level, player.getUUID(), player.position(),
                duration, revealOrder, container, ambientSound);
        // The counter is incremented before it is compared, so the first ambient cue plays at
        // elapsed tick 7 and then every 15 ticks after that.
        session.nextAmbientTick = 7;
        ACTIVE.put(pos, session);
        if (savedRevealedCount > 0) {
            // On a resume, the interval is spread over the remaining items only. For example, 90
            // ticks over 3 remaining gives 90 / 4 = 22. The tick loop adds resumedCount to the
            // timed reveals.
            session.revealIntervalTicks = remaining > 0 ? Math.max(1, duration / (remaining + 1)) : duration;
            session.resumedCount = savedRevealedCount;
        }

        // One layout per item, in reveal order, sent with the start payload.
        List<SlotLayout> shapes = new ArrayList<>(revealOrder.size());
        for (PlacedItem placed : revealOrder) {
            shapes.add(new SlotLayout(placed.getGridX(), placed.getGridY(),
                    placed.getItem().getWidth(), placed.getItem().getHeight()));
        }

        // Kickoff "open" cue at the container.
        PositionalAudio.playPositional(level, container.searchWorldPosition(), openSound,
                SoundSource.BLOCKS, null, 0.85f, 0.95f + player.getRandom().nextFloat() * 0.1f,
                AMBIENT_SOUND_RADIUS);

        // Sent before any reveal packets so the client already has the grid size and duration when
        // slot reveals arrive.
        PacketDistributor.sendToPlayer(player,
                new SearchStartedPayload(pos, handle.typeName(), handle.gridWidth(), handle.gridHeight(), duration, shapes));

        if (savedRevealedCount > 0) {
            // Saved progress is cleared because the live session now holds the count.
            // releaseContainer saves it again if this search is cancelled.
            container.clearSearchProgress();
            // Previously found items are replayed without sounds or XP, so they are not rewarded a
            // second time.
            for (int i = 0; i < savedRevealedCount; i++) {
                revealNextSilently(player, pos, session);
            }
        }

        // A skill roll may reveal one extra item at once, with its sound and XP. The size guard
        // keeps sendReveal's index in range after a full replay.
        if (session.revealedCount < session.revealOrder.size() && SkillEffects.rollAttentionInstantFind(player)) {
            revealNext(player, pos, session);
        }
        PacketDistributor.sendToPlayer(player,
                new SearchProgressPayload(pos, session.elapsedTicks, duration));

        return true;
    }

    /**
     * The limit is 1 concurrent search, or 2 with elite search, counting block, ground,
     * player-held and corpse searches together.
     */
    private static boolean canStartAnotherSearch(ServerPlayer player) {
        int active = activeSearchCountForPlayer(player) + CorpseSearchManager.activeSearchCountForPlayer(player);
        int max = SkillEffects.hasEliteSearch(player) ? 2 : 1;
        return active < max;
    }

    /** Cancels a search without opening the GUI. The container is released and
     * partial reveal progress is saved so the search can resume later. */
    public static void cancelSearch(BlockPos pos, String reason) {
        // The session is removed first so the tick loop no longer sees it. A position with no
        // session makes this call a no-op.
        SearchSession session = ACTIVE.remove(pos);
        if (session == null) return;
        // Passing null makes releaseContainer look the searcher up by UUID.
        releaseContainer(session, null);
        ServerPlayer player = session.level.getServer().getPlayerList().getPlayer(session.playerId);
        // An offline player gets no packet, but the container is still released and its progress
        // saved.
        if (player != null) {
            PacketDistributor.sendToPlayer(player, new SearchCancelledPayload(pos, reason));
        }
    }

    public static void cancelSearchForPlayer(ServerPlayer player, String reason) {
        // The loop iterates over a copy of the keys because cancelSearch removes entries from
        // ACTIVE during the loop.
        for (BlockPos pos : new ArrayList<>(ACTIVE.keySet())) {
            SearchSession session = ACTIVE.get(pos);
            if (session != null && session.playerId.equals(player.getUUID())) {
                cancelSearch(pos, reason);
            }
        }
    }

    /** Resolves a session's player by UUID; null if they are offline. */
    private static Entity findPlayer(SearchSession session) {
        return session.level.getServer().getPlayerList().getPlayer(session.playerId);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (ACTIVE.isEmpty()) return;

        // An explicit iterator lets finished or broken sessions be dropped with it.remove() while
        // the map is being walked.
        Iterator<Map.Entry<BlockPos, SearchSession>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, SearchSession> entry = it.next();
            BlockPos pos = entry.getKey();
            SearchSession session = entry.getValue();
            ServerPlayer player = session.level.getServer().getPlayerList().getPlayer(session.playerId);

            // If the player is offline, dead or in another level, the session is dropped without a
            // packet. The null argument makes releaseContainer try the UUID lookup itself.
            if (player == null || !player.isAlive() || player.level() != session.level) {
                it.remove();
                releaseContainer(session, null);
                continue;
            }

            // When the container no longer exists, the session is dropped and the client is told
            // why.
            if (!session.container.isStillPresent()) {
                it.remove();
                PacketDistributor.sendToPlayer(player, new SearchCancelledPayload(pos, "container gone"));
                continue;
            }

            // Sprinting cancels immediately; otherwise the player must stay within
            // moveCancelThreshold blocks of where the search began.
            if (player.position().distanceTo(session.startPos) > SearchConfig.moveCancelThreshold
                    || player.isSprinting()) {
                it.remove();
                releaseContainer(session, player);
                PacketDistributor.sendToPlayer(player, new SearchCancelledPayload(pos, "moved"));
                continue;
            }

            Vec3 worldPos = session.container.searchWorldPosition();
            // The squared distance is compared against the squared limit, which avoids a square
            // root. For example, a 6-block limit becomes 36.
            if (player.position().distanceToSqr(worldPos)
                    > SearchConfig.maxSearchDistance * SearchConfig.maxSearchDistance) {
                it.remove();
                releaseContainer(session, player);
                PacketDistributor.sendToPlayer(player, new SearchCancelledPayload(pos, "too far"));
                continue;
            }

            // Time advances only after every cancel check has passed, so a cancelled tick never
            // counts.
            session.elapsedTicks++;

            // No ambient cue plays on the final tick, where the open hand-off happens instead.
            if (session.elapsedTicks >= session.nextAmbientTick && session.elapsedTicks < session.totalDurationTicks) {
                PositionalAudio.playPositional(session.level, worldPos, session.ambientSound,
                        SoundSource.BLOCKS, null, 0.6f, 0.9f + player.getRandom().nextFloat() * 0.2f,
                        AMBIENT_SOUND_RADIUS);
                session.nextAmbientTick = session.elapsedTicks + AMBIENT_INTERVAL_TICKS;
            }

            // Capped at the list size so revealNext never indexes past the end. With an interval
            // of 30, tick 60 should have revealed 2 items (2 more than the items already found by
            // a resumed search), and the loop catches up if it is behind.
            int shouldHaveRevealed = Math.min(session.revealOrder.size(),
                    session.resumedCount + session.elapsedTicks / session.revealIntervalTicks);
            // Each pass advances revealedCount by one inside sendReveal, so the loop always ends.
            // For example, 120 ticks over 5 items gives an interval of 20, so every item is out by
            // tick 100 and the last 20 ticks reveal nothing.
            while (session.revealedCount < shouldHaveRevealed) {
                revealNext(player, pos, session);
            }

            // Progress is sent every 4 ticks, plus on the final tick so the client sees the bar
            // reach full.
            if (session.elapsedTicks % 4 == 0 || session.elapsedTicks >= session.totalDurationTicks) {
                PacketDistributor.sendToPlayer(player,
                        new SearchProgressPayload(pos, session.elapsedTicks, session.totalDurationTicks));
            }

            // This runs after the last reveals and progress packet of the same tick. The entry is
            // removed before finishSearch so the map no longer holds it.
            if (session.elapsedTicks >= session.totalDurationTicks) {
                it.remove();
                finishSearch(player, pos, session);
            }
        }
    }

    /**
     * The found cue and looting XP apply only to non-empty stacks. An empty slot still counts as
     * revealed.
     */
    private static void revealNext(ServerPlayer player, BlockPos pos, SearchSession session) {
        ItemStack stack = sendReveal(player, pos, session);
        if (!stack.isEmpty()) {
            // Per-item "found" cue at the container.
            PositionalAudio.playPositional(session.level, session.container.searchWorldPosition(),
                    SearchSoundConfig.finishSoundFor(stack), SoundSource.BLOCKS, null, 1.0f, 1.0f,
                    ITEM_FOUND_SOUND_RADIUS);
            // sendReveal has already incremented revealedCount, so subtracting 1 selects the item
            // just revealed.
            PlacedItem placed = session.revealOrder.get(Math.max(0, session.revealedCount - 1));
            LootingExperience.awardSearchItem(player, placed.getItem().getWidth(), placed.getItem().getHeight());
        }
    }

    private static void revealNextSilently(ServerPlayer player, BlockPos pos, SearchSession session) {
        sendReveal(player, pos, session);
    }

    /**
     * Requires revealedCount to be below the reveal list size. Width and height are swapped for
     * rotated items, so a 1x3 item rotated is sent as 3x1.
     */
    private static ItemStack sendReveal(ServerPlayer player, BlockPos pos, SearchSession session) {
        PlacedItem placed = session.revealOrder.get(session.revealedCount);
        ItemStack stack = placed.getItem().getStack();
        boolean rotated = placed.getItem().isRotated();
        int w = rotated ? placed.getItem().getHeight() : placed.getItem().getWidth();
        int h = rotated ? placed.getItem().getWidth() : placed.getItem().getHeight();

        // An empty stack is sent as an empty tag with the empty flag set instead of a serialized
        // stack.
        CompoundTag stackTag = stack.isEmpty() ? new CompoundTag()
                : (CompoundTag) stack.save(player.registryAccess());

        PacketDistributor.sendToPlayer(player, new SearchSlotRevealPayload(
                pos, placed.getGridX(), placed.getGridY(), w, h, rotated,
                stack.isEmpty(), stackTag
        ));

        // This is the only place revealedCount increases, so the order of reveals always matches
        // the snapshot list.
        session.revealedCount++;
        return stack;
    }

    /** Whether the item at this grid slot has been revealed. Always true when no
     * search is active at {@code pos}. */
    public static boolean isRevealed(BlockPos pos, int gridX, int gridY) {
        // No session means there is nothing to hide, so every slot reads as revealed.
        SearchSession session = ACTIVE.get(pos);
        if (session == null) return true;
        // The scan checks only the revealed prefix and matches an item by its top-left grid cell.
        for (int i = 0; i < session.revealedCount; i++) {
            PlacedItem revealed = session.revealOrder.get(i);
            if (revealed.getGridX() == gridX && revealed.getGridY() == gridY) {
                return true;
            }
        }
        return false;
    }

    private static void finishSearch(ServerPlayer player, BlockPos pos, SearchSession session) {
        SearchableContainer container = session.container;
        container.releaseSearcher(player);
        // EMPTY is decided by the item snapshot taken at start, not by the inventory at this
        // moment.
        container.setSearchState(session.revealOrder.isEmpty() ? ContainerSearchState.EMPTY : ContainerSearchState.SEARCHED);
        container.clearSearchProgress();
        // Search skill XP is awarded once per completed container, on top of the per-item looting
        // XP.
        SkillManager.award(player, Skill.SEARCH, SkillXpRules.SEARCH_PER_CONTAINER);
        ServerLevel serverLevel = session.level;
        // The raid bookkeeping applies only to block-entity containers, not to ground loot or
        // player-held containers.
        if (serverLevel != null && container instanceof LootContainerBlockEntity) {
            RaidGameplayEvents.markPlayerSearched(serverLevel, pos, player.getUUID());
        }

        // Hand off to the standard open-GUI flow so the client opens the container screen.
        ContainerHandle handle = resolveHandle(player, container);
        // Without a handle, the searched state is still saved but the client receives no open
        // packet.
        if (handle == null) return;
        if (handle instanceof GroundContainerHandle groundHandle) {
            groundHandle.markSearched();
        }
        // The full current grid is sent, so the opened screen reflects the inventory at finish
        // time rather than the start snapshot.
        CompoundTag gridNBT = handle.getInventory().saveNBT(session.level.registryAccess());
        PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(
                pos, gridNBT, handle.typeName(), handle.gridWidth(), handle.gridHeight(), handle.layout()));
    }

    /**
     * Progress is saved only for a partial search. For example, 2 of 5 items is saved as 2, while
     * 0 or all 5 clears any saved progress.
     */
    private static void releaseContainer(SearchSession session, Player searcher) {
        SearchableContainer container = session.container;
        container.releaseSearcher(searcher != null ? searcher : findPlayer(session));
        container.setSearchState(ContainerSearchState.NOT_SEARCHED);
        if (session.revealedCount > 0 && session.revealedCount < session.revealOrder.size()) {
            container.saveSearchProgress(session.revealedCount);
        } else {
            container.clearSearchProgress();
        }
    }

    private static ContainerHandle resolveHandle(ServerPlayer player, SearchableContainer container) {
        // Block entities and player-held containers were passed as their own handles, so they
        // match here. Ground loot is resolved again by entity id.
        if (container instanceof ContainerHandle handle) return handle;
        if (container instanceof GroundLootEntity ground) {
            return GroundContainerHandle.resolve(player, ground.getId());
        }
        return null;
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Death cancels with a reason, which saves partial progress for a later resume.
        if (event.getEntity() instanceof ServerPlayer player) {
            cancelSearchForPlayer(player, "died");
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out cancels the same way, so no session stays tied to an offline player.
        if (event.getEntity() instanceof ServerPlayer player) {
            cancelSearchForPlayer(player, "disconnected");
        }
    }
}
