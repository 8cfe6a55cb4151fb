/*
 * Handles a client request to push one round into a magazine lying on a corpse. The round comes
 * either from the corpse or from the requesting player. handle checks reach and that the searched
 * cells are revealed, then takes one of two paths. handleSameGrid runs when the magazine and the
 * ammo share one rig or backpack grid, and handleSeparate runs otherwise. Both paths stop without
 * change if the magazine is full or the ammo doesn't fit it; on success they play the load sound
 * and resend the corpse snapshot to the acting player.
 */
package syvilor.network.corpse;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.loot.search.CorpseSearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.lootcontainer.PlayerZoneExtractor;
import syvilor.sounds.ModSounds;
import syvilor.sounds.PositionalAudio;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class LoadCorpseMagRoundPacketHandler {

    /**
     * This is the largest distance, in blocks, that distanceTo may report between player and
     * corpse. With 2.0, a player 2.5 blocks away is ignored.
     */
    private static final double MAX_REACH = 2.0;

    public static void handle(LoadCorpseMagRoundPacket packet, IPayloadContext context) {
        // enqueueWork runs the body on the server's main thread, so the entity lookup and the
        // inventory edits don't happen on the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            Entity entity = player.level().getEntity(packet.entityId());
            // The request is dropped silently, with no reply, when the id doesn't resolve to a
            // corpse in the player's level or the corpse is out of reach.
            if (!(entity instanceof CorpseEntity corpse) || corpse.distanceTo(player) > MAX_REACH) return;
            // The magazine, and ammo taken from the corpse, must already be revealed by the search.
            if (!CorpseSearchManager.isRevealed(packet.entityId(), packet.magZone(), packet.magX(), packet.magY())) return;
            // Only ammo held by the corpse needs a reveal check; ammo from the player's own
            // inventory doesn't.
            if (packet.ammoFromCorpse()
                    && !CorpseSearchManager.isRevealed(packet.entityId(), packet.ammoZone(), packet.ammoX(), packet.ammoY())) return;

            // Both paths edit this snapshot object, and syncCorpse serializes the same object, so
            // the resync carries the edits.
            CharacterData corpseData    = corpse.getSnapshot();
            // This is only used in handleSeparate, as the ammo owner when the round comes from the
            // player.
            CharacterData playerCharacter = player.getData(ModAttachments.CHARACTER.get());

            // Same-grid case: both mag and ammo are inside the SAME RIG or BACKPACK item,
            // so both are handled through one shared GridInventory.
            boolean sameGrid = packet.ammoFromCorpse()
                && packet.magZone().equals(packet.ammoZone())
                && ("RIG".equals(packet.magZone()) || "BACKPACK".equals(packet.magZone()));

            // On this path the magazine edit and the ammo edit are made in one GridInventory and
            // written back by one saveInventory call.
            if (sameGrid) {
                handleSameGrid(packet, player, corpse, corpseData);
                return;
            }

            handleSeparate(packet, player, corpse, corpseData, playerCharacter);
        });
    }

    private static void handleSameGrid(LoadCorpseMagRoundPacket packet, ServerPlayer player,
                                       CorpseEntity corpse, CharacterData corpseData) {
        // Only RIG and BACKPACK reach this method, so any zone other than RIG maps to the backpack
        // slot.
        EquipmentSlotType slotType = "RIG".equals(packet.magZone())
            ? EquipmentSlotType.TACTICAL_RIG
            : EquipmentSlotType.BACKPACK;
        EquipmentSlotData slot = corpseData.getSlot(slotType);
        if (slot == null || slot.isEmpty()) return;

        // The grid is rebuilt from the container stack using the item's own grid width and height;
        // a stack of the wrong item type ends the request.
        ItemStack containerStack = slot.getItem().getItem().getStack();
        GridInventory inv;
        if ("RIG".equals(packet.magZone())) {
            if (!(containerStack.getItem() instanceof RigItem rig)) return;
            inv = RigUtils.getInventory(containerStack, rig.getGridWidth(), rig.getGridHeight(),
                player.registryAccess());
        } else {
            if (!(containerStack.getItem() instanceof BackpackItem bp)) return;
            inv = BackpackUtils.getInventory(containerStack, bp.getGridWidth(), bp.getGridHeight(),
                player.registryAccess());
        }

        PlacedItem magPlaced = inv.getItemAt(packet.magX(), packet.magY());
        if (magPlaced == null || !(magPlaced.getItem().getStack().getItem() instanceof M9A3Mag17Item magItem)) return;
        ItemStack magStack = magPlaced.getItem().getStack();
        // With a capacity of 17, a magazine holding 16 rounds loads one more, while one holding 17
        // returns here before any ammo is touched.
        if (M9A3Mag17Item.getAmmo(magStack) >= magItem.getCapacity()) return;

        PlacedItem ammoPlaced = inv.getItemAt(packet.ammoX(), packet.ammoY());
        if (ammoPlaced == null) return;
        ItemStack ammoStack = ammoPlaced.getItem().getStack();
        // Compatibility and a positive count are both checked before anything changes, so a return
        // here leaves the grid as it was.
        if (!M9A3Mag17Item.isCompatibleAmmoForMagazine(magStack, ammoStack)
            || ammoStack.getCount() <= 0) return;

        // The magazine records the round as the ammo item's registry id string.
        String ammoKey = BuiltInRegistries.ITEM.getKey(ammoStack.getItem()).toString();
        M9A3Mag17Item.addRound(magStack, ammoKey);
        // One round is loaded per request. A stack of 30 becomes 29 and stays in its cell, while a
        // stack of 1 becomes empty and its placed item is removed.
        ammoStack.shrink(1);
        if (ammoStack.isEmpty()) inv.removeItem(ammoPlaced);

        // Persist back to the container item, then re-sync the corpse so the client
        // sees the new mag count + the consumed ammo in one authoritative update.
        if ("RIG".equals(packet.magZone())) {
            RigUtils.saveInventory(containerStack, inv, player.registryAccess());
        } else {
            BackpackUtils.saveInventory(containerStack, inv, player.registryAccess());
        }
        playLoadRoundSound(player);
        syncCorpse(player, corpse, corpseData);
    }

    private static void handleSeparate(LoadCorpseMagRoundPacket packet, ServerPlayer player,
                                       CorpseEntity corpse, CharacterData corpseData,
                                       CharacterData playerCharacter) {
        // The resolver returns the magazine stack together with a save action that writes it back;
        // null means nothing usable was found at that cell.
        CorpseWeaponResolver.Handle magHandle = CorpseWeaponResolver.resolve(
            corpseData, player, packet.magZone(), packet.magX(), packet.magY());
        if (magHandle == null || !(magHandle.stack().getItem() instanceof M9A3Mag17Item magItem)) return;
        ItemStack magStack = magHandle.stack();
        if (M9A3Mag17Item.getAmmo(magStack) >= magItem.getCapacity()) return;

        // This picks whose inventory supplies the round: the corpse snapshot or the player's own
        // character data.
        CharacterData ammoOwner = packet.ammoFromCorpse() ? corpseData : playerCharacter;
        ItemStack ammoStack = PlayerZoneExtractor.extractFromPlayer(ammoOwner, player,
            packet.ammoZone(), packet.ammoX(), packet.ammoY());
        // From here on, every return that still holds ammo calls restoreToPlayer with the same
        // zone and cell.
        if (ammoStack.isEmpty()) return;
        if (!M9A3Mag17Item.isCompatibleAmmoForMagazine(magStack, ammoStack)) {
            PlayerZoneExtractor.restoreToPlayer(ammoOwner, player, packet.ammoZone(),
                packet.ammoX(), packet.ammoY(), ammoStack);
            return;
        }

        String ammoKey = BuiltInRegistries.ITEM.getKey(ammoStack.getItem()).toString();
        M9A3Mag17Item.addRound(magStack, ammoKey);
        // After one round is taken, a remainder such as 29 of 30 goes back to its cell; a single
        // round leaves nothing to restore.
        ammoStack.shrink(1);
        if (!ammoStack.isEmpty()) {
            PlayerZoneExtractor.restoreToPlayer(ammoOwner, player, packet.ammoZone(),
                packet.ammoX(), packet.ammoY(), ammoStack);
        }

        magHandle.save().run();
        playLoadRoundSound(player);
        syncCorpse(player, corpse, corpseData);
        // The player's own inventory changed, so their rig, backpack and pouch slots and their
        // pockets are resynced too.
        if (!packet.ammoFromCorpse()) {
            CharacterSyncUtil.syncSlots(player, playerCharacter,
                EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH);
            CharacterSyncUtil.syncPockets(player, playerCharacter);
        }
    }

    /**
     * Sends the whole corpse snapshot as NBT, through CorpseSearchManager, to the acting player
     * only.
     */
    private static void syncCorpse(ServerPlayer player, CorpseEntity corpse, CharacterData corpseData) {
        CorpseSearchManager.sendResync(player, corpse, corpseData.saveNBT(player.registryAccess()));
    }

    /**
     * The load sound is played twice: once sent straight to the player at volume 0.70, and once
     * positionally at 0.55 with the player passed along.
     */
    private static void playLoadRoundSound(ServerPlayer player) {
        if (player.level() instanceof ServerLevel) {
            // The pitch is 0.95 plus up to 0.12, so it lands between 0.95 and just under 1.07, and
            // both plays use the same value.
            float pitch = 0.95f + player.getRandom().nextFloat() * 0.12f;
            PositionalAudio.sendSound(player, player.position(), ModSounds.LOAD_MAG_ROUND.get(), SoundSource.PLAYERS, 0.70f, pitch);
            PositionalAudio.playPositional(
                (net.minecraft.server.level.ServerLevel) player.level(), player.position(),
                ModSounds.LOAD_MAG_ROUND.get(), SoundSource.PLAYERS, player, 0.55f, pitch, 10.0);
        }
    }
}
