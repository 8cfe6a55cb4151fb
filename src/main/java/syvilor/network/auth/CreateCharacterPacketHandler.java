/*
 * Handles a character creation request on the server thread. An existing character is just
 * resynced and sent to the hub. A new one gets its side, starter kit and dogtag, then stash and
 * character syncs, an optional safe-zone teleport and the hub screen. syncCharacter also pushes
 * the character to tracking players. An exception before both syncs are sent rolls back the
 * created flag, and every failure returns the client to the faction screen.
 */
package syvilor.network.auth;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.character.CharacterSide;
import syvilor.character.starter.StarterKitManager;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.tool.DogtagItem;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.character.CreateCharacterPacket;
import syvilor.network.character.SyncCharacterPacket;
import syvilor.network.stash.SyncStashPacket;
import syvilor.reputation.ReputationData;
import syvilor.stash.StashData;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateCharacterPacketHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(CreateCharacterPacketHandler.class);
	/**
	 * Dimension key for syvilor:safe_zone; getLevel returns null if that dimension is not loaded,
	 * which the teleport check allows for.
	 */
	private static final ResourceKey<Level> SAFE_ZONE_KEY = ResourceKey.create(
			Registries.DIMENSION,
			ResourceLocation.fromNamespaceAndPath("syvilor", "safe_zone"));

	public static void handle(CreateCharacterPacket packet, IPayloadContext context) {
		ServerPlayer player = (ServerPlayer) context.player();
		// Attachments and inventories are changed inside enqueueWork so they are only touched on
		// the main server thread.
		context.enqueueWork(() -> {
			// Holds the character only while creation is half-done, so the catch block knows
			// whether to undo setCreated.
			CharacterData pending = null;
			try {
				CharacterData character = player.getData(ModAttachments.CHARACTER.get());
				StashData stash = player.getData(ModAttachments.STASH.get());

				// A repeat request for an existing character does not reapply the kit; it just
				// resends state and opens the hub.
				if (character.isCreated()) {
					syncCharacterAndOpenHub(player, character);
					return;
				}

				// The created flag is set before the kit is applied. If a later step throws, the
				// flag is cleared and the client is sent back to the faction screen.
				character.setCreated(true);
				pending = character;
				character.setSide(packet.side());

				StarterKitManager.apply(character, stash);
				equipStarterDogtag(player, character);

				CompoundTag stashTag = stash.getStash().saveNBT(player.registryAccess());
				PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashTag));

				syncCharacter(player, character);
				// From here on an exception no longer clears the created flag, since both syncs
				// have already been sent.
				pending = null;

				// On dedicated servers new characters are moved into the safe zone
				ServerLevel safeZone = player.server.getLevel(SAFE_ZONE_KEY);
				if (!isSingleplayerServer(player) && safeZone != null) {
					player.teleportTo(safeZone, -328.0d, 71.0d, -203.0d, 0.0f, 0.0f);
				}
				PacketDistributor.sendToPlayer(player, new OpenHubScreenPacket());
			} catch (Exception e) {
				LOGGER.error("Failed to create character for {}", player.getGameProfile().getName(), e);
				if (pending != null) {
					pending.setCreated(false);
				}
				PacketDistributor.sendToPlayer(player, new OpenFactionScreenPacket());
			}
		});
	}

	static void syncCharacterAndOpenHub(ServerPlayer player, CharacterData character) {
		syncCharacter(player, character);
		PacketDistributor.sendToPlayer(player, new OpenHubScreenPacket());
	}

	/**
	 * Saves the character into a fresh tag for the owning player's client, then hands the live
	 * object to CharacterSyncUtil for tracking players.
	 */
	static void syncCharacter(ServerPlayer player, CharacterData character) {
		CompoundTag characterTag = new CompoundTag();
		character.save(characterTag, player.registryAccess());
		PacketDistributor.sendToPlayer(player, new SyncCharacterPacket(characterTag));
		CharacterSyncUtil.broadcastToTrackers(player, character);
	}

	/**
	 * True for any non-dedicated server, so an integrated world opened to LAN also counts and
	 * skips the teleport.
	 */
	private static boolean isSingleplayerServer(ServerPlayer player) {
		return !player.server.isDedicatedServer();
	}

	private static void equipStarterDogtag(ServerPlayer player, CharacterData character) {
		EquipmentSlotData dogtagSlot = character.getSlot(EquipmentSlotType.DOGTAG);
		// Leaves an existing dogtag, or a character without a dogtag slot, untouched.
		if (dogtagSlot == null || !dogtagSlot.isEmpty()) return;

		Item dogtagItem = character.getSide() == CharacterSide.BEAR
				? ModItems.BEAR_DOGTAG.get()
				: ModItems.USEC_DOGTAG.get();
		ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
		// Falls back to level 1 when the player has no reputation data.
		int level = rep != null ? rep.getLevel() : 1;

		ItemStack dogtag = DogtagItem.create(
				dogtagItem,
				player.getGameProfile().getName(),
				level,
				character.getSide().name(),
				"",
				"",
				LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")),
				0
		);
		dogtagSlot.setItem(new PlacedItem(new GridItem(dogtag, 1, 1)));
	}
}
