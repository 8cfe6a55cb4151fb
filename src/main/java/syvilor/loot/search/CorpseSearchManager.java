/*
 * Runs timed, server-side searches of corpse entities, revealing the corpse's items to the
 * searching player one at a time and then opening the loot screen. startSearch builds a reveal
 * order (equipment, pockets, rig contents, backpack contents), stores a Session under the corpse's
 * entity id in ACTIVE, and sends the client every slot shape. onServerTick then advances each
 * session: it reveals entries as they fall due, plays ambient and found sounds, streams progress,
 * and either finishes the search or cancels it. A cancel from movement, distance, death, logout or
 * cancelSearch releases the corpse and saves the revealed count, so the next search resumes after
 * it.
 */
package syvilor.loot.search;

import syvilor.character.CharacterData;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.loot.LootContainerType;
import syvilor.network.corpse.CorpseSyncUtil;
import syvilor.network.corpse.OpenCorpseLootPayload;
import syvilor.network.corpse.SyncCorpseSnapshotPayload;
import syvilor.network.search.CorpseSearchStartedPayload;
import syvilor.network.search.CorpseSlotRevealPayload;
import syvilor.network.search.SearchCancelledPayload;
import syvilor.network.search.SearchProgressPayload;
import syvilor.reputation.LootingExperience;
import syvilor.skill.SkillEffects;
import syvilor.sounds.PositionalAudio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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

/**
 * Subscribes the static handlers below to server ticks, living deaths and player logouts.
 */
@EventBusSubscriber(modid = "syvilor")
public class CorpseSearchManager {

    /**
     * Sessions keyed by corpse entity id. The presence of a key is what isSearching and
     * startSearch test, so one corpse has at most one running session.
     */
    private static final Map<Integer, Session> ACTIVE = new HashMap<>();
    private static final Set<String> SEARCH_XP_AWARDED = new HashSet<>();

    private CorpseSearchManager() {}

    /**
     * One item on a corpse that should be revealed during the search.
     * {@code zone} is EQUIP, POCKET, RIG or BACKPACK; for EQUIP / POCKET
     * {@code x} is the slot index, for RIG / BACKPACK {@code x}/{@code y}
     * are the item's grid position.
     */
    private record RevealEntry(String zone, int x, int y, PlacedItem item) {}

    /**
     * Mutable progress of one search. revealOrder is fixed at start, and revealedCount is the
     * index of the next entry to reveal, so entries below it are visible to the client.
     */
    private static final class Session {
        final ServerLevel level;
        final UUID playerId;
        final Vec3 startPos;
        final int totalDurationTicks;
        final List<RevealEntry> revealOrder;
        /**
         * Not final, because startSearch recomputes it for a resumed search.
         */
        int revealIntervalTicks;
        /** Entries found by an earlier, cancelled search; the timed reveals go on after them. */
        int resumedCount = 0;
        /**
         * Incremented once per server tick by onServerTick and compared with totalDurationTicks to
         * decide when the search finishes.
         */
        int elapsedTicks = 0;
        int revealedCount = 0;
        /**
         * The elapsed tick at which the next ambient sound plays.
         */
        int nextAmbientTick;

        Session(ServerLevel level, UUID playerId, Vec3 startPos, int totalDurationTicks, List<RevealEntry> revealOrder) {
            this.level = level;
            this.playerId = playerId;
            this.startPos = startPos;
            this.totalDurationTicks = totalDurationTicks;
            this.revealOrder = revealOrder;
            // Spreads the reveals so the last one lands before the end. For example, 100 ticks
            // over 4 entries gives 100/5 = 20, revealing at ticks 20, 40, 60 and 80. With no
            // entries the interval is the whole duration. The max keeps the interval at 1 or more,
            // which matters because onServerTick divides by it.
            this.revealIntervalTicks = revealOrder.isEmpty() ? totalDurationTicks : Math.max(1, totalDurationTicks / (revealOrder.size() + 1));
            // The first ambient sound plays half an interval in, at tick 7 by integer division of
            // 15.
            this.nextAmbientTick = AMBIENT_INTERVAL_TICKS / 2;
        }
    }

    /**
     * True while any player's search of this entity is active, regardless of which player.
     */
    public static boolean isSearching(int entityId) {
        return ACTIVE.containsKey(entityId);
    }

    public static boolean isSearchingBy(int entityId, UUID playerId) {
        Session s = ACTIVE.get(entityId);
        return s != null && s.playerId.equals(playerId);
    }

    /**
     * Scans only the revealed prefix of revealOrder, matching zone and coordinates exactly. EQUIP
     * and POCKET entries were built with y = 0, which is why the overload passes 0.
     */
    public static boolean isRevealed(int entityId, String zone, int x, int y) {
        Session s = ACTIVE.get(entityId);
        if (s == null) return true; // not searching → everything visible
        for (int i = 0; i < s.revealedCount; i++) {
            RevealEntry e = s.revealOrder.get(i);
            if (e.zone().equals(zone) && e.x() == x && e.y() == y) return true;
        }
        return false;
    }

    /** Slot-index overload (y=0). */
    public static boolean isRevealed(int entityId, String zone, int slotIndex) {
        return isRevealed(entityId, zone, slotIndex, 0);
    }

    /**
     * Returns {@code true} if any queued-but-still-hidden reveal belongs to the
     * rig or backpack in the given equipment slot (matched by zone).
     */
    public static boolean hasUnrevealedContentsInEquippedContainer(int entityId, EquipmentSlotType slotType) {
        Session s = ACTIVE.get(entityId);
        if (s == null) return false;
        String targetZone;
        if (slotType == EquipmentSlotType.TACTICAL_RIG) targetZone = "RIG";
        else if (slotType == EquipmentSlotType.BACKPACK) targetZone = "BACKPACK";
        else return false;
        // Only entries from revealedCount onward are still hidden. A rig or backpack whose
        // contents have all been revealed yields false.
        for (int i = s.revealedCount; i < s.revealOrder.size(); i++) {
            if (s.revealOrder.get(i).zone().equals(targetZone)) return true;
        }
        return false;
    }

    /**
     * Re-send a full snapshot of the corpse to a single client.
     * If a search is active, sends {@link SyncCorpseSnapshotPayload};
     * otherwise sends a {@link OpenCorpseLootPayload} to open the GUI
     * with fresh contents. Then broadcasts the corpse state.
     */
    public static void sendResync(ServerPlayer player, CorpseEntity corpse, CompoundTag snapshotTag) {
        int id = corpse.getId();
        if (ACTIVE.containsKey(id)) {
            PacketDistributor.sendToPlayer(player, new SyncCorpseSnapshotPayload(id, snapshotTag));
        } else {
            PacketDistributor.sendToPlayer(player, new OpenCorpseLootPayload(id, corpse.getCorpseLabel(), snapshotTag));
        }
        CorpseSyncUtil.broadcast(corpse, player.registryAccess());
    }

    /**
     * Built from the corpse snapshot at the start of each search, and the list order is the reveal
     * order. An equipped rig or backpack appears once as an EQUIP entry and again through each
     * item stored inside it.
     */
    private static List<RevealEntry> buildRevealOrder(CorpseEntity corpse, ServerPlayer player) {
        CharacterData data = corpse.getSnapshot();
        List<RevealEntry> order = new ArrayList<>();

        // 1) Equipment slots — revealed in order.
        for (EquipmentSlotType type : EquipmentSlotType.values()) {
            EquipmentSlotData slot = data.getSlot(type);
            PlacedItem placed = slot == null ? null : slot.getItem();
            if (placed != null) {
                // x is the slot type's ordinal, so reordering EquipmentSlotType changes which slot
                // each reveal names.
                order.add(new RevealEntry("EQUIP", type.ordinal(), 0, placed));
            }
        }

        // 2) Pockets.
        PocketInventory pockets = data.getPocketInventory();
        // Reads exactly four pocket slots; empty slots add no entry.
        for (int i = 0; i < 4; i++) {
            PlacedItem p = pockets.getItem(i);
            if (p != null) order.add(new RevealEntry("POCKET", i, 0, p));
        }

        // 3) Rig contents.
        EquipmentSlotData rigSlot = data.getSlot(EquipmentSlotType.TACTICAL_RIG);
        PlacedItem rigPlaced = rigSlot == null ? null : rigSlot.getItem();
        // The rig's inventory is decoded from its stack using the rig's own grid size. A non-rig
        // item in the rig slot adds no entries.
        if (rigPlaced != null && rigPlaced.getItem().getStack().getItem() instanceof RigItem rig) {
            GridInventory rigInv = RigUtils.getInventory(rigPlaced.getItem().getStack(),
                    rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
            // Each entry keeps the item's grid position, which is what isRevealed later compares.
            for (PlacedItem p : rigInv.getItems()) {
                order.add(new RevealEntry("RIG", p.getGridX(), p.getGridY(), p));
            }
        }

        // 4) Backpack contents.
        EquipmentSlotData bpSlot = data.getSlot(EquipmentSlotType.BACKPACK);
        PlacedItem bpPlaced = bpSlot == null ? null : bpSlot.getItem();
        if (bpPlaced != null && bpPlaced.getItem().getStack().getItem() instanceof BackpackItem bp) {
            GridInventory bpInv = BackpackUtils.getInventory(bpPlaced.getItem().getStack(),
                    bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
            for (PlacedItem p : bpInv.getItems()) {
                order.add(new RevealEntry("BACKPACK", p.getGridX(), p.getGridY(), p));
            }
        }

        return order;
    }

    /**
     * Returns false when the corpse already has a session, the player is at their search limit, or
     * the corpse refuses this player. Otherwise it claims the corpse, registers the session, sends
     * the start payload and returns true.
     */
    public static boolean startSearch(ServerPlayer player, ServerLevel level, CorpseEntity corpse) {
        int id = corpse.getId();
        if (ACTIVE.containsKey(id)) return false;
        if (!canStartAnotherSearch(player)) {
            player.displayClientMessage(Component.literal("Already searching."), true);
            return false;
        }
        if (!corpse.isSearchableBy(player)) {
            player.displayClientMessage(Component.literal("Container is being searched."), true);
            return false;
        }

        // The claim is undone by releaseSearcher in finishSearch, releaseCorpse or cancelSearch.
        corpse.claimSearcher(player);
        corpse.setSearchState(ContainerSearchState.SEARCHING);

        List<RevealEntry> revealOrder = buildRevealOrder(corpse, player);
        // Re-search after cancellation: resume the leftover items instead of the
        // whole corpse. Already-revealed items are pre-revealed silently and the
        // duration and reveal interval are computed for only the remaining count.
        int savedRevealedCount = Math.min(corpse.getSavedRevealedCount(), revealOrder.size());
        // Only still-hidden entries set the duration, with a minimum of one entry's worth. For
        // example, 6 entries with 2 saved, 20 ticks per entry and a multiplier of 1.0 give
        // visibleCount 4 and total 80.
        int visibleCount = Math.max(1, revealOrder.size() - savedRevealedCount);
        int total = Math.max(1, Math.round(SearchConfig.corpseDurationTicks() * visibleCount * SkillEffects.searchDurationMultiplier(player)));
        Session session = new Session(level, player.getUUID(), player.position(), total, revealOrder);
        if (savedRevealedCount > 0) {
            // Recomputed because the constructor divided by the full order size. With total 80 and
            // 4 entries left, this gives 80/5 = 16 rather than 80/7 = 11.
            session.revealIntervalTicks = visibleCount > 0 ? Math.max(1, total / (visibleCount + 1)) : total;
            // Lets the tick formula count due reveals after the restored ones.
            session.resumedCount = savedRevealedCount;
        }
        // Registered before any reveal is sent, so isRevealed already answers from this session
        // while the restore loop below runs.
        ACTIVE.put(id, session);

        // Shapes are sent for every entry, hidden ones included, using unrotated width and height,
        // unlike sendReveal, which swaps them for rotated items.
        List<CorpseSearchStartedPayload.CorpseSlotShape> shapes = new ArrayList<>(revealOrder.size());
        for (RevealEntry e : revealOrder) {
            shapes.add(new CorpseSearchStartedPayload.CorpseSlotShape(
                    e.zone(), e.x(), e.y(),
                    e.item().getItem().getWidth(),
                    e.item().getItem().getHeight()));
        }

        // Plays the ground-container open sound at the corpse with pitch between 0.95 and 1.05 and
        // a radius of 10.
        PositionalAudio.playPositional(session.level, corpse.position(), ContainerOpenSoundConfig.groundContainerOpenSound(),
                SoundSource.PLAYERS, null, 0.85F, 0.95F + player.getRandom().nextFloat() * 0.1F, 10.0);

        // Sent before any reveal below, so the client already holds the slot shapes when the
        // reveals arrive.
        PacketDistributor.sendToPlayer(player, new CorpseSearchStartedPayload(id, corpse.getCorpseLabel(), total, shapes));

        if (savedRevealedCount > 0) {
            // Resume: clear the persisted progress, then pre-reveal the
            // already-found items silently.
            corpse.clearSearchProgress();
            // Reveals entries 0 through savedRevealedCount - 1 in order, leaving revealedCount
            // equal to resumedCount, as the tick formula expects at elapsed 0.
            for (int i = 0; i < savedRevealedCount; i++) {
                revealNextSilently(player, id, session);
            }
        }
        // Attention roll: a hit instant-reveals the next still-hidden item with the
        // normal reveal sound + loot XP.
        if (session.revealedCount < session.revealOrder.size()
                && SkillEffects.rollAttentionInstantFind(player)) {
            // This extra reveal puts revealedCount one ahead of the schedule. The while loop in
            // onServerTick then reveals nothing until shouldHaveRevealed passes it, so no entry is
            // revealed twice.
            revealNext(player, id, corpse, session);
        }
        // Send the initial progress for this corpse.
        PacketDistributor.sendToPlayer(player, new SearchProgressPayload(corpse.blockPosition(), session.elapsedTicks, total));
        return true;
    }

    /**
     * Counts only this player's corpse sessions; canStartAnotherSearch adds SearchManager's
     * container count. A null player counts as zero.
     */
    public static int activeSearchCountForPlayer(ServerPlayer player) {
        if (player == null) return 0;
        int count = 0;
        for (Session s : ACTIVE.values()) {
            if (s.playerId.equals(player.getUUID())) count++;
        }
        return count;
    }

    private static boolean canStartAnotherSearch(ServerPlayer player) {
        // Corpses and containers share the same search hands: one active search, or two at Elite.
        int active = activeSearchCountForPlayer(player) + SearchManager.activeSearchCountForPlayer(player);
        int max = syvilor.skill.SkillEffects.hasEliteSearch(player) ? 2 : 1;
        return active < max;
    }

    /**
     * Removing the session first makes a repeated cancel for the same id a no-op. If the entity is
     * gone, no corpse state changes and the client is told BlockPos.ZERO.
     */
    public static void cancelSearch(int entityId, String reason) {
        Session session = ACTIVE.remove(entityId);
        if (session == null) return;
        Entity entity = session.level.getEntity(entityId);
        BlockPos pos = entity != null ? entity.blockPosition() : BlockPos.ZERO;
        if (entity instanceof CorpseEntity corpse) {
            // getPlayer returns null for an offline player, so releaseSearcher may receive null
            // here.
            corpse.releaseSearcher(session.level.getServer().getPlayerList().getPlayer(session.playerId));
            corpse.setSearchState(ContainerSearchState.NOT_SEARCHED);
            // Persist what was found mid-search so the next search resumes the
            // leftovers; if nothing or everything was revealed there is nothing
            // to resume, so the saved progress is cleared.
            if (session.revealedCount > 0 && session.revealedCount < session.revealOrder.size()) {
                // For example, 3 of 7 revealed saves 3, while 0 or 7 clears the saved progress.
                corpse.saveSearchProgress(session.revealedCount);
            } else {
                corpse.clearSearchProgress();
            }
        }
        ServerPlayer player = session.level.getServer().getPlayerList().getPlayer(session.playerId);
        if (player != null) {
            PacketDistributor.sendToPlayer(player, new SearchCancelledPayload(pos, reason));
        }
    }

    private static String searchXpKey(ServerPlayer player, CorpseEntity corpse) {
        return player.getUUID() + "|" + corpse.level().dimension().location() + "|" + corpse.getUUID();
    }

    public static void cancelSearchForPlayer(ServerPlayer player, String reason) {
        // Iterates over a copy of the keys because cancelSearch removes entries from ACTIVE inside
        // the loop. With Elite search, one player can hold two sessions here.
        for (Integer id : new ArrayList<>(ACTIVE.keySet())) {
            Session s = ACTIVE.get(id);
            if (s != null && s.playerId.equals(player.getUUID())) {
                cancelSearch(id, reason);
            }
        }
    }

    /**
     * Ticks between ambient search sounds.
     */
    private static final int AMBIENT_INTERVAL_TICKS = 15;

    /**
     * Radii passed to PositionalAudio for the ambient sound and the item-found sound.
     */
    private static final double AMBIENT_SOUND_RADIUS = 8.0;
    private static final double ITEM_FOUND_SOUND_RADIUS = 10.0;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (ACTIVE.isEmpty()) return;
        // An explicit iterator lets sessions be removed mid-loop. Neither finishSearch nor
        // releaseCorpse touches ACTIVE, so the iterator stays valid.
        Iterator<Map.Entry<Integer, Session>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Session> entry = iterator.next();
            int id = entry.getKey();
            Session session = entry.getValue();

            ServerPlayer player = session.level.getServer().getPlayerList().getPlayer(session.playerId);
            // Checks run in this order each tick: searcher offline, dead or in another level;
            // corpse gone; moved or sprinting; out of range. Any hit removes the session before
            // progress advances. Here no cancel payload is sent, and releaseCorpse looks the
            // player up again.
            if (player == null || !player.isAlive() || player.level() != session.level) {
                iterator.remove();
                releaseCorpse(session, id, null);
                continue;
            }
            // A vanished corpse cannot be released or have progress saved, so only the client is
            // told, with BlockPos.ZERO as the position.
            if (!(session.level.getEntity(id) instanceof CorpseEntity corpse)) {
                iterator.remove();
                PacketDistributor.sendToPlayer(player, new SearchCancelledPayload(BlockPos.ZERO, "container gone"));
                continue;
            }
            // Measured from where the player stood when the search began, not from the corpse.
            // Sprinting cancels at any distance.
            if (player.position().distanceTo(session.startPos) > SearchConfig.moveCancelThreshold || player.isSprinting()) {
                iterator.remove();
                releaseCorpse(session, id, player);
                PacketDistributor.sendToPlayer(player, new SearchCancelledPayload(corpse.blockPosition(), "moved"));
                continue;
            }
            // A separate check on the corpse's current distance to the player, using its own
            // limit.
            if (corpse.distanceTo(player) > SearchConfig.maxSearchDistance) {
                iterator.remove();
                releaseCorpse(session, id, player);
                PacketDistributor.sendToPlayer(player, new SearchCancelledPayload(corpse.blockPosition(), "too far"));
                continue;
            }

            session.elapsedTicks++;
            // Integer division, counted after the entries a resumed search already found; the loop
            // reveals every entry now due and never passes revealOrder's end.
            int shouldHaveRevealed = Math.min(session.revealOrder.size(),
                    session.resumedCount + session.elapsedTicks / session.revealIntervalTicks);
            // For example, with resumedCount 2 and an interval of 16, tick 32 gives
            // shouldHaveRevealed = 2 + 32/16 = 4, so entries 2 and 3 become visible by then.
            while (session.revealedCount < shouldHaveRevealed) {
                revealNext(player, id, corpse, session);
            }

            // Ambient sounds stop once the duration is reached and play at pitch 0.9 to 1.1. Every
            // corpse uses the SCAV_BODY ambient sound.
            if (session.elapsedTicks >= session.nextAmbientTick && session.elapsedTicks < session.totalDurationTicks) {
                PositionalAudio.playPositional(session.level, corpse.position(), SearchAmbientSoundConfig.ambientSoundFor(LootContainerType.SCAV_BODY),
                        SoundSource.PLAYERS, null, 0.6F, 0.9F + player.getRandom().nextFloat() * 0.2F, AMBIENT_SOUND_RADIUS);
                session.nextAmbientTick = session.elapsedTicks + AMBIENT_INTERVAL_TICKS;
            }

            // Sent every fourth tick and on the final tick, so the last progress the client
            // receives always equals the total.
            if (session.elapsedTicks % 4 == 0 || session.elapsedTicks >= session.totalDurationTicks) {
                PacketDistributor.sendToPlayer(player, new SearchProgressPayload(corpse.blockPosition(),
                        session.elapsedTicks, session.totalDurationTicks));
            }

            // finishSearch opens the full loot snapshot however many reveals happened, and it runs
            // after this tick's reveals.
            if (session.elapsedTicks >= session.totalDurationTicks) {
                iterator.remove();
                finishSearch(player, corpse);
            }
        }
    }

    /**
     * Pre-reveal the next entry on a resumed search without playing a loot sound
     * or awarding XP — used to restore the items that were already found before
     * the prior cancel. Reuses {@link #sendReveal}, which advances
     * {@code session.revealedCount} so the next live {@link #revealNext}
     * continues with the leftovers.
     */
    private static void revealNextSilently(ServerPlayer player, int entityId, Session session) {
        sendReveal(player, entityId, session);
    }

    private static void revealNext(ServerPlayer player, int entityId, CorpseEntity corpse, Session session) {
        // Sound and XP are given only for a non-empty stack, but an empty stack is still revealed
        // to the client.
        ItemStack found = sendReveal(player, entityId, session);
        if (!found.isEmpty()) {
            PositionalAudio.playPositional(session.level, corpse.position(), SearchSoundConfig.finishSoundFor(found),
                    SoundSource.PLAYERS, null, 1.0F, 1.0F, ITEM_FOUND_SOUND_RADIUS);
            // sendReveal has already advanced revealedCount, so revealedCount - 1 indexes the
            // entry just shown. XP uses that entry's unrotated width and height.
            LootingExperience.awardSearchItem(player,
                    session.revealOrder.get(Math.max(0, session.revealedCount - 1)).item().getItem().getWidth(),
                    session.revealOrder.get(Math.max(0, session.revealedCount - 1)).item().getItem().getHeight());
        }
    }

    /**
     * Builds and sends one {@link CorpseSlotRevealPayload} from the next queued
     * reveal entry and advances {@code session.revealedCount}. Shared by the live
     * timed reveal ({@link #revealNext}) and the silent re-search restore
     * ({@link #revealNextSilently}) so both update the client UI identically.
     * Equipped rigs and backpacks are sent with an empty inventory.
     *
     * @return the revealed stack, which may be empty.
     */
    private static ItemStack sendReveal(ServerPlayer player, int entityId, Session session) {
        // Every caller makes sure revealedCount is below revealOrder.size() before calling.
        RevealEntry entry = session.revealOrder.get(session.revealedCount);
        PlacedItem placed = entry.item();
        ItemStack stack = placed.getItem().getStack();
        boolean rotated = placed.getItem().isRotated();
        // Rotated items have their dimensions swapped; for example, a 1-wide, 3-high item that is
        // rotated is sent as 3 wide and 1 high.
        int w = rotated ? placed.getItem().getHeight() : placed.getItem().getWidth();
        int h = rotated ? placed.getItem().getWidth() : placed.getItem().getHeight();
        ItemStack revealStack = stack;
        // The copy leaves the corpse's own stack intact. Only the client's view of an equipped rig
        // or backpack is emptied, and its contents arrive later as RIG or BACKPACK entries.
        if ("EQUIP".equals(entry.zone()) && !stack.isEmpty()) {
            if (stack.getItem() instanceof RigItem rig) {
                revealStack = stack.copy();
                RigUtils.saveInventory(revealStack, new GridInventory(rig.getGridWidth(), rig.getGridHeight()), player.registryAccess());
            } else if (stack.getItem() instanceof BackpackItem backpack) {
                revealStack = stack.copy();
                BackpackUtils.saveInventory(revealStack, new GridInventory(backpack.getGridWidth(), backpack.getGridHeight()), player.registryAccess());
            }
        }
        // An empty stack is sent as an empty tag and flagged by the empty boolean in the payload.
        CompoundTag stackTag = revealStack.isEmpty() ? new CompoundTag() : (CompoundTag) revealStack.save(player.registryAccess());
        PacketDistributor.sendToPlayer(player, new CorpseSlotRevealPayload(entityId, entry.zone(), entry.x(), entry.y(), w, h, rotated, stack.isEmpty(), stackTag));
        session.revealedCount++;
        // Returns the original stack, not the emptied copy.
        return stack;
    }

    /**
     * Clears any saved progress because the search completed, then opens the loot UI with the
     * snapshot saved as NBT.
     */
    private static void finishSearch(ServerPlayer player, CorpseEntity corpse) {
        corpse.releaseSearcher(player);
        corpse.setSearchState(ContainerSearchState.SEARCHED);
        corpse.clearSearchProgress();
        // Open the loot UI with the corpse's full snapshot.
        PacketDistributor.sendToPlayer(player, new OpenCorpseLootPayload(corpse.getId(), corpse.getCorpseLabel(), corpse.getSnapshot().saveNBT(player.registryAccess())));
    }

    /**
     * Mirrors cancelSearch's release and progress saving but sends no payload, leaving that to the
     * caller. A null searcher triggers a lookup by id, which may itself return null for an offline
     * player.
     */
    private static void releaseCorpse(Session session, int entityId, Player searcher) {
        Entity entity = session.level.getEntity(entityId);
        if (entity instanceof CorpseEntity corpse) {
            corpse.releaseSearcher(searcher != null ? searcher : session.level.getServer().getPlayerList().getPlayer(session.playerId));
            corpse.setSearchState(ContainerSearchState.NOT_SEARCHED);
            if (session.revealedCount > 0 && session.revealedCount < session.revealOrder.size()) {
                corpse.saveSearchProgress(session.revealedCount);
            } else {
                // Nothing revealed yet, or everything was revealed — no mid-search
                // progress worth resuming, so drop any saved progress.
                corpse.clearSearchProgress();
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Cancels every search this player holds, saving partial progress on each corpse so a
        // later search resumes.
        if (event.getEntity() instanceof ServerPlayer player) {
            cancelSearchForPlayer(player, "died");
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Cancels this player's searches on logout, with the same saving of partial progress as on
        // death.
        if (event.getEntity() instanceof ServerPlayer player) {
            cancelSearchForPlayer(player, "disconnected");
        }
    }

}
