/*
 * Handles client packets for the account handshake and for stash actions, each inside
 * context.enqueueWork so it runs on the server thread where player attachments are changed.
 * Register and login both finish in openAfterAuth, which picks the faction screen or the hub. The
 * stash handlers share one pattern: leave early while RaidStashGuard blocks the player, act on the
 * stash attachment's GridInventory, then send the whole grid as a SyncStashPacket so the client
 * copy is replaced, not patched. Splits route through ContainerSplit, and syncZones resends each
 * zone a split touched.
 */
package syvilor.network.auth;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.loot.search.SearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.equipment.EquipItemPacket;
import syvilor.network.equipment.EquipmentService;
import syvilor.network.equipment.UnequipItemPacket;
import syvilor.network.grid.ContainerSplit;
import syvilor.network.grid.MoveItemPacket;
import syvilor.network.grid.SplitItemPacket;
import syvilor.network.lootcontainer.ContainerHandle;
import syvilor.network.lootcontainer.ContainerResolver;
import syvilor.network.lootcontainer.OpenLootContainerPayload;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.StashSync;
import syvilor.network.stash.SyncStashPacket;
import syvilor.sounds.ItemActionSounds;
import syvilor.stash.StashData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server side of the account handshake and of the basic stash actions: moving and merging inside
 * the stash, splitting stacks between zones, and equipping from or unequipping to the stash.
 *
 * <p>Accounts are kept in the world's {@link AccountData}. With no launcher service here, every
 * launcher login is refused.
 */
public class ServerPacketHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(ServerPacketHandler.class);

	// =========================
	// AUTH
	// =========================

	/**
	 * Keeps a salted hash of the password in the world's AccountData. A player who already has an
	 * account is refused; a new one goes on to the faction screen or the hub.
	 */
	public static void handleRegister(RegisterPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			// The cast relies on these packets reaching the server, where context.player() is a
			// ServerPlayer.
			ServerPlayer player = (ServerPlayer) context.player();
			// register hashes only when no account exists, and returns false otherwise.
			if (!AccountData.get(player.server).register(player.getUUID(), packet.password())) {
				PacketDistributor.sendToPlayer(player,
						new RegisterResultPacket(false, "This player already has an account"));
				return;
			}
			LOGGER.info("Account registered for {}", player.getGameProfile().getName());
			PacketDistributor.sendToPlayer(player, new RegisterResultPacket(true, "Registration successful"));
			// The success result goes out before the next screen packet, so the client gets it
			// first.
			openAfterAuth(player);
		});
	}

	/**
	 * Checks the password against the stored hash. Wrong password and no account get the same
	 * kind of refusal; a match goes on to the faction screen or the hub.
	 */
	public static void handleLogin(LoginPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			ServerPlayer player = (ServerPlayer) context.player();
			AccountData accounts = AccountData.get(player.server);
			// The registration check runs first, so matches is only reached for a UUID that has an
			// account.
			if (!accounts.isRegistered(player.getUUID())) {
				PacketDistributor.sendToPlayer(player,
						new LoginResultPacket(false, "No account for this player, register first"));
				return;
			}
			if (!accounts.matches(player.getUUID(), packet.password())) {
				// Only the profile name is logged, never the password that was sent.
				LOGGER.warn("Login from {} refused: wrong password", player.getGameProfile().getName());
				PacketDistributor.sendToPlayer(player, new LoginResultPacket(false, "Wrong password"));
				return;
			}
			PacketDistributor.sendToPlayer(player, new LoginResultPacket(true, "Login successful"));
			openAfterAuth(player);
		});
	}

	/**
	 * A launcher token can only be checked by the launcher's own service, which this server does
	 * not talk to, so the token is never trusted on its own. The login screen follows, so the
	 * player can use a password instead.
	 */
	public static void handleLauncherLogin(LauncherLoginPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			ServerPlayer player = (ServerPlayer) context.player();
			LOGGER.warn("Launcher login from {} refused: tokens cannot be verified on this server",
					player.getGameProfile().getName());
			// The login screen opens first, so the refusal shows on it.
			PacketDistributor.sendToPlayer(player,
					new OpenLoginScreenPacket(!AccountData.get(player.server).isRegistered(player.getUUID())));
			PacketDistributor.sendToPlayer(player,
					new LoginResultPacket(false, "Launcher login is not available on this server"));
		});
	}

	/**
	 * After a register or login: the faction screen for a player with no character yet, else the
	 * stash and character synced and the hub opened, as a repeated character creation does.
	 */
	private static void openAfterAuth(ServerPlayer player) {
		CharacterData character = player.getData(ModAttachments.CHARACTER.get());
		// A player with no character gets only the faction screen. The stash is not synced on this
		// path.
		if (!character.isCreated()) {
			PacketDistributor.sendToPlayer(player, new OpenFactionScreenPacket());
			return;
		}
		// The stash goes out before the hub opens, so the hub shows current contents.
		StashSync.sendFull(player, player.getData(ModAttachments.STASH.get()));
		CreateCharacterPacketHandler.syncCharacterAndOpenHub(player, character);
	}

	// =========================
	// STASH MOVE / MERGE
	// =========================

	/**
	 * Moves the stash item at (oldX, oldY) to (newX, newY), or merges it into the item already
	 * there. The client has usually moved the item locally already, so the stash is sent back on
	 * every outcome and a refused move is undone on the client.
	 */
	public static void handleMoveItem(MoveItemPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			ServerPlayer player = (ServerPlayer) context.player();
			// A blocked player gets no stash back, so the client keeps any local move it made.
			if (RaidStashGuard.blocks(player)) return;

			StashData stashData = player.getData(ModAttachments.STASH.get());
			GridInventory stash = stashData.getStash();

			// When the old cell is empty nothing changes, but the stash is still sent back below.
			PlacedItem item = stash.getItemAt(packet.oldX(), packet.oldY());
			if (item != null) {
				PlacedItem target = stash.getItemAt(packet.newX(), packet.newY());
				// target equals item when the new cell lies under the item itself, for example a
				// shift by one cell. That case goes to moveInStash and is not treated as a merge.
				if (target != null && target != item) {
					// An occupied cell only allows a currency or ammo merge; there is no swap.
					boolean merged = ContainerSplit.mergeRub(item, target, () -> stash.removeItem(item));
					if (!merged) merged = ContainerSplit.mergeAmmo(item, target, () -> stash.removeItem(item));
					// The drop sound plays only when a merge happened. A refused merge is silent.
					if (merged) ItemActionSounds.drop(player, item.getItem().getStack());
				} else {
					moveInStash(stash, item, packet.newX(), packet.newY(), packet.rotated());
					ItemActionSounds.drop(player, item.getItem().getStack());
				}
			}

			// Sent on every outcome that got past the raid guard, so the server's grid always
			// overrides the client's guess.
			PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.saveNBT(player.registryAccess())));
		});
	}

	/**
	 * The item's own cells don't block it, so an item can be shifted by one cell or rotated in
	 * place. A refused move leaves the item where it was, in its old orientation.
	 */
	private static void moveInStash(GridInventory stash, PlacedItem item, int newX, int newY, boolean rotated) {
		// rotate is true only when the requested orientation differs from the current one. For
		// example, an unrotated item with rotated=true is turned once.
		boolean rotate = rotated != item.getItem().isRotated();
		if (rotate) item.getItem().rotate();

		// The item itself is ignored, so its current cells count as free.
		if (!stash.canPlaceIgnoring(item.getItem(), newX, newY, item)) {
			// Turning it back restores the orientation it had before the attempt.
			if (rotate) item.getItem().rotate();
			return;
		}

		// The item is removed while it still has its old position, and placed again once it has
		// the new one.
		stash.removeItem(item);
		item.setGridPosition(newX, newY);
		stash.placeItem(item);
	}

	// =========================
	// SPLIT
	// =========================

	/**
	 * Splits amount off a stack into another cell. Zones use the SplitItemPacket codes; a split
	 * that touches an opened container goes through that container, every other split may use the
	 * stash. Any refused split changes nothing.
	 */
	public static void handleSplitItem(SplitItemPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			ServerPlayer player = (ServerPlayer) context.player();
			CharacterData character = player.getData(ModAttachments.CHARACTER.get());

			int src = packet.source();
			int tgt = packet.target();

			// When either side is a container, the whole split runs against that container and the
			// stash path below is never reached.
			if (src == SplitItemPacket.TARGET_CONTAINER || tgt == SplitItemPacket.TARGET_CONTAINER) {
				// A missing position or an unresolvable container ends the handler silently, with
				// no sync.
				if (packet.containerPos() == null) return;
				ContainerHandle handle = ContainerResolver.resolve(player, packet.containerPos());
				if (handle == null) return;

				// Unsearched cells can be neither split from nor split into.
				if (src == SplitItemPacket.TARGET_CONTAINER
						&& !SearchManager.isRevealed(packet.containerPos(), packet.sourceX(), packet.sourceY())) return;
				if (tgt == SplitItemPacket.TARGET_CONTAINER
						&& !SearchManager.isRevealed(packet.containerPos(), packet.targetX(), packet.targetY())) return;

				ItemStack result = ContainerSplit.performContainer(player, character, handle.getInventory(),
						src, packet.sourceX(), packet.sourceY(),
						tgt, packet.targetX(), packet.targetY(),
						packet.amount());
				// A null or empty result means ContainerSplit refused the split. Nothing is synced
				// and no sound plays.
				if (result == null || result.isEmpty()) return;

				// Marks the container changed before its contents are resent.
				handle.setChanged();
				// Resends the container's whole inventory and layout through the same payload that
				// opens it.
				PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(
						packet.containerPos(), handle.getInventory().saveNBT(player.registryAccess()),
						handle.typeName(), handle.gridWidth(), handle.gridHeight(), handle.layout()));
				// TARGET_CONTAINER matches no case in syncZones, so only the other side is synced
				// here.
				syncZones(player, character, src, tgt);
				ItemActionSounds.drop(player, result);
				return;
			}

			// The raid guard applies only when the stash is one side. For example, a
			// rig-to-backpack split still goes through.
			if ((src == SplitItemPacket.TARGET_STASH || tgt == SplitItemPacket.TARGET_STASH)
					&& RaidStashGuard.blocks(player)) return;

			StashData stashData = player.getData(ModAttachments.STASH.get());
			// The stash is passed even when neither zone is the stash.
			ItemStack result = ContainerSplit.perform(player, character, stashData.getStash(),
					src, packet.sourceX(), packet.sourceY(),
					tgt, packet.targetX(), packet.targetY(),
					packet.amount());
			if (result == null || result.isEmpty()) return;

			syncZones(player, character, src, tgt);
			ItemActionSounds.drop(player, result);
		});
	}

	/**
	 * Sends every zone touched by a split to the owner. The equipment-backed zones go out as their
	 * slot, pockets on their own, and the stash as a whole.
	 */
	private static void syncZones(ServerPlayer player, CharacterData character, int... zones) {
		// Collected across all zones, so a rig-to-backpack split sends two slot syncs but one
		// tracker broadcast.
		boolean characterChanged = false;
		for (int zone : zones) {
			switch (zone) {
				// If source and target are both the stash, the stash is sent twice.
				case SplitItemPacket.TARGET_STASH -> {
					StashData stashData = player.getData(ModAttachments.STASH.get());
					PacketDistributor.sendToPlayer(player,
							new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
				}
				case SplitItemPacket.TARGET_RIG -> {
					CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
					characterChanged = true;
				}
				case SplitItemPacket.TARGET_BACKPACK -> {
					CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
					characterChanged = true;
				}
				case SplitItemPacket.TARGET_POCKET -> {
					CharacterSyncUtil.syncPockets(player, character);
					characterChanged = true;
				}
				case SplitItemPacket.TARGET_POUCH -> {
					CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);
					characterChanged = true;
				}
				// The container and any unknown code send nothing from here.
				default -> { }
			}
		}
		if (characterChanged) CharacterSyncUtil.broadcastToTrackers(player, character);
	}

	// =========================
	// EQUIP / UNEQUIP
	// =========================

	/**
	 * Equips the stash item at (stashX, stashY) into the given slot. The item leaves the stash only
	 * after EquipmentService accepted it. The client equips optimistically, so stash and slot are
	 * sent back either way.
	 */
	public static void handleEquipItem(EquipItemPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			ServerPlayer player = (ServerPlayer) context.player();
			if (RaidStashGuard.blocks(player)) return;

			CharacterData character = player.getData(ModAttachments.CHARACTER.get());
			StashData stashData = player.getData(ModAttachments.STASH.get());
			GridInventory stash = stashData.getStash();

			PlacedItem item = stash.getItemAt(packet.stashX(), packet.stashY());
			// When equip returns false the stash is left as it was. Both syncs below still run.
			if (item != null && EquipmentService.equip(player, character, packet.slot(), item)) {
				// Removal comes only after the equip was accepted, so a refused equip never loses
				// the item.
				stash.removeItem(item);
				CharacterSyncUtil.broadcastToTrackers(player, character);
				ItemActionSounds.pickup(player, item.getItem().getStack());
			}

			PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.saveNBT(player.registryAccess())));
			// The slot is synced even on refusal, which undoes an optimistic equip on the client.
			CharacterSyncUtil.syncSlot(player, character, packet.slot());
		});
	}

	/**
	 * Puts the item worn in the given slot into the stash at (gridX, gridY) with the requested
	 * orientation. The slot is cleared only once the stash cell has been checked free.
	 */
	public static void handleUnequipItem(UnequipItemPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			ServerPlayer player = (ServerPlayer) context.player();
			if (RaidStashGuard.blocks(player)) return;

			CharacterData character = player.getData(ModAttachments.CHARACTER.get());
			StashData stashData = player.getData(ModAttachments.STASH.get());
			GridInventory stash = stashData.getStash();

			EquipmentSlotData slot = character.getSlot(packet.slot());
			// An empty or missing slot ends the handler with nothing sent.
			if (slot == null || slot.isEmpty()) return;
			PlacedItem item = slot.getItem();

			boolean rotate = packet.rotated() != item.getItem().isRotated();
			if (rotate) item.getItem().rotate();

			// Uses canPlace, not canPlaceIgnoring, because a worn item occupies no stash cells.
			if (!stash.canPlace(item.getItem(), packet.gridX(), packet.gridY())) {
				// On refusal the orientation is restored and nothing is sent back.
				if (rotate) item.getItem().rotate();
				return;
			}

			// The slot is cleared only after the cell check passed, so a refused unequip leaves
			// the item worn.
			slot.setItem(null);
			item.setGridPosition(packet.gridX(), packet.gridY());
			stash.placeItem(item);

			PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.saveNBT(player.registryAccess())));
			CharacterSyncUtil.syncSlot(player, character, packet.slot());
			// Players tracking this one also get the character without the item.
			CharacterSyncUtil.broadcastToTrackers(player, character);
			ItemActionSounds.drop(player, item.getItem().getStack());
		});
	}
}
