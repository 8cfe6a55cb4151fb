/*
 * Handles a player's login: sends a banned player off, then syncs a returning player's saved state
 * and decides which first screen to open. Everything runs inside one listener, in a fixed order:
 * the ban check returns before any data is read, and the sync packets for a created character go
 * out before the login or faction screen packet.
 */
package syvilor.network.auth;

import syvilor.attachments.ModAttachments;
import syvilor.ban.BanManager;
import syvilor.character.CharacterData;
import syvilor.network.hideout.SyncHideoutPacket;
import syvilor.network.reputation.SyncReputationPayload;
import syvilor.network.stash.StashSync;
import syvilor.skill.SkillManager;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The first screens of a joining player. A banned player is sent off again. On a dedicated server
 * everyone else gets the login screen, with its register button while they have no account; on an
 * integrated server, where the client skips login, a player with no character gets the faction
 * screen. A returning player's hub data is synced either way.
 */
@EventBusSubscriber(modid = "syvilor", bus = EventBusSubscriber.Bus.GAME)
public final class JoinEvents {

	private JoinEvents() {}

	/** Runs before the other join listeners, so a ban is enforced first. */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		// Only server players are handled. Any other entity is ignored.
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		BanManager.BanEntry ban = BanManager.getBan(player.getUUID());
		if (ban != null) {
			// Returning here means a banned player gets neither sync packets nor a screen.
			player.connection.disconnect(BanManager.disconnectMessage(ban));
			return;
		}

		CharacterData character = player.getData(ModAttachments.CHARACTER.get());
		// The sync comes before the password step, so on a dedicated server the client holds its
		// hub data before it logs in.
		if (character.isCreated()) syncReturning(player, character);

		if (player.server.isDedicatedServer()) {
			boolean registered = AccountData.get(player.server).isRegistered(player.getUUID());
			// The flag is true exactly when no account exists, which is when the register button
			// should show.
			PacketDistributor.sendToPlayer(player, new OpenLoginScreenPacket(!registered));
		} else if (!character.isCreated()) {
			PacketDistributor.sendToPlayer(player, new OpenFactionScreenPacket());
		}
	}

	/** Character, stash, hideout, skills and reputation, so the hub panels show the saved state. */
	private static void syncReturning(ServerPlayer player, CharacterData character) {
		CreateCharacterPacketHandler.syncCharacter(player, character);
		StashSync.sendFull(player, player.getData(ModAttachments.STASH.get()));
		PacketDistributor.sendToPlayer(player,
				new SyncHideoutPacket(player.getData(ModAttachments.HIDEOUT.get()).save(player.registryAccess())));
		SkillManager.sync(player);
		PacketDistributor.sendToPlayer(player,
				SyncReputationPayload.from(0, 0f, player.getData(ModAttachments.REPUTATION.get())));
	}
}
