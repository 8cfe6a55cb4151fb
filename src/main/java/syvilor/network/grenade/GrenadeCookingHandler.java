/*
 * Runs the server side of the grenade throw cycle. Client actions arrive through handle or
 * handleUse and are sent on to draw, arm, throwCooked or cancelCook. Each of these answers the
 * thrower with a start or cancel packet and broadcasts a third-person phase to tracking players.
 * COOKING holds at most one drawn grenade per player and PENDING_CLICKS holds delayed pin-pull
 * sounds; the post-tick handler drains both, dropping a drawn state once its grenade leaves the
 * slot or its player leaves the raid dimension. A throw consumes the item, spawns the projectile,
 * drains stamina, awards XP and then draws the next grenade.
 */
package syvilor.network.grenade;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.entity.F1GrenadeProjectile;
import syvilor.entity.M67GrenadeProjectile;
import syvilor.entity.ModEntities;
import syvilor.entity.ai.ScavSoundAlerts;
import syvilor.event.EatingHandler;
import syvilor.event.RaidGameplayEvents;
import syvilor.event.StaminaEvents;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.network.context.UseItemPacket;
import syvilor.network.stamina.SyncStaminaPacket;
import syvilor.skill.Skill;
import syvilor.skill.SkillEffects;
import syvilor.skill.SkillManager;
import syvilor.skill.SkillXpRules;
import syvilor.sounds.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side grenade throw-ready cycle.
 *
 * <p>Actions: draw, arm, throw far, throw near, cancel. A grenade thrown without being armed
 * gets its pin pulled at throw time.
 */
@EventBusSubscriber(modid = "syvilor")
public class GrenadeCookingHandler {

    /**
     * Stamina removed per throw before the skill multiplier; for example, a multiplier of 0.8
     * costs 8.
     */
    private static final float BASE_THROW_STAMINA_COST = 10f;

    /**
     * Base projectile speeds; the far value also selects the left-hand throw phase in the
     * broadcast.
     */
    private static final float THROW_POWER_FAR = 1.0f;
    private static final float THROW_POWER_NEAR = 0.45f;

    /**
     * Location of the drawn grenade plus its armed flag; records are immutable, so arming replaces
     * the map entry.
     */
    private record CookState(DragSource source, int gridX, int gridY, int pocketSlot, BlockPos containerPos, boolean armed) {}

    /**
     * Holds the per-player cooking state. Cleared on CANCEL, on a throw, or when the
     * grenade is no longer in its slot.
     */
    private static final Map<UUID, CookState> COOKING = new HashMap<>();

    /**
     * Static-only holder; never instantiated.
     */
    private GrenadeCookingHandler() {}

    /** Entry point for {@link GrenadeCookPacket}. */
    public static void handle(GrenadeCookPacket p, IPayloadContext ctx) {
        // Drops the packet if it arrives on a client, so only the server acts on it.
        if (ctx.flow().isClientbound()) return;
        // Defers the work to the main server thread, where the tick handler also touches COOKING.
        ctx.enqueueWork(() -> {
            // Ignores the action when no server player is attached to the context.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            switch (p.action()) {
                case DRAW       -> draw(player, p.source(), p.gridX(), p.gridY(), p.pocketSlot(), p.containerPos());
                case ARM        -> arm(player, p.source(), p.gridX(), p.gridY(), p.pocketSlot(), p.containerPos());
                case THROW_FAR  -> throwCooked(player, p.source(), p.gridX(), p.gridY(), p.pocketSlot(), p.containerPos(), THROW_POWER_FAR);
                case THROW_NEAR -> throwCooked(player, p.source(), p.gridX(), p.gridY(), p.pocketSlot(), p.containerPos(), THROW_POWER_NEAR);
                case CANCEL     -> cancelCook(player);
            }
        });
    }

    /** Quick-use entry point from {@link UseItemPacket}. */
    public static void handleUse(UseItemPacket p, ServerPlayer player) {
        // Using the item that is already drawn throws it at full power; using any other item, or
        // using one with nothing drawn, draws it instead.
        CookState existing = COOKING.get(player.getUUID());
        if (existing != null && matches(existing, p.source(), p.gridX(), p.gridY(), p.pocketSlot(), p.containerPos())) {
            // Same grenade already drawn: full throw
            throwCooked(player, p.source(), p.gridX(), p.gridY(), p.pocketSlot(), p.containerPos(), THROW_POWER_FAR);
        } else {
            // Begin passive throw-ready state
            draw(player, p.source(), p.gridX(), p.gridY(), p.pocketSlot(), p.containerPos());
        }
    }

    // ─── Action handlers ──────────────────────────────────────────────────────

    private static void draw(ServerPlayer player, DragSource source, int gx, int gy, int pocket, BlockPos pos) {
        // Outside a raid dimension nothing is sent, so the client gets neither a start nor a
        // cancel.
        if (!RaidGameplayEvents.isRaidDimension(player.level())) return;
        UUID playerId = player.getUUID();
        CookState existing = COOKING.get(playerId);
        if (existing != null) {
            // Re-drawing the same item keeps its armed flag, because the existing record is resent
            // unchanged.
            if (matches(existing, source, gx, gy, pocket, pos)) {
                // Same item already primed — just resend start so client can sync HUD. No restart.
                sendStart(player, existing);
                return;
            }

            // New item selected — abandon the old cook state and start fresh.
            COOKING.remove(playerId);
        }

        // The old state has already been removed here, so a failed check leaves the player with
        // nothing drawn.
        if (!EatingHandler.isGrenadeAt(player, source, gx, gy, pocket, pos)) {
            sendCancel(player);
            return;
        }

        // A fresh draw always starts unarmed; only arm or the throw-time pin pull changes that.
        CookState state = new CookState(source, gx, gy, pocket, pos, /*armed*/ false);
        COOKING.put(playerId, state);
        sendStart(player, state);
    }

    private static void arm(ServerPlayer player, DragSource source, int gx, int gy, int pocket, BlockPos pos) {
        // Like draw, this silently ignores requests made outside a raid dimension.
        if (!RaidGameplayEvents.isRaidDimension(player.level())) return;
        UUID playerId = player.getUUID();
        CookState existing = COOKING.get(playerId);
        // The server keeps armed state for the TPP replicated model.
        if (existing != null) {
            // When the item is already drawn, arming is idempotent: an armed state is kept and the
            // start packet is simply resent.
            if (matches(existing, source, gx, gy, pocket, pos)) {
                if (!existing.armed()) {
                    COOKING.put(playerId, new CookState(existing.source(), existing.gridX(), existing.gridY(), existing.pocketSlot(), existing.containerPos(), true));
                }
                // Reads the map back so the packet carries the armed record just stored.
                sendStart(player, COOKING.get(playerId));
                return;
            }
            // Different slot — drop the old state and arm the new selection below.
            COOKING.remove(playerId);
        }
        // Arming needs no prior draw; a valid grenade at a new location is stored directly as
        // armed.
        if (!EatingHandler.isGrenadeAt(player, source, gx, gy, pocket, pos)) {
            sendCancel(player);
            return;
        }
        CookState state = new CookState(source, gx, gy, pocket, pos, /*armed*/ true);
        COOKING.put(playerId, state);
        sendStart(player, state);
    }

    /** Queue a pin-pull sound + scav panic, played after a short tick delay. */
    private static void pinPullSound(ServerPlayer player) {
        // A value of 7 makes the sound play on the seventh server tick after queuing. A second
        // queue for the same player replaces the entry and restarts the delay.
        PENDING_CLICKS.put(
                player.getUUID(), 7);
    }

    private static void throwCooked(ServerPlayer player, DragSource source, int gx, int gy, int pocket, BlockPos pos, float throwPower) {
        UUID playerId = player.getUUID();
        // The state is removed before any check, so every path below leaves the player with
        // nothing drawn.
        CookState state = COOKING.remove(playerId);
        // A throw request naming a different item than the drawn one cancels instead of throwing
        // either grenade.
        if (state != null && !matches(state, source, gx, gy, pocket, pos)) {
            sendCancel(player);
            return;
        }
        if (!RaidGameplayEvents.isRaidDimension(player.level())) {
            sendCancel(player);
            return;
        }

        // With nothing drawn, the throw uses the requested location directly and queues no
        // pin-pull sound.
        if (state == null) {
            // No drawn state: throw immediately.
            ItemStack grenadeStack = EatingHandler.peekGrenadeAt(player, source, gx, gy, pocket, pos);
            // The stack is peeked before spawnThrow consumes it, so it still describes the grenade
            // used for the fuse and entity type.
            boolean ok = spawnThrow(player, source, gx, gy, pocket, pos, fuseTicksFor(grenadeStack), throwPower, grenadeStack);
            if (ok) autoNext(player); else sendCancel(player);
            return;
        }

        // An armed grenade throws silently; an unarmed one queues the delayed pin-pull sound
        // first.
        if (!state.armed()) {
            // Not armed beforehand: the pin is pulled at throw time.
            pinPullSound(player);
        }
        // Uses the stored location rather than the request's, although matches has already tied
        // the two together.
        ItemStack grenadeStack = EatingHandler.peekGrenadeAt(player,
                state.source(), state.gridX(), state.gridY(), state.pocketSlot(), state.containerPos());
        boolean ok = spawnThrow(player,
                state.source(), state.gridX(), state.gridY(), state.pocketSlot(), state.containerPos(), fuseTicksFor(grenadeStack), throwPower, grenadeStack);
        // A successful throw chains straight into drawing another grenade; a failed one closes the
        // HUD.
        if (ok) autoNext(player); else sendCancel(player);
    }

    private static void cancelCook(ServerPlayer player) {
        // Pending pin-pull sounds are left queued; only the drawn state is cleared.
        COOKING.remove(player.getUUID());
        sendCancel(player);
    }

    // Spawn a live grenade entity flying along the player's gaze vector. The entity is
    // server-side and networked automatically to all tracking clients.
    private static boolean spawnThrow(ServerPlayer player, DragSource source, int gx, int gy, int pocket, BlockPos pos, int fuseTicks, float throwPower, ItemStack grenadeStack) {
        // Consumption comes first, so a failed consume spends no stamina, spawns nothing and
        // awards no XP.
        if (!EatingHandler.consumeGrenade(player, source, gx, gy, pocket, pos)) return false; // Could not consume grenade.
        drainThrowStamina(player);
        // Any stack that is not an M67 produces an F1 projectile.
        var grenade = grenadeStack.is(ModItems.M67_GRENADE.get())
                ? new M67GrenadeProjectile(
                ModEntities.M67_GRENADE.get(), player, player.level())
                : new F1GrenadeProjectile(
                ModEntities.F1_GRENADE.get(), player, player.level());
        // The fuse starts counting at the throw, not at the draw or arm.
        grenade.setRemainingFuse(fuseTicks);
        // throwPower is 1.0 for a far throw and 0.45 for a near one; skill multipliers scale it.
        float effectiveSpeed = throwPower * SkillEffects.throwDistanceMultiplier(player)
                * SkillEffects.throwableStrengthMultiplier(player);
        // Example: a near throw of 0.45 with multipliers of 1.2 and 1.0 gives a speed of 0.54. The
        // zero is the roll offset, and the 1.0 is the inaccuracy spread.
        grenade.shootFromRotation(player, player.getXRot(), player.getYRot(),
                0f, effectiveSpeed, 1.0f);
        player.level().addFreshEntity(grenade);
        // The far power selects THROW_LEFT and any weaker power selects THROW_RIGHT.
        broadcastTpp(player, throwPower >= THROW_POWER_FAR
                ? GrenadeTppStatePacket.Phase.THROW_LEFT
                : GrenadeTppStatePacket.Phase.THROW_RIGHT, grenadeStack);

        SkillManager.award(player, Skill.STRENGTH, 2);
        SkillManager.award(player, Skill.THROWABLES, SkillXpRules.THROWABLES_PER_THROW);

        // Directed yell — only scavs who can see the throw react
        F1GrenadeProjectile.yellToScavsWhoSeeIt(grenade);
        return true;
    }

    /**
     * Fuse length in ticks: 100 for the M67 and 70 for everything else, which is 5 and 3.5 seconds
     * at the standard 20 ticks per second.
     */
    private static int fuseTicksFor(ItemStack grenadeStack) {
        return grenadeStack.is(ModItems.M67_GRENADE.get())
                ? 100
                : 70;
    }

    private static void drainThrowStamina(ServerPlayer player) {
        float cost = BASE_THROW_STAMINA_COST * SkillEffects.throwableEnergyCostMultiplier(player);
        // A zero or negative cost returns before the stamina sync packet is sent.
        if (cost <= 0.0F) return;
        float current = player.getData(ModAttachments.STAMINA);
        // Clamped so stamina never drops below zero; for example, 5 stamina minus a cost of 8
        // leaves 0.
        float updated = Math.max(0.0F, current - cost);
        player.setData(ModAttachments.STAMINA, updated);
        // The client is told the new value together with the current maximum, so its bar can be
        // redrawn.
        PacketDistributor.sendToPlayer(player,
                new SyncStaminaPacket(updated, StaminaEvents.maxStaminaFor(player)));
    }

    // After a throw, automatically draw the next grenade found in the pockets/rig so
    // the player can immediately chain a second throw. Priority: pockets first,
    // then tactical rig. If nothing else is left, send CANCEL so the HUD closes.
    private static void autoNext(ServerPlayer player) {
        // COOKING was already emptied by throwCooked, so the draw below starts a new unarmed
        // state.
        int[] next = findGrenadeInPocketOrRig(player);
        if (next == null) {
            sendCancel(player);
            return;
        }
        // The ordinal from the search is turned back into a DragSource. The position is always
        // BlockPos.ZERO, so a grenade drawn this way only matches later requests that also send
        // ZERO.
        draw(player, DragSource.values()[next[0]], next[1], next[2], next[3], BlockPos.ZERO);
    }

    /** Returns {sourceOrdinal, gx, gy, pSlot} or null if no grenade remains. */
    private static int[] findGrenadeInPocketOrRig(ServerPlayer player) {
        CharacterData character =
                player.getData(ModAttachments.CHARACTER.get());
        // Pockets first, then the tactical rig grid.
        for (int i = 0; i < 7; i++) {
            // Scans pocket slots 0 to 6 in order and returns the first throwable grenade found;
            // grid coordinates are unused for pockets.
            PlacedItem p = character.getPocketInventory().getItem(i);
            if (p != null && EatingHandler.isThrowableGrenade(p.getItem().getStack())) {
                return new int[]{DragSource.POCKET.ordinal(), 0, 0, i};
            }
        }
        // The rig is searched only when no pocket slot holds a grenade.
        EquipmentSlotData rig =
                character.getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rig != null && !rig.isEmpty()) {
            // Only a rig item backed by a grid inventory is searched; any other item in the slot
            // is skipped.
            ItemStack rigStack = rig.getItem().getItem().getStack();
            if (rigStack.getItem() instanceof RigItem rigItem) {
                GridInventory inv =
                        RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), player.registryAccess());
                // Returns the first grenade in the inventory's own item order, not necessarily the
                // top-left cell.
                for (PlacedItem p : inv.getItems()) {
                    if (p == null) continue;
                    if (EatingHandler.isThrowableGrenade(p.getItem().getStack())) {
                        // For rig items the pocket slot is 0, because matching only compares grid
                        // coordinates for non-pocket sources.
                        return new int[]{DragSource.RIG.ordinal(), p.getGridX(), p.getGridY(), 0};
                    }
                }
            }
        }
        return null;
    }

    // ─── Server tick ──────────────────────────────────────────────────────────

    /** Pending pin-pull sounds per player, with the remaining tick delay. */
    private static final Map<UUID, Integer> PENDING_CLICKS = new HashMap<>();

    /** Drain pending pin-pull sounds + cancel cooks if grenade left its slot. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post e) {
        // Runs once per server tick, after the tick's main work.
        MinecraftServer server = e.getServer();
        if (server == null) return;

        // Play pin-pull sounds whose delay has run out.
        if (!PENDING_CLICKS.isEmpty()) {
            // removeIf lets the loop count down and drop entries in a single pass without a
            // separate iterator.
            PENDING_CLICKS.entrySet().removeIf(entry -> {
                UUID id = entry.getKey();
                ServerPlayer p = server.getPlayerList().getPlayer(id);
                // Entries for players who are offline or outside a raid dimension are discarded
                // without playing the sound.
                if (p == null) return true;
                if (!RaidGameplayEvents.isRaidDimension(p.level())) return true;
                // Entries still waiting store the decremented count; the sound plays once the
                // count reaches zero.
                int remaining = entry.getValue() - 1;
                if (remaining > 0) { entry.setValue(remaining); return false; }
                // A null player argument makes the sound audible to every nearby player, including
                // the thrower.
                p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                        ModSounds.F1_PIN_PULL.get(),
                        SoundSource.PLAYERS);
                // Scav panic only makes sense on a ServerLevel.
                Level lvl = p.level();
                if (lvl instanceof ServerLevel serverLvl) {
                    ScavSoundAlerts.panicFromPinPull(serverLvl, p.position());
                }
                return true;
            });
        }

        // Skips the per-player location checks on ticks when nobody has a grenade drawn.
        if (COOKING.isEmpty()) return;
        COOKING.entrySet().removeIf(entry -> {
            UUID id = entry.getKey();
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            // An offline player's state is dropped silently, since no packet can reach them.
            if (p == null) return true;
            CookState s = entry.getValue();
            if (!RaidGameplayEvents.isRaidDimension(p.level())) {
                sendCancel(p);
                return true;
            }
            // Checked every tick, so moving, dropping or consuming the drawn grenade closes the
            // HUD within a tick.
            if (!EatingHandler.isGrenadeAt(p, s.source(), s.gridX(), s.gridY(), s.pocketSlot(), s.containerPos())) {
                sendCancel(p);
                return true;
            }
            return false;
        });
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    private static void sendStart(ServerPlayer player, CookState state) {
        // Always send GrenadeCookStartPacket so the client HUD activates.
        ItemStack grenadeStack = EatingHandler.peekGrenadeAt(player,
                state.source(), state.gridX(), state.gridY(), state.pocketSlot(), state.containerPos());
        // Only the thrower receives the start packet; the third-person phase goes to tracking
        // players.
        PacketDistributor.sendToPlayer(player, new GrenadeCookStartPacket(
                state.source(), state.gridX(), state.gridY(), state.pocketSlot(), state.containerPos(), state.armed()));
        // The broadcast phase mirrors the armed flag, so other clients show either a drawn grenade
        // or an armed one.
        broadcastTpp(player, state.armed()
                ? GrenadeTppStatePacket.Phase.ARMED
                : GrenadeTppStatePacket.Phase.DRAWN, grenadeStack);
    }

    /**
     * Both the thrower's HUD and the third-person view of tracking players are closed together.
     */
    private static void sendCancel(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new GrenadeCookCancelPacket());
        broadcastTpp(player, GrenadeTppStatePacket.Phase.CLOSED, ItemStack.EMPTY);
    }

    private static void broadcastTpp(ServerPlayer player, GrenadeTppStatePacket.Phase phase, ItemStack grenadeStack) {
        // An empty stack falls back to the F1 id; CLOSED broadcasts always pass an empty stack, so
        // they always name the F1.
        ResourceLocation itemId = grenadeStack.isEmpty()
                ? BuiltInRegistries.ITEM.getKey(ModItems.F1_GRENADE.get())
                : BuiltInRegistries.ITEM.getKey(grenadeStack.getItem());
        // Uses the player's entity id so receiving clients can find whose model to update.
        PacketDistributor.sendToPlayersTrackingEntity(player,
                new GrenadeTppStatePacket(player.getId(), phase, itemId));
    }

    /**
     * The source and the container position must match exactly, and the remaining comparison
     * depends on the source.
     */
    private static boolean matches(CookState s, DragSource source, int gx, int gy, int pocketSlot, BlockPos pos) {
        if (s.source() != source) return false;
        if (!s.containerPos().equals(pos)) return false;
        // Pockets compare only the slot and other sources compare only the grid cell. For example,
        // a pocket state at slot 3 still matches a request for slot 3 that carries different grid
        // numbers.
        return s.source() == DragSource.POCKET
                ? s.pocketSlot() == pocketSlot
                : (s.gridX() == gx && s.gridY() == gy);
    }
}
