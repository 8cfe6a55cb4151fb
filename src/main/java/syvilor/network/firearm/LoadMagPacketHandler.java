/*
 * Loads rounds from an ammo stack into a magazine on the server, on the request of a
 * LoadMagPacket. handle builds a Ctx for each source through buildCtx, finds both stacks with
 * resolveStack, checks that the ammo fits the magazine, then moves up to the free space one round
 * at a time. It removes the emptied ammo entry, writes equipment and loot-container grids back
 * through persist, and plays the load sound. Last, it resyncs the stash, the affected equipment
 * slots and the pockets to the client. All steps run on the server thread through enqueueWork,
 * against live player data.
 */
package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.blocks.entity.LootContainerBlockEntity;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.lootcontainer.OpenLootContainerPayload;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.sounds.ModSounds;
import syvilor.sounds.PositionalAudio;
import syvilor.stash.StashData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Handles LoadMagPacket: moves rounds from an ammo stack into a magazine, each taken from the
 * stash, pockets, worn equipment or a loot container.
 */
public class LoadMagPacketHandler {

    /**
     * Source codes carried in the packet's ammoSource and magSource. buildCtx, resolveStack,
     * removeEmptyAmmo and persist all branch on them. Any other value makes buildCtx return null,
     * which drops the request.
     */
    private static final int SRC_STASH   = 0;
    private static final int SRC_RIG     = 2;
    private static final int SRC_BACKPACK = 3;
    private static final int SRC_POCKET  = 4;
    private static final int SRC_POUCH     = 5;
    private static final int SRC_CONTAINER = 6;

    /** Internal context for a container (stash, pocket, rig, etc.) */
    private static final class Ctx {
        final int src;
        final ItemStack containerStack;        // equipment ItemStack (for re-save), null for stash/pocket/container
        /**
         * Grid searched by grid coordinates for rig, backpack, pouch and container sources. It is
         * null for stash and pocket, which are read straight from player data instead.
         */
        final GridInventory inv;
        /**
         * Set only for container sources, together with containerPos, so that persist can mark the
         * block entity changed and resend its grid.
         */
        final LootContainerBlockEntity sourceBlockEntity;
        final BlockPos containerPos;

        Ctx(int src, ItemStack containerStack, GridInventory inv,
            LootContainerBlockEntity sourceBE, BlockPos pos) {
            this.src = src; this.containerStack = containerStack; this.inv = inv;
            this.sourceBlockEntity = sourceBE; this.containerPos = pos;
        }
    }

    /**
     * Ignores requests from anything but a ServerPlayer. Returns without changing anything
     * whenever a source, stack or compatibility check fails, so a partial load never happens.
     */
    public static void handle(LoadMagPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) return;

            // The stash cannot be used as a source while RaidStashGuard blocks it.
            if (RaidStashGuard.blocks(serverPlayer)
                    && (packet.ammoSource() == 0 || packet.magSource() == 0)) {
                return;
            }

            CharacterData characterData = serverPlayer.getData(ModAttachments.CHARACTER.get());
            StashData stashData = serverPlayer.getData(ModAttachments.STASH.get());

            // When ammo and magazine share a source, the one Ctx is reused. Both stacks are then
            // looked up in the same GridInventory, and persist runs only once.
            Ctx ammoCtx = buildCtx(packet.ammoSource(), packet.ammoContainerPos(), serverPlayer, characterData, stashData);
            Ctx magCtx;
            if (isSameContainer(packet.ammoSource(), packet.ammoContainerPos(),
                    packet.magSource(), packet.magContainerPos())) {
                magCtx = ammoCtx;
            } else {
                magCtx = buildCtx(packet.magSource(), packet.magContainerPos(), serverPlayer, characterData, stashData);
            }
            // A null Ctx means an empty or wrong equipment slot, an unknown source code, or a loot
            // container the player can no longer use.
            if (ammoCtx == null || magCtx == null) return;

            // Ammo compatibility is enforced server-side from live inventory state.
            ItemStack ammoStack = resolveStack(ammoCtx, packet.ammoGridX(), packet.ammoGridY(), packet.ammoPocketSlot(), characterData, stashData);
            ItemStack magStack = resolveStack(magCtx, packet.magGridX(), packet.magGridY(), packet.magPocketSlot(), characterData, stashData);
            if (ammoStack == null || ammoStack.isEmpty()) return;
            if (magStack == null || magStack.isEmpty()) return;
            // Compatibility is checked before the magazine type, so isCompatibleAmmoForMagazine
            // also sees magazines that are not M9A3Mag17Item.
            if (!M9A3Mag17Item.isCompatibleAmmoForMagazine(magStack, ammoStack)) return;

            if (!(magStack.getItem() instanceof M9A3Mag17Item magItem)) return;

            // Worked example: a capacity of 17 with 12 loaded gives a space of 5. An ammo stack of
            // 30 limits toLoad to 5, and maxRounds 3 lowers it to 3. A maxRounds of zero or less
            // means no limit.
            int currentAmmo = M9A3Mag17Item.getAmmo(magStack);
            int space = magItem.getCapacity() - currentAmmo;
            if (space <= 0) return;

            String ammoKey = BuiltInRegistries.ITEM.getKey(ammoStack.getItem()).toString();
            int toLoad = Math.min(space, ammoStack.getCount());
            if (packet.maxRounds() > 0) toLoad = Math.min(toLoad, packet.maxRounds());

            // Consume ammo and queue exact order
            ammoStack.shrink(toLoad);
            // Rounds are added one at a time, each tagged with the ammo's registry key, so the
            // magazine records every loaded round in order.
            for (int i = 0; i < toLoad; i++) {
                M9A3Mag17Item.addRound(magStack, ammoKey);
            }

            // Remove empty ammo stack from its source
            if (ammoStack.isEmpty()) {
                // The ammo entry is looked up again by the same coordinates or pocket slot, then
                // taken out of its grid so no empty stack stays behind.
                removeEmptyAmmo(ammoCtx, packet.ammoGridX(), packet.ammoGridY(), packet.ammoPocketSlot(), characterData, stashData);
            }

            persist(ammoCtx, serverPlayer);
            if (magCtx != ammoCtx) persist(magCtx, serverPlayer);

            playLoadRoundSound(serverPlayer);

            // The stash is always resent, even when it was not a source. equipmentSlotFor gives
            // null for stash, pocket and container sources.
            PacketDistributor.sendToPlayer(serverPlayer, new SyncStashPacket(
                stashData.getStash().saveNBT(serverPlayer.registryAccess())
            ));
            CharacterSyncUtil.syncSlots(serverPlayer, characterData,
                    equipmentSlotFor(ammoCtx.src), equipmentSlotFor(magCtx.src));
            CharacterSyncUtil.syncPockets(serverPlayer, characterData);
        });
    }

    /** Plays the load click to the player and to listeners nearby. */
    private static void playLoadRoundSound(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel serverLevel)) return;
        // Pitch varies between 0.95 and just under 1.07 on each load.
        float pitch = 0.95f + player.getRandom().nextFloat() * 0.12f;
        // The player gets the sound at 0.70 volume. Others within 10 blocks get it through
        // playPositional at 0.55 volume, with the same pitch.
        PositionalAudio.sendSound(player, player.position(), ModSounds.LOAD_MAG_ROUND.get(),
                SoundSource.PLAYERS, 0.70f, pitch);
        PositionalAudio.playPositional(serverLevel, player.position(), ModSounds.LOAD_MAG_ROUND.get(),
                SoundSource.PLAYERS, player, 0.55f, pitch, 10.0);
    }

    // ── Container lookup ─────────────────────────────────────────────────

    private static boolean isSameContainer(int aSrc, BlockPos aPos,
                                           int bSrc, BlockPos bPos) {
        // Stash, pocket and each equipment slot exist once per player, so an equal code means the
        // same container. Loot containers must also share a block position.
        if (aSrc != bSrc) return false;
        if (aSrc == SRC_CONTAINER) return aPos.equals(bPos);
        return true;
    }

    /**
     * Maps a source code to the equipment slot that handle resyncs. Returns null for stash, pocket
     * and container sources.
     */
    private static EquipmentSlotType equipmentSlotFor(int src) {
        if (src == SRC_RIG) return EquipmentSlotType.TACTICAL_RIG;
        if (src == SRC_BACKPACK) return EquipmentSlotType.BACKPACK;
        if (src == SRC_POUCH) return EquipmentSlotType.POUCH;
        return null;
    }

    /**
     * Stash and pocket need only their code. A container needs a LootContainerBlockEntity at the
     * position that Container.stillValidBlockEntity accepts for this player. Equipment sources
     * read the worn stack and load its grid. Returns null if the slot is empty or holds the wrong
     * item type.
     */
    private static Ctx buildCtx(int src, BlockPos containerPos, ServerPlayer player, CharacterData characterData, StashData stashData) {
        if (src == SRC_STASH || src == SRC_POCKET) {
            return new Ctx(src, null, null, null, null);
        } else if (src == SRC_CONTAINER) {
            if (player.level().getBlockEntity(containerPos) instanceof LootContainerBlockEntity be
                    && Container.stillValidBlockEntity(be, player)) {
                return new Ctx(src, null, be.getInventory(), be, containerPos);
            }
        } else if (src == SRC_RIG) {
            EquipmentSlotData rigSlot = characterData.getSlot(EquipmentSlotType.TACTICAL_RIG);
            if (rigSlot == null || rigSlot.isEmpty()) return null;
            ItemStack rigStack = rigSlot.getItem().getItem().getStack();
            if (rigStack.getItem() instanceof RigItem rigItem) {
                GridInventory inv = RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), player.registryAccess());
                return new Ctx(src, rigStack, inv, null, null);
            }
        } else if (src == SRC_BACKPACK) {
            EquipmentSlotData bpSlot = characterData.getSlot(EquipmentSlotType.BACKPACK);
            if (bpSlot == null || bpSlot.isEmpty()) return null;
            ItemStack bpStack = bpSlot.getItem().getItem().getStack();
            if (bpStack.getItem() instanceof BackpackItem bpItem) {
                GridInventory inv = BackpackUtils.getInventory(bpStack, bpItem.getGridWidth(), bpItem.getGridHeight(), player.registryAccess());
                return new Ctx(src, bpStack, inv, null, null);
            }
        } else if (src == SRC_POUCH) {
            EquipmentSlotData ptSlot = characterData.getSlot(EquipmentSlotType.POUCH);
            if (ptSlot == null || ptSlot.isEmpty()) return null;
            ItemStack ptStack = ptSlot.getItem().getItem().getStack();
            if (ptStack.getItem() instanceof PouchItem ptItem) {
                GridInventory inv = PouchUtils.getInventory(ptStack, ptItem.getGridWidth(), ptItem.getGridHeight(), player.registryAccess());
                return new Ctx(src, ptStack, inv, null, null);
            }
        }
        return null;
    }

    // ── Stack resolution ─────────────────────────────────────────────────

    private static ItemStack resolveStack(Ctx ctx, int gx, int gy, int pocketSlot, CharacterData characterData, StashData stashData) {
        // Stash and equipment or container grids are searched by grid coordinates, while the
        // pocket uses pocketSlot alone. Returns null when nothing sits at that spot.
        if (ctx.src == SRC_STASH) {
            PlacedItem p = stashData.getStash().getItemAt(gx, gy);
            return p != null ? p.getItem().getStack() : null;
        } else if (ctx.src == SRC_POCKET) {
            PlacedItem p = characterData.getPocketInventory().getItem(pocketSlot);
            return p != null ? p.getItem().getStack() : null;
        } else if (ctx.inv != null) {
            PlacedItem p = ctx.inv.getItemAt(gx, gy);
            return p != null ? p.getItem().getStack() : null;
        }
        return null;
    }

    // ── Remove empty ammo ────────────────────────────────────────────────

    private static void removeEmptyAmmo(Ctx ctx, int gx, int gy, int pocketSlot, CharacterData characterData, StashData stashData) {
        // Uses the same addressing as resolveStack. For a pocket, the slot is cleared by setting
        // it to null.
        if (ctx.src == SRC_STASH) {
            PlacedItem p = stashData.getStash().getItemAt(gx, gy);
            if (p != null) stashData.getStash().removeItem(p);
        } else if (ctx.src == SRC_POCKET) {
            characterData.getPocketInventory().setItem(pocketSlot, null);
        } else if (ctx.inv != null) {
            PlacedItem p = ctx.inv.getItemAt(gx, gy);
            if (p != null) ctx.inv.removeItem(p);
        }
    }

    // ── Persist container changes ────────────────────────────────────────

    private static void persist(Ctx ctx, ServerPlayer player) {
        // Stash and pocket need no write-back here, because handle resyncs them at the end.
        if (ctx.src == SRC_STASH || ctx.src == SRC_POCKET) return;
        if (ctx.src == SRC_CONTAINER) {
            // The block entity is marked changed so the world saves it. Its grid is then sent back
            // in an OpenLootContainerPayload with an empty list, which refreshes the open
            // container on the client.
            ctx.sourceBlockEntity.setChanged();
            CompoundTag gridNBT = ctx.inv.saveNBT(player.registryAccess());
            PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(
                ctx.containerPos, gridNBT,
                ctx.sourceBlockEntity.getContainerType().name(),
                ctx.sourceBlockEntity.getContainerType().getGridWidth(),
                ctx.sourceBlockEntity.getContainerType().getGridHeight(),
                List.of()));
        } else if (ctx.src == SRC_RIG) {
            // Equipment grids are written back into the worn ItemStack held in containerStack.
            RigUtils.saveInventory(ctx.containerStack, ctx.inv, player.registryAccess());
        } else if (ctx.src == SRC_BACKPACK) {
            BackpackUtils.saveInventory(ctx.containerStack, ctx.inv, player.registryAccess());
        } else if (ctx.src == SRC_POUCH) {
            PouchUtils.saveInventory(ctx.containerStack, ctx.inv, player.registryAccess());
        }
    }
}
