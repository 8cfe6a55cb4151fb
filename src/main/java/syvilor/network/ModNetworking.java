/*
 * Binds each network payload the mod uses to a stream codec, and each client-to-server payload to
 * the server-side method that acts on it, while NeoForge's RegisterPayloadHandlersEvent is firing.
 * registerNetworkPackets creates one registrar at network version "1.0.0". It first passes that
 * registrar to registerClientboundPayloads for the server-to-client types, then registers the
 * serverbound types one by one. When a client sends one of those payloads, the registered codec
 * decodes it and the bound handler receives the payload plus an IPayloadContext that carries the
 * sending player. Clientbound registration splits on the physical side: a client process delegates
 * to ClientNetworkEvents, and a dedicated server registers no-op handlers.
 */
package syvilor.network;

import syvilor.client.ClientNetworkEvents;
import syvilor.event.EatingHandler;
import syvilor.event.RaidGameplayEvents;
import syvilor.event.StanceEvents;
import syvilor.network.admin.AdminActionPacket;
import syvilor.network.admin.AdminBarterActionPacket;
import syvilor.network.admin.AdminCharacterDataPacket;
import syvilor.network.admin.AdminCraftingActionPacket;
import syvilor.network.admin.AdminDataPacket;
import syvilor.network.admin.AdminHideoutActionPacket;
import syvilor.network.admin.AdminHideoutDataPacket;
import syvilor.network.admin.AdminLootTableActionPacket;
import syvilor.network.admin.AdminPanelPacketHandler;
import syvilor.network.admin.AdminRequestDataPacket;
import syvilor.network.admin.AdminStarterKitActionPacket;
import syvilor.network.admin.AdminStashActionPacket;
import syvilor.network.admin.AdminStashDataPacket;
import syvilor.network.admin.AdminTradeActionPacket;
import syvilor.network.admin.AdminViewCharacterPacket;
import syvilor.network.admin.AdminViewHideoutPacket;
import syvilor.network.admin.AdminViewStashPacket;
import syvilor.network.admin.OpenAdminPanelPacket;
import syvilor.network.auth.CreateCharacterPacketHandler;
import syvilor.network.auth.LauncherLoginPacket;
import syvilor.network.auth.LoginPacket;
import syvilor.network.auth.LoginResultPacket;
import syvilor.network.auth.OpenFactionScreenPacket;
import syvilor.network.auth.OpenHubScreenPacket;
import syvilor.network.auth.OpenLoginScreenPacket;
import syvilor.network.auth.OpenRegisterScreenPacket;
import syvilor.network.auth.RegisterPacket;
import syvilor.network.auth.RegisterResultPacket;
import syvilor.network.auth.ServerPacketHandler;
import syvilor.network.character.CreateCharacterPacket;
import syvilor.network.character.SyncActiveWeaponSlotPacket;
import syvilor.network.character.SyncCharacterPacket;
import syvilor.network.character.SyncPocketInventoryPacket;
import syvilor.network.character.SyncRemoteEquipmentPacket;
import syvilor.network.character.SyncWeaponSlotPacket;
import syvilor.network.context.DiscardItemPacket;
import syvilor.network.context.DiscardItemPacketHandler;
import syvilor.network.context.DropItemPacket;
import syvilor.network.context.DropItemPacketHandler;
import syvilor.network.context.UseItemPacket;
import syvilor.network.context.UseItemPacketHandler;
import syvilor.network.corpse.DetachCorpseMagPacket;
import syvilor.network.corpse.DetachCorpseMagPacketHandler;
import syvilor.network.corpse.DropCorpseItemPacket;
import syvilor.network.corpse.DropCorpseItemPacketHandler;
import syvilor.network.corpse.LoadCorpseMagRoundPacket;
import syvilor.network.corpse.LoadCorpseMagRoundPacketHandler;
import syvilor.network.corpse.MoveCorpseItemPacket;
import syvilor.network.corpse.MoveCorpseItemPacketHandler;
import syvilor.network.corpse.OpenCorpseLootPayload;
import syvilor.network.corpse.OpenCorpsePacket;
import syvilor.network.corpse.OpenCorpsePacketHandler;
import syvilor.network.corpse.PutCorpseItemPacket;
import syvilor.network.corpse.PutCorpseItemPacketHandler;
import syvilor.network.corpse.QuickMoveFromCorpseContainerPacket;
import syvilor.network.corpse.QuickMoveFromCorpseContainerPacketHandler;
import syvilor.network.corpse.ReloadCorpseWeaponPacket;
import syvilor.network.corpse.ReloadCorpseWeaponPacketHandler;
import syvilor.network.corpse.ReloadCorpseWeaponWithMagPacket;
import syvilor.network.corpse.ReloadCorpseWeaponWithMagPacketHandler;
import syvilor.network.corpse.SyncCorpseSnapshotPayload;
import syvilor.network.corpse.TakeCorpseItemPacket;
import syvilor.network.corpse.TakeCorpseItemPacketHandler;
import syvilor.network.corpse.UnloadCorpseMagPacket;
import syvilor.network.corpse.UnloadCorpseMagPacketHandler;
import syvilor.network.corpse.UseCorpseItemPacket;
import syvilor.network.corpse.UseCorpseItemPacketHandler;
import syvilor.network.death.DeathInfoPayload;
import syvilor.network.door.ToggleDoorPacket;
import syvilor.network.door.ToggleDoorPacketHandler;
import syvilor.network.eating.CancelEatingPacket;
import syvilor.network.eating.PlayerEatAnimPayload;
import syvilor.network.eating.SyncEatingPacket;
import syvilor.network.equipment.EquipItemPacket;
import syvilor.network.equipment.MoveEquipToEquipPacket;
import syvilor.network.equipment.MoveEquipToEquipPacketHandler;
import syvilor.network.equipment.UnequipItemPacket;
import syvilor.network.equipment.backpack.MoveBackpackToEquipPacket;
import syvilor.network.equipment.backpack.MoveBackpackToEquipPacketHandler;
import syvilor.network.equipment.backpack.MoveBackpackToPocketPacket;
import syvilor.network.equipment.backpack.MoveBackpackToPocketPacketHandler;
import syvilor.network.equipment.backpack.MoveBackpackToRigPacket;
import syvilor.network.equipment.backpack.MoveBackpackToRigPacketHandler;
import syvilor.network.equipment.backpack.MoveEquipToBackpackPacket;
import syvilor.network.equipment.backpack.MoveEquipToBackpackPacketHandler;
import syvilor.network.equipment.backpack.MoveFromBackpackPacket;
import syvilor.network.equipment.backpack.MoveFromBackpackPacketHandler;
import syvilor.network.equipment.backpack.MoveInsideBackpackPacket;
import syvilor.network.equipment.backpack.MoveInsideBackpackPacketHandler;
import syvilor.network.equipment.backpack.MovePocketToBackpackPacket;
import syvilor.network.equipment.backpack.MovePocketToBackpackPacketHandler;
import syvilor.network.equipment.backpack.MoveToBackpackPacket;
import syvilor.network.equipment.backpack.MoveToBackpackPacketHandler;
import syvilor.network.equipment.pocket.MoveEquipToPocketPacket;
import syvilor.network.equipment.pocket.MoveEquipToPocketPacketHandler;
import syvilor.network.equipment.pocket.MoveFromPocketPacket;
import syvilor.network.equipment.pocket.MoveFromPocketPacketHandler;
import syvilor.network.equipment.pocket.MoveInsidePocketPacket;
import syvilor.network.equipment.pocket.MoveInsidePocketPacketHandler;
import syvilor.network.equipment.pocket.MovePocketToEquipPacket;
import syvilor.network.equipment.pocket.MovePocketToEquipPacketHandler;
import syvilor.network.equipment.pocket.MoveToPocketPacket;
import syvilor.network.equipment.pocket.MoveToPocketPacketHandler;
import syvilor.network.equipment.pouch.MoveBackpackToPouchPacket;
import syvilor.network.equipment.pouch.MoveBackpackToPouchPacketHandler;
import syvilor.network.equipment.pouch.MoveEquipToPouchPacket;
import syvilor.network.equipment.pouch.MoveEquipToPouchPacketHandler;
import syvilor.network.equipment.pouch.MoveFromPouchPacket;
import syvilor.network.equipment.pouch.MoveFromPouchPacketHandler;
import syvilor.network.equipment.pouch.MoveInsidePouchPacket;
import syvilor.network.equipment.pouch.MoveInsidePouchPacketHandler;
import syvilor.network.equipment.pouch.MovePocketToPouchPacket;
import syvilor.network.equipment.pouch.MovePocketToPouchPacketHandler;
import syvilor.network.equipment.pouch.MovePouchToBackpackPacket;
import syvilor.network.equipment.pouch.MovePouchToBackpackPacketHandler;
import syvilor.network.equipment.pouch.MovePouchToEquipPacket;
import syvilor.network.equipment.pouch.MovePouchToEquipPacketHandler;
import syvilor.network.equipment.pouch.MovePouchToPocketPacket;
import syvilor.network.equipment.pouch.MovePouchToPocketPacketHandler;
import syvilor.network.equipment.pouch.MovePouchToRigPacket;
import syvilor.network.equipment.pouch.MovePouchToRigPacketHandler;
import syvilor.network.equipment.pouch.MoveRigToPouchPacket;
import syvilor.network.equipment.pouch.MoveRigToPouchPacketHandler;
import syvilor.network.equipment.pouch.MoveToPouchPacket;
import syvilor.network.equipment.pouch.MoveToPouchPacketHandler;
import syvilor.network.equipment.rig.MoveEquipToRigPacket;
import syvilor.network.equipment.rig.MoveEquipToRigPacketHandler;
import syvilor.network.equipment.rig.MoveFromRigPacket;
import syvilor.network.equipment.rig.MoveFromRigPacketHandler;
import syvilor.network.equipment.rig.MoveInsideRigPacket;
import syvilor.network.equipment.rig.MoveInsideRigPacketHandler;
import syvilor.network.equipment.rig.MovePocketToRigPacket;
import syvilor.network.equipment.rig.MovePocketToRigPacketHandler;
import syvilor.network.equipment.rig.MoveRigToBackpackPacket;
import syvilor.network.equipment.rig.MoveRigToBackpackPacketHandler;
import syvilor.network.equipment.rig.MoveRigToEquipPacket;
import syvilor.network.equipment.rig.MoveRigToEquipPacketHandler;
import syvilor.network.equipment.rig.MoveRigToPocketPacket;
import syvilor.network.equipment.rig.MoveRigToPocketPacketHandler;
import syvilor.network.equipment.rig.MoveToRigPacket;
import syvilor.network.equipment.rig.MoveToRigPacketHandler;
import syvilor.network.extraction.DimensionTeleportPayload;
import syvilor.network.extraction.ExtractionListPayload;
import syvilor.network.extraction.ExtractionNamePayload;
import syvilor.network.extraction.ExtractionSyncPayload;
import syvilor.network.extraction.TimerSyncPayload;
import syvilor.network.firearm.CycleFireModePacket;
import syvilor.network.firearm.CycleFireModePacketHandler;
import syvilor.network.firearm.DamageNumberPayload;
import syvilor.network.firearm.DetachMagPacket;
import syvilor.network.firearm.DetachMagPacketHandler;
import syvilor.network.firearm.LoadMagPacket;
import syvilor.network.firearm.LoadMagPacketHandler;
import syvilor.network.firearm.PlayFirearmSoundPacket;
import syvilor.network.firearm.PlayFirearmSoundPacketHandler;
import syvilor.network.firearm.PlayerFireAnimPayload;
import syvilor.network.firearm.PreviewSlotToStashPacket;
import syvilor.network.firearm.PreviewSlotToStashPacketHandler;
import syvilor.network.firearm.RackSlidePacket;
import syvilor.network.firearm.RackSlidePacketHandler;
import syvilor.network.firearm.ReloadPacket;
import syvilor.network.firearm.ReloadPacketHandler;
import syvilor.network.firearm.ReloadWithMagPacket;
import syvilor.network.firearm.ReloadWithMagPacketHandler;
import syvilor.network.firearm.ScavFireAnimPayload;
import syvilor.network.firearm.SetActiveWeaponSlotPacket;
import syvilor.network.firearm.SetActiveWeaponSlotPacketHandler;
import syvilor.network.firearm.SetAimingPacket;
import syvilor.network.firearm.SetHoldBreathPacket;
import syvilor.network.firearm.ShootPacket;
import syvilor.network.firearm.ShootPacketHandler;
import syvilor.network.firearm.UnloadMagPacket;
import syvilor.network.firearm.UnloadMagPacketHandler;
import syvilor.network.firearm.WeaponModSlotPacket;
import syvilor.network.firearm.WeaponModSlotPacketHandler;
import syvilor.network.flea.BuyFleaOfferPacket;
import syvilor.network.flea.CancelFleaOfferPacket;
import syvilor.network.flea.ClaimFleaBalancePacket;
import syvilor.network.flea.ClaimReturnedItemPacket;
import syvilor.network.flea.CreateFleaOfferPacket;
import syvilor.network.flea.FleaPacketHandler;
import syvilor.network.flea.FleaResultPacket;
import syvilor.network.flea.FleaSoldPacket;
import syvilor.network.flea.RequestFleaOffersPacket;
import syvilor.network.flea.RequestFleaPriceStatsPacket;
import syvilor.network.flea.SyncFleaAccountPacket;
import syvilor.network.flea.SyncFleaOffersPacket;
import syvilor.network.flea.SyncFleaPriceStatsPacket;
import syvilor.network.friends.AddFriendPacket;
import syvilor.network.friends.FriendActionPacket;
import syvilor.network.friends.FriendListSyncPacket;
import syvilor.network.friends.FriendPacketHandler;
import syvilor.network.friends.FriendRequestNotificationPacket;
import syvilor.network.friends.FriendStatusPacket;
import syvilor.network.friends.OnlinePlayersPacket;
import syvilor.network.friends.RequestOnlinePlayersPacket;
import syvilor.network.grenade.GrenadeCookCancelPacket;
import syvilor.network.grenade.GrenadeCookPacket;
import syvilor.network.grenade.GrenadeCookStartPacket;
import syvilor.network.grenade.GrenadeCookingHandler;
import syvilor.network.grenade.GrenadeTppStatePacket;
import syvilor.network.grid.MoveBackpackItemIntoContainerPacket;
import syvilor.network.grid.MoveBackpackItemIntoContainerPacketHandler;
import syvilor.network.grid.MoveContainerItemIntoContainerPacket;
import syvilor.network.grid.MoveContainerItemIntoContainerPacketHandler;
import syvilor.network.grid.MoveEquipItemIntoContainerPacket;
import syvilor.network.grid.MoveEquipItemIntoContainerPacketHandler;
import syvilor.network.grid.MoveFromNestedContainerPacket;
import syvilor.network.grid.MoveFromNestedContainerPacketHandler;
import syvilor.network.grid.MoveItemPacket;
import syvilor.network.grid.MovePocketItemIntoContainerPacket;
import syvilor.network.grid.MovePocketItemIntoContainerPacketHandler;
import syvilor.network.grid.MovePouchItemIntoContainerPacket;
import syvilor.network.grid.MovePouchItemIntoContainerPacketHandler;
import syvilor.network.grid.MoveRigItemIntoContainerPacket;
import syvilor.network.grid.MoveRigItemIntoContainerPacketHandler;
import syvilor.network.grid.MoveStashItemIntoContainerPacket;
import syvilor.network.grid.MoveStashItemIntoContainerPacketHandler;
import syvilor.network.grid.QuickMoveFromContainerPacket;
import syvilor.network.grid.QuickMoveFromContainerPacketHandler;
import syvilor.network.grid.SplitItemPacket;
import syvilor.network.hideout.CraftItemPacket;
import syvilor.network.hideout.CraftItemPacketHandler;
import syvilor.network.hideout.SyncCraftingConfigPacket;
import syvilor.network.hideout.SyncHideoutPacket;
import syvilor.network.hideout.UpgradeHideoutModulePacket;
import syvilor.network.hideout.UpgradeHideoutModulePacketHandler;
import syvilor.network.leaderboard.LeaderboardPacketHandler;
import syvilor.network.leaderboard.RequestLeaderboardPacket;
import syvilor.network.leaderboard.RequestPlayerProfilePacket;
import syvilor.network.leaderboard.SyncLeaderboardPacket;
import syvilor.network.leaderboard.SyncPlayerProfilePacket;
import syvilor.network.lean.SetLeanPacket;
import syvilor.network.lean.SyncLeanPacket;
import syvilor.network.lobby.LobbyActionPacket;
import syvilor.network.lobby.LobbyInvitePayload;
import syvilor.network.lobby.LobbyPacketHandler;
import syvilor.network.lobby.LobbyStatePayload;
import syvilor.network.lootcontainer.MoveContainerItemPacket;
import syvilor.network.lootcontainer.MoveContainerItemPacketHandler;
import syvilor.network.lootcontainer.OpenGroundContainerPacket;
import syvilor.network.lootcontainer.OpenGroundContainerPacketHandler;
import syvilor.network.lootcontainer.OpenLootContainerBlockPacket;
import syvilor.network.lootcontainer.OpenLootContainerBlockPacketHandler;
import syvilor.network.lootcontainer.OpenLootContainerPayload;
import syvilor.network.lootcontainer.OpenPlayerContainerPacket;
import syvilor.network.lootcontainer.OpenPlayerContainerPacketHandler;
import syvilor.network.lootcontainer.OpenStashItemContainerPacket;
import syvilor.network.lootcontainer.OpenStashItemContainerPacketHandler;
import syvilor.network.lootcontainer.PutContainerItemPacket;
import syvilor.network.lootcontainer.PutContainerItemPacketHandler;
import syvilor.network.lootcontainer.TakeContainerItemPacket;
import syvilor.network.lootcontainer.TakeContainerItemPacketHandler;
import syvilor.network.lootcontainer.TakeContainerToEquipPacket;
import syvilor.network.lootcontainer.TakeContainerToEquipPacketHandler;
import syvilor.network.medical.BloodDecalPayload;
import syvilor.network.medical.HitHudEffectPayload;
import syvilor.network.medical.SyncBodyPartsPacket;
import syvilor.network.medical.SyncContusionPacket;
import syvilor.network.medical.SyncPoisoningPacket;
import syvilor.network.melee.MeleeAttackPacket;
import syvilor.network.melee.MeleeAttackPacketHandler;
import syvilor.network.modwhitelist.ClientModListPayload;
import syvilor.network.modwhitelist.ModWhitelistHandler;
import syvilor.network.pickup.PickupFailedPacket;
import syvilor.network.pickup.PickupItemPacket;
import syvilor.network.pickup.PickupItemPacketHandler;
import syvilor.network.quest.QuestActionHandler;
import syvilor.network.quest.QuestActionPacket;
import syvilor.network.quest.SyncQuestsPayload;
import syvilor.network.raid.ExitRaidPayload;
import syvilor.network.raid.ExitRaidPayloadHandler;
import syvilor.network.raid.RaidKillListPayload;
import syvilor.network.raid.ResetBodyPartsPayload;
import syvilor.network.raid.ShowEndedRaidPayload;
import syvilor.network.raid.ShowRejoinOverlayPayload;
import syvilor.network.raid.TeamSyncPayload;
import syvilor.network.repair.RepairItemPacket;
import syvilor.network.repair.RepairItemPacketHandler;
import syvilor.network.reputation.SyncPlayerStatsPayload;
import syvilor.network.reputation.SyncRaidHistoryPayload;
import syvilor.network.reputation.SyncReputationPayload;
import syvilor.network.scav.SyncScavEquipmentPacket;
import syvilor.network.search.CancelCorpseSearchPacket;
import syvilor.network.search.CancelCorpseSearchPacketHandler;
import syvilor.network.search.CancelSearchPacket;
import syvilor.network.search.CancelSearchPacketHandler;
import syvilor.network.search.CorpseSearchStartedPayload;
import syvilor.network.search.CorpseSlotRevealPayload;
import syvilor.network.search.SearchCancelledPayload;
import syvilor.network.search.SearchProgressPayload;
import syvilor.network.search.SearchSlotRevealPayload;
import syvilor.network.search.SearchStartedPayload;
import syvilor.network.shop.ShopPurchasePacket;
import syvilor.network.shop.ShopPurchasePacketHandler;
import syvilor.network.skill.SkillLevelUpPacket;
import syvilor.network.skill.SyncSkillsPacket;
import syvilor.network.stamina.SyncArmStaminaPacket;
import syvilor.network.stamina.SyncStaminaPacket;
import syvilor.network.stance.ChangeStancePacket;
import syvilor.network.stance.SyncStancePacket;
import syvilor.network.starter.SyncStarterKitConfigPacket;
import syvilor.network.stash.OpenStashBlockPacket;
import syvilor.network.stash.OpenStashBlockPacketHandler;
import syvilor.network.stash.SortStashPacket;
import syvilor.network.stash.SortStashPacketHandler;
import syvilor.network.stash.StashFullPacket;
import syvilor.network.stash.SyncStashDeltaPacket;
import syvilor.network.stash.SyncStashPacket;
import syvilor.network.trade.ExecuteBarterPayload;
import syvilor.network.trade.ExecuteBarterPayloadHandler;
import syvilor.network.trade.ExecuteTradePayload;
import syvilor.network.trade.ExecuteTradePayloadHandler;
import syvilor.network.trade.SyncBarterConfigPacket;
import syvilor.network.trade.SyncTraderOverridesPacket;
import syvilor.network.trade.SyncTraderRepPayload;
import syvilor.network.vitals.SyncPainkillerPacket;
import syvilor.network.vitals.SyncVitalsPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registra todos los packets de la mod para networking.
 */
public class ModNetworking {

    @SubscribeEvent
    public static void registerNetworkPackets(RegisterPayloadHandlersEvent event) {
        // Every payload registered through this registrar shares the network version "1.0.0", and
        // NeoForge compares it with the other side's version when a player connects. Raising the
        // string whenever a codec's byte layout changes makes a mismatched client and server fail
        // at connection time instead of decoding bytes written in another layout.
        final PayloadRegistrar registrar = event.registrar("1.0.0");
        // Clientbound types are handled before any serverbound one. In a client process the helper
        // passes only the event on to the client code, not this registrar, so any version string
        // used there is chosen by that code rather than by the string above.
        registerClientboundPayloads(event, registrar);

        // === Raid transition packets ===
        registrar.playToServer(
            DimensionTeleportPayload.TYPE,
            DimensionTeleportPayload.CODEC,
            (payload, context) -> context.enqueueWork(() -> {
                // The unchecked cast relies on this being a serverbound payload, where
                // context.player() is the server-side player who sent it. enqueueWork schedules
                // the whole body on the main server thread, where player and world state may be
                // changed.
                ServerPlayer player = (ServerPlayer) context.player();
                // DimensionTeleportPayload names its codec field CODEC rather than STREAM_CODEC,
                // but playToServer accepts only a stream codec, so that field plays the same role
                // as STREAM_CODEC does for the other types. The map name read here is the decoded
                // value as the client wrote it.
                String mapName = payload.mapName();
                // player.server is the server instance that owns this player. It is passed to
                // startRaidForPlayer together with the player and the map name, so the raid call
                // receives everything it uses from this one lambda.
                RaidGameplayEvents.startRaidForPlayer(player, player.server, mapName);
            })
        );

        // === Auth Handshake (Login/Register) ===
        registrar.playToServer(
            RegisterPacket.TYPE,
            RegisterPacket.STREAM_CODEC,
            ServerPacketHandler::handleRegister
        );
        // Register and login are separate payload types that both route to ServerPacketHandler,
        // each to its own static method. A method reference compiles here only if that method
        // takes the payload type and an IPayloadContext, which matches the handler interface
        // playToServer expects.
        registrar.playToServer(
            LoginPacket.TYPE,
            LoginPacket.STREAM_CODEC,
            ServerPacketHandler::handleLogin
        );
        // This third login path is likewise serverbound only. RegisterResultPacket and
        // LoginResultPacket, the types the server can send back during the handshake, are
        // registered as clientbound in registerClientboundPayloads.
        registrar.playToServer(
            LauncherLoginPacket.TYPE,
            LauncherLoginPacket.STREAM_CODEC,
            ServerPacketHandler::handleLauncherLogin
        );

        // === Mod Whitelist (cliente envia su lista de mods) ===
        registrar.playToServer(
            ClientModListPayload.TYPE,
            ClientModListPayload.STREAM_CODEC,
            ModWhitelistHandler::handle
        );

        // === Inventory Actions ===
        registrar.playToServer(
            MoveItemPacket.TYPE,
            MoveItemPacket.STREAM_CODEC,
            ServerPacketHandler::handleMoveItem
        );
        // MoveItemPacket and SplitItemPacket come from the grid package yet are handled by
        // ServerPacketHandler, the same class as the auth handshake. Each still has its own method
        // there, so adding another grid action means adding a method as well as a registration.
        registrar.playToServer(
            SplitItemPacket.TYPE,
            SplitItemPacket.STREAM_CODEC,
            ServerPacketHandler::handleSplitItem
        );

        // === Equipment ===
        registrar.playToServer(
            EquipItemPacket.TYPE,
            EquipItemPacket.STREAM_CODEC,
            ServerPacketHandler::handleEquipItem
        );
        // Equip and unequip also go through ServerPacketHandler. The area-to-area equipment moves
        // registered further down use a dedicated handler class per payload type instead, each
        // exposing a static handle method.
        registrar.playToServer(
            UnequipItemPacket.TYPE,
            UnequipItemPacket.STREAM_CODEC,
            ServerPacketHandler::handleUnequipItem
        );

        // === Character Creation ===
        registrar.playToServer(
            CreateCharacterPacket.TYPE,
            CreateCharacterPacket.STREAM_CODEC,
            CreateCharacterPacketHandler::handle
        );

        // === Rig — move to/from/inside the rig ===
        registrar.playToServer(
            MoveToRigPacket.TYPE,
            MoveToRigPacket.STREAM_CODEC,
            MoveToRigPacketHandler::handle
        );
        // From here on, most registrations repeat one shape: the payload's TYPE, its STREAM_CODEC,
        // and a static handle method on a handler class named after the payload. A payload type
        // that is not registered here cannot be sent to the server at all.
        registrar.playToServer(
            MoveFromRigPacket.TYPE,
            MoveFromRigPacket.STREAM_CODEC,
            MoveFromRigPacketHandler::handle
        );
        // Moving inside the rig is a separate type from moving to or from it, so it is decoded
        // with its own codec and handled by its own class rather than by a field on the other two
        // payloads.
        registrar.playToServer(
            MoveInsideRigPacket.TYPE,
            MoveInsideRigPacket.STREAM_CODEC,
            MoveInsideRigPacketHandler::handle
        );

        // === Equipment — cross-area moves (rig <-> equip <-> pocket) ===
        registrar.playToServer(
            MoveRigToEquipPacket.TYPE,
            MoveRigToEquipPacket.STREAM_CODEC,
            MoveRigToEquipPacketHandler::handle
        );
        // Each direction of a cross-area move is a separate registration. Rig-to-equip above and
        // equip-to-rig here reach different handler classes, so a change to one direction's codec
        // or handler leaves the other untouched.
        registrar.playToServer(
            MoveEquipToRigPacket.TYPE,
            MoveEquipToRigPacket.STREAM_CODEC,
            MoveEquipToRigPacketHandler::handle
        );
        // Pocket-to-rig here and rig-to-pocket on the next registration together cover both
        // directions between the two areas. Both are needed for the move to be possible either
        // way.
        registrar.playToServer(
            MovePocketToRigPacket.TYPE,
            MovePocketToRigPacket.STREAM_CODEC,
            MovePocketToRigPacketHandler::handle
        );
        // MoveRigToPocketPacket lives in the rig package while being grouped under equipment. The
        // package a class sits in has no effect on routing, since only TYPE, codec and handler
        // matter to the registrar.
        registrar.playToServer(
            MoveRigToPocketPacket.TYPE,
            MoveRigToPocketPacket.STREAM_CODEC,
            MoveRigToPocketPacketHandler::handle
        );

        // === Backpack — move to/from/inside the backpack ===
        registrar.playToServer(
            MoveToBackpackPacket.TYPE,
            MoveToBackpackPacket.STREAM_CODEC,
            MoveToBackpackPacketHandler::handle
        );
        // The backpack follows the same three-way split as the rig: to, inside and from are three
        // payload types routed to three handler classes.
        registrar.playToServer(
            MoveInsideBackpackPacket.TYPE,
            MoveInsideBackpackPacket.STREAM_CODEC,
            MoveInsideBackpackPacketHandler::handle
        );
        registrar.playToServer(
            MoveFromBackpackPacket.TYPE,
            MoveFromBackpackPacket.STREAM_CODEC,
            MoveFromBackpackPacketHandler::handle
        );

        // === Backpack — cross-area moves (backpack <-> equip/rig) ===
        registrar.playToServer(
            MoveBackpackToEquipPacket.TYPE,
            MoveBackpackToEquipPacket.STREAM_CODEC,
            MoveBackpackToEquipPacketHandler::handle
        );
        // Backpack cross-area moves come in direction pairs as well. Backpack-to-equip above and
        // equip-to-backpack here are independent types with independent codecs.
        registrar.playToServer(
            MoveEquipToBackpackPacket.TYPE,
            MoveEquipToBackpackPacket.STREAM_CODEC,
            MoveEquipToBackpackPacketHandler::handle
        );
        // Rig-to-backpack is registered in the backpack group although its classes come from the
        // rig package. MoveBackpackToRig on the next registration is the reverse direction.
        registrar.playToServer(
            MoveRigToBackpackPacket.TYPE,
            MoveRigToBackpackPacket.STREAM_CODEC,
            MoveRigToBackpackPacketHandler::handle
        );
        registrar.playToServer(
            MoveBackpackToRigPacket.TYPE,
            MoveBackpackToRigPacket.STREAM_CODEC,
            MoveBackpackToRigPacketHandler::handle
        );

        // === Pocket — move inside/to/from the pockets ===
        registrar.playToServer(
            MoveInsidePocketPacket.TYPE,
            MoveInsidePocketPacket.STREAM_CODEC,
            MoveInsidePocketPacketHandler::handle
        );
        // The pocket group lists inside-pocket first and then to and from. Placing them in another
        // order would change nothing, because each payload is matched to its handler by TYPE.
        registrar.playToServer(
            MoveToPocketPacket.TYPE,
            MoveToPocketPacket.STREAM_CODEC,
            MoveToPocketPacketHandler::handle
        );
        // This handler comes from the pocket package like its two neighbours. All three are plain
        // TYPE / STREAM_CODEC / handle registrations with no inline logic.
        registrar.playToServer(
            MoveFromPocketPacket.TYPE,
            MoveFromPocketPacket.STREAM_CODEC,
            MoveFromPocketPacketHandler::handle
        );

        // === Pocket — cross-area moves ===
        registrar.playToServer(
            MovePocketToEquipPacket.TYPE,
            MovePocketToEquipPacket.STREAM_CODEC,
            MovePocketToEquipPacketHandler::handle
        );
        // Pocket-to-backpack and, on the next registration, backpack-to-pocket cover both
        // directions between pockets and backpack. The second one's classes come from the backpack
        // package.
        registrar.playToServer(
            MovePocketToBackpackPacket.TYPE,
            MovePocketToBackpackPacket.STREAM_CODEC,
            MovePocketToBackpackPacketHandler::handle
        );
        registrar.playToServer(
            MoveBackpackToPocketPacket.TYPE,
            MoveBackpackToPocketPacket.STREAM_CODEC,
            MoveBackpackToPocketPacketHandler::handle
        );
        // Equip-to-pocket is the reverse of MovePocketToEquip at the top of this group. Together
        // they complete the pocket/equipment pair.
        registrar.playToServer(
            MoveEquipToPocketPacket.TYPE,
            MoveEquipToPocketPacket.STREAM_CODEC,
            MoveEquipToPocketPacketHandler::handle
        );

        // === Equipment slot to equipment slot moves ===
        registrar.playToServer(
            MoveEquipToEquipPacket.TYPE,
            MoveEquipToEquipPacket.STREAM_CODEC,
            MoveEquipToEquipPacketHandler::handle
        );

        // === Pouch handlers ===
        registrar.playToServer(
            MoveToPouchPacket.TYPE, MoveToPouchPacket.STREAM_CODEC, MoveToPouchPacketHandler::handle);
        // The pouch registrations are written one per line with the same TYPE / STREAM_CODEC /
        // handle shape. Besides to, from and inside, every area the pouch exchanges with (rig,
        // backpack, pocket, equipment) gets one payload per direction, for example MoveRigToPouch
        // and MovePouchToRig just below.
        registrar.playToServer(
            MoveFromPouchPacket.TYPE, MoveFromPouchPacket.STREAM_CODEC, MoveFromPouchPacketHandler::handle);
        registrar.playToServer(
            MoveInsidePouchPacket.TYPE, MoveInsidePouchPacket.STREAM_CODEC, MoveInsidePouchPacketHandler::handle);
        registrar.playToServer(
            MoveRigToPouchPacket.TYPE, MoveRigToPouchPacket.STREAM_CODEC, MoveRigToPouchPacketHandler::handle);
        registrar.playToServer(
            MovePouchToRigPacket.TYPE, MovePouchToRigPacket.STREAM_CODEC, MovePouchToRigPacketHandler::handle);
        // Backpack-to-pouch and pouch-to-backpack form one pair, and both handler classes come
        // from the pouch package. Their rig-package and backpack-package counterparts for other
        // areas are unrelated types.
        registrar.playToServer(
            MoveBackpackToPouchPacket.TYPE, MoveBackpackToPouchPacket.STREAM_CODEC, MoveBackpackToPouchPacketHandler::handle);
        registrar.playToServer(
            MovePouchToBackpackPacket.TYPE, MovePouchToBackpackPacket.STREAM_CODEC, MovePouchToBackpackPacketHandler::handle);
        registrar.playToServer(
            MovePocketToPouchPacket.TYPE, MovePocketToPouchPacket.STREAM_CODEC, MovePocketToPouchPacketHandler::handle);
        registrar.playToServer(
            MovePouchToPocketPacket.TYPE, MovePouchToPocketPacket.STREAM_CODEC, MovePouchToPocketPacketHandler::handle);
        // Pouch-to-equip and equip-to-pouch close the pouch group. Every pouch payload is decoded
        // by its own STREAM_CODEC, so their wire layouts may differ.
        registrar.playToServer(
            MovePouchToEquipPacket.TYPE, MovePouchToEquipPacket.STREAM_CODEC, MovePouchToEquipPacketHandler::handle);
        registrar.playToServer(
            MoveEquipToPouchPacket.TYPE, MoveEquipToPouchPacket.STREAM_CODEC, MoveEquipToPouchPacketHandler::handle);

        // === Item Discard ===
        registrar.playToServer(
            DiscardItemPacket.TYPE,
            DiscardItemPacket.STREAM_CODEC,
            DiscardItemPacketHandler::handle
        );

        // === Item Drop ===
        registrar.playToServer(DropItemPacket.TYPE, DropItemPacket.STREAM_CODEC, DropItemPacketHandler::handle);

        // === Repair item ===
        registrar.playToServer(
            RepairItemPacket.TYPE,
            RepairItemPacket.STREAM_CODEC,
            RepairItemPacketHandler::handle
        );

        // === Combat / Weapon Handling ===
        registrar.playToServer(
            SetAimingPacket.TYPE,
            SetAimingPacket.STREAM_CODEC,
            StanceEvents::handleSetAiming
        );
        // Aiming and holding breath are handled by StanceEvents rather than by a firearm handler
        // class. The stance and lean changes registered further down use the same class.
        registrar.playToServer(
            SetHoldBreathPacket.TYPE,
            SetHoldBreathPacket.STREAM_CODEC,
            StanceEvents::handleSetHoldBreath
        );
        // Firing is handled on the server by ShootPacketHandler. PlayerFireAnimPayload,
        // ScavFireAnimPayload and DamageNumberPayload are registered as clientbound, so the server
        // side is able to send those types to clients.
        registrar.playToServer(
            ShootPacket.TYPE,
            ShootPacket.STREAM_CODEC,
            ShootPacketHandler::handle
        );
        // Fire-mode cycling has its own type and handler, separate from shooting. Whatever state
        // it changes travels through its own handler and not through ShootPacketHandler.
        registrar.playToServer(
            CycleFireModePacket.TYPE,
            CycleFireModePacket.STREAM_CODEC,
            CycleFireModePacketHandler::handle
        );
        // Reload, reload with magazine, loading a magazine and unloading a magazine are four
        // separate payload types. The server therefore tells these actions apart by type, each
        // with its own handler class, rather than by a field inside one payload.
        registrar.playToServer(
            ReloadPacket.TYPE,
            ReloadPacket.STREAM_CODEC,
            ReloadPacketHandler::handle
        );
        registrar.playToServer(
            LoadMagPacket.TYPE,
            LoadMagPacket.STREAM_CODEC,
            LoadMagPacketHandler::handle
        );
        registrar.playToServer(
            UnloadMagPacket.TYPE,
            UnloadMagPacket.STREAM_CODEC,
            UnloadMagPacketHandler::handle
        );
        // Racking the slide is registered like the other firearm actions, with no inline work
        // here. Everything it does happens inside RackSlidePacketHandler.handle.
        registrar.playToServer(
            RackSlidePacket.TYPE,
            RackSlidePacket.STREAM_CODEC,
            RackSlidePacketHandler::handle
        );
        // The firearm sound request travels from client to server. This registration only makes
        // the server accept and decode it and hand it to PlayFirearmSoundPacketHandler.
        registrar.playToServer(
            PlayFirearmSoundPacket.TYPE,
            PlayFirearmSoundPacket.STREAM_CODEC,
            PlayFirearmSoundPacketHandler::handle
        );
        // Detaching a magazine from the player's weapon is a different type from
        // DetachCorpseMagPacket, which is registered in the corpse group. The two are decoded and
        // handled independently.
        registrar.playToServer(
            DetachMagPacket.TYPE,
            DetachMagPacket.STREAM_CODEC,
            DetachMagPacketHandler::handle
        );
        // Reload with magazine
        registrar.playToServer(
            ReloadWithMagPacket.TYPE,
            ReloadWithMagPacket.STREAM_CODEC,
            ReloadWithMagPacketHandler::handle
        );
        // Weapon mod slots
        registrar.playToServer(
            WeaponModSlotPacket.TYPE,
            WeaponModSlotPacket.STREAM_CODEC,
            WeaponModSlotPacketHandler::handle
        );
        // Preview slot to stash
        registrar.playToServer(
            PreviewSlotToStashPacket.TYPE,
            PreviewSlotToStashPacket.STREAM_CODEC,
            PreviewSlotToStashPacketHandler::handle
        );

        // === Active weapon slot selection / melee ===
        registrar.playToServer(
            SetActiveWeaponSlotPacket.TYPE,
            SetActiveWeaponSlotPacket.STREAM_CODEC,
            SetActiveWeaponSlotPacketHandler::handle
        );
        // Melee attacks are registered next to weapon-slot selection. SyncActiveWeaponSlotPacket
        // and SyncWeaponSlotPacket are registered as clientbound, so slot changes made on the
        // server can be sent to clients.
        registrar.playToServer(
            MeleeAttackPacket.TYPE,
            MeleeAttackPacket.STREAM_CODEC,
            MeleeAttackPacketHandler::handle
        );

        // === Items / Consumables ===
        registrar.playToServer(
            UseItemPacket.TYPE,
            UseItemPacket.STREAM_CODEC,
            UseItemPacketHandler::handle
        );
        // Grenade cooking reaches the server as GrenadeCookPacket through GrenadeCookingHandler.
        // GrenadeCookStartPacket, GrenadeCookCancelPacket and GrenadeTppStatePacket are registered
        // only as clientbound, so none of them can be sent to the server.
        registrar.playToServer(
            GrenadeCookPacket.TYPE,
            GrenadeCookPacket.STREAM_CODEC,
            GrenadeCookingHandler::handle
        );
        // This handler is written inline instead of as a method reference. It reads no field of
        // the payload, so only the fact that the sender sent it matters.
        registrar.playToServer(
            CancelEatingPacket.TYPE,
            CancelEatingPacket.STREAM_CODEC,
            (payload, context) -> {
                // enqueueWork moves the cancel onto the main server thread, so the player's eating
                // state changes on the same thread as the rest of the game logic.
                context.enqueueWork(() -> {
                    // context.player() is typed as Player. It has to be narrowed before
                    // EatingHandler.cancelEating, which takes a ServerPlayer, can be called.
                    Player player = context.player();
                    // If the sender is not a ServerPlayer, the pattern match fails and the packet
                    // ends with no effect. The DimensionTeleport lambda above casts directly
                    // instead of matching.
                    if (player instanceof ServerPlayer sp) {
                        // SyncEatingPacket and PlayerEatAnimPayload are the eating types
                        // registered as clientbound. This cancel request is the only eating
                        // payload registered serverbound.
                        EatingHandler.cancelEating(sp);
                    }
                });
            }
        );
        // Picking up an item is a serverbound request handled by PickupItemPacketHandler.
        // PickupFailedPacket is registered as clientbound, so the server can send it back to a
        // client.
        registrar.playToServer(
            PickupItemPacket.TYPE,
            PickupItemPacket.STREAM_CODEC,
            PickupItemPacketHandler::handle
        );

        // === Stance / Lean ===
        registrar.playToServer(
            ChangeStancePacket.TYPE,
            ChangeStancePacket.STREAM_CODEC,
            StanceEvents::handleChangeStance
        );
        // Lean is set through StanceEvents, the same class as stance, aiming and hold-breath.
        // SyncStancePacket and SyncLeanPacket are the matching clientbound types.
        registrar.playToServer(
            SetLeanPacket.TYPE,
            SetLeanPacket.STREAM_CODEC,
            StanceEvents::handleSetLean
        );

        // === Loot Containers ===
        registrar.playToServer(
            TakeContainerItemPacket.TYPE,
            TakeContainerItemPacket.STREAM_CODEC,
            TakeContainerItemPacketHandler::handle
        );
        // Taking an item from a loot container into a slot and taking it straight into equipment
        // are separate types. Each therefore has its own codec and its own handler class.
        registrar.playToServer(
            TakeContainerToEquipPacket.TYPE,
            TakeContainerToEquipPacket.STREAM_CODEC,
            TakeContainerToEquipPacketHandler::handle
        );
        registrar.playToServer(
            PutContainerItemPacket.TYPE,
            PutContainerItemPacket.STREAM_CODEC,
            PutContainerItemPacketHandler::handle
        );
        registrar.playToServer(
            MoveContainerItemPacket.TYPE,
            MoveContainerItemPacket.STREAM_CODEC,
            MoveContainerItemPacketHandler::handle
        );
        // Ground containers, container blocks, player containers and stash items are opened
        // through four separate serverbound types. OpenLootContainerPayload, from the same
        // package, is registered as clientbound for the opposite direction.
        registrar.playToServer(
            OpenGroundContainerPacket.TYPE,
            OpenGroundContainerPacket.STREAM_CODEC,
            OpenGroundContainerPacketHandler::handle
        );
        registrar.playToServer(
            OpenLootContainerBlockPacket.TYPE,
            OpenLootContainerBlockPacket.STREAM_CODEC,
            OpenLootContainerBlockPacketHandler::handle
        );
        registrar.playToServer(
            OpenPlayerContainerPacket.TYPE,
            OpenPlayerContainerPacket.STREAM_CODEC,
            OpenPlayerContainerPacketHandler::handle
        );

        // === Open a stash item as a container ===
        registrar.playToServer(
            OpenStashItemContainerPacket.TYPE,
            OpenStashItemContainerPacket.STREAM_CODEC,
            OpenStashItemContainerPacketHandler::handle
        );

        // === Stash block ===
        registrar.playToServer(
            OpenStashBlockPacket.TYPE, OpenStashBlockPacket.STREAM_CODEC, OpenStashBlockPacketHandler::handle
        );
        // Stash sorting is requested from the client. SyncStashPacket, SyncStashDeltaPacket and
        // StashFullPacket are the stash types registered as clientbound in
        // registerClientboundPayloads.
        registrar.playToServer(SortStashPacket.TYPE, SortStashPacket.STREAM_CODEC, SortStashPacketHandler::handle);

        // === Leaderboard / Player Profile ===
        registrar.playToServer(
            RequestLeaderboardPacket.TYPE, RequestLeaderboardPacket.STREAM_CODEC,
            LeaderboardPacketHandler::handleRequest);
        // Both leaderboard requests go to LeaderboardPacketHandler, each through its own method.
        // SyncLeaderboardPacket and SyncPlayerProfilePacket are registered as clientbound at the
        // end of registerClientboundPayloads.
        registrar.playToServer(
            RequestPlayerProfilePacket.TYPE, RequestPlayerProfilePacket.STREAM_CODEC,
            LeaderboardPacketHandler::handleProfileRequest);

        // === Cross-source container moves ===
        registrar.playToServer(
            MoveStashItemIntoContainerPacket.TYPE,
            MoveStashItemIntoContainerPacket.STREAM_CODEC,
            MoveStashItemIntoContainerPacketHandler::handle
        );
        // Each source area that can feed an item into a container has its own payload. Stash,
        // container, pocket, equipment, rig, backpack and pouch make seven "IntoContainer" types
        // routed to seven handler classes.
        registrar.playToServer(
            MoveContainerItemIntoContainerPacket.TYPE,
            MoveContainerItemIntoContainerPacket.STREAM_CODEC,
            MoveContainerItemIntoContainerPacketHandler::handle
        );
        // Quick-move and nested-container moves take items out of containers rather than into
        // them. They sit in this group but are distinct types from the seven into-container moves.
        registrar.playToServer(
            QuickMoveFromContainerPacket.TYPE,
            QuickMoveFromContainerPacket.STREAM_CODEC,
            QuickMoveFromContainerPacketHandler::handle
        );
        registrar.playToServer(
            MoveFromNestedContainerPacket.TYPE,
            MoveFromNestedContainerPacket.STREAM_CODEC,
            MoveFromNestedContainerPacketHandler::handle
        );
        registrar.playToServer(
            MovePocketItemIntoContainerPacket.TYPE,
            MovePocketItemIntoContainerPacket.STREAM_CODEC,
            MovePocketItemIntoContainerPacketHandler::handle
        );
        registrar.playToServer(
            MoveEquipItemIntoContainerPacket.TYPE,
            MoveEquipItemIntoContainerPacket.STREAM_CODEC,
            MoveEquipItemIntoContainerPacketHandler::handle
        );
        registrar.playToServer(
            MoveRigItemIntoContainerPacket.TYPE,
            MoveRigItemIntoContainerPacket.STREAM_CODEC,
            MoveRigItemIntoContainerPacketHandler::handle
        );
        registrar.playToServer(
            MoveBackpackItemIntoContainerPacket.TYPE,
            MoveBackpackItemIntoContainerPacket.STREAM_CODEC,
            MoveBackpackItemIntoContainerPacketHandler::handle
        );
        registrar.playToServer(
            MovePouchItemIntoContainerPacket.TYPE,
            MovePouchItemIntoContainerPacket.STREAM_CODEC,
            MovePouchItemIntoContainerPacketHandler::handle
        );

        // === Corpse loot ===
        registrar.playToServer(
            OpenCorpsePacket.TYPE, OpenCorpsePacket.STREAM_CODEC, OpenCorpsePacketHandler::handle);
        // Corpse looting reuses none of the loot-container payloads. Open, take, put and move each
        // have corpse-specific types and handler classes.
        registrar.playToServer(
            TakeCorpseItemPacket.TYPE, TakeCorpseItemPacket.STREAM_CODEC, TakeCorpseItemPacketHandler::handle);
        registrar.playToServer(
            PutCorpseItemPacket.TYPE, PutCorpseItemPacket.STREAM_CODEC, PutCorpseItemPacketHandler::handle);
        // QuickMoveFromCorpseContainer parallels QuickMoveFromContainer in the grid group, but it
        // is a separate type with a separate handler.
        registrar.playToServer(
            QuickMoveFromCorpseContainerPacket.TYPE, QuickMoveFromCorpseContainerPacket.STREAM_CODEC,
            QuickMoveFromCorpseContainerPacketHandler::handle);
        registrar.playToServer(
            MoveCorpseItemPacket.TYPE, MoveCorpseItemPacket.STREAM_CODEC, MoveCorpseItemPacketHandler::handle);
        registrar.playToServer(
            DropCorpseItemPacket.TYPE, DropCorpseItemPacket.STREAM_CODEC, DropCorpseItemPacketHandler::handle);
        // Using an item from a corpse has its own type, distinct from UseItemPacket registered
        // under consumables, and its own handler class.
        registrar.playToServer(
            UseCorpseItemPacket.TYPE, UseCorpseItemPacket.STREAM_CODEC, UseCorpseItemPacketHandler::handle);
        // The corpse weapon actions (reload, detach magazine, unload magazine, reload with
        // magazine, load a round) resemble several of the player's firearm payloads. Each one is
        // nonetheless its own type with its own handler class.
        registrar.playToServer(
            ReloadCorpseWeaponPacket.TYPE, ReloadCorpseWeaponPacket.STREAM_CODEC,
            ReloadCorpseWeaponPacketHandler::handle);
        registrar.playToServer(
            DetachCorpseMagPacket.TYPE, DetachCorpseMagPacket.STREAM_CODEC,
            DetachCorpseMagPacketHandler::handle);
        registrar.playToServer(
            UnloadCorpseMagPacket.TYPE, UnloadCorpseMagPacket.STREAM_CODEC,
            UnloadCorpseMagPacketHandler::handle);
        registrar.playToServer(
            ReloadCorpseWeaponWithMagPacket.TYPE, ReloadCorpseWeaponWithMagPacket.STREAM_CODEC,
            ReloadCorpseWeaponWithMagPacketHandler::handle);
        registrar.playToServer(
            LoadCorpseMagRoundPacket.TYPE, LoadCorpseMagRoundPacket.STREAM_CODEC,
            LoadCorpseMagRoundPacketHandler::handle);

        // === Cancelar búsqueda ===
        registrar.playToServer(
            CancelSearchPacket.TYPE, CancelSearchPacket.STREAM_CODEC, CancelSearchPacketHandler::handle);
        // Searching a container and searching a corpse are cancelled through separate types. The
        // search started, progress, slot reveal and cancelled notices are all registered only as
        // clientbound.
        registrar.playToServer(
            CancelCorpseSearchPacket.TYPE, CancelCorpseSearchPacket.STREAM_CODEC,
            CancelCorpseSearchPacketHandler::handle);

        // === Exit Raid ===
        registrar.playToServer(
            ExitRaidPayload.TYPE, ExitRaidPayload.STREAM_CODEC, ExitRaidPayloadHandler::handle);
        // ResetBodyPartsPayload is registered only as serverbound here. It is handled by a second
        // method on ExitRaidPayloadHandler, the same class as the exit-raid payload.
        registrar.playToServer(
            ResetBodyPartsPayload.TYPE, ResetBodyPartsPayload.STREAM_CODEC,
            ExitRaidPayloadHandler::handleResetBodyParts);

        // === Friends ===
        registrar.playToServer(
            FriendActionPacket.TYPE, FriendActionPacket.STREAM_CODEC, FriendPacketHandler::handle);
        // Friend actions, adding a friend and requesting online players are three serverbound
        // types. All three route to FriendPacketHandler, each through a different method.
        registrar.playToServer(
            AddFriendPacket.TYPE, AddFriendPacket.STREAM_CODEC, FriendPacketHandler::handleAddFriend);
        // OnlinePlayersPacket, FriendListSyncPacket, FriendStatusPacket and
        // FriendRequestNotificationPacket are registered as clientbound, so the server can send
        // them to clients.
        registrar.playToServer(
            RequestOnlinePlayersPacket.TYPE, RequestOnlinePlayersPacket.STREAM_CODEC,
            FriendPacketHandler::handleRequestOnlinePlayers);

        // === Hideout ===
        registrar.playToServer(
            UpgradeHideoutModulePacket.TYPE, UpgradeHideoutModulePacket.STREAM_CODEC,
            UpgradeHideoutModulePacketHandler::handle);

        // === Crafting ===
        registrar.playToServer(
            CraftItemPacket.TYPE, CraftItemPacket.STREAM_CODEC,
            CraftItemPacketHandler::handle);

        // === Admin Crafting Editor ===
        registrar.playToServer(
            AdminCraftingActionPacket.TYPE, AdminCraftingActionPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleCraftingAction);

        // === Lobby ===
        registrar.playToServer(
            LobbyActionPacket.TYPE, LobbyActionPacket.STREAM_CODEC,
            LobbyPacketHandler::handle);

        // === Traders ===
        registrar.playToServer(
            ExecuteTradePayload.TYPE, ExecuteTradePayload.STREAM_CODEC,
            ExecuteTradePayloadHandler::handle);
        // Trades, barters and shop purchases each have their own type and handler class.
        // SyncTraderRepPayload, SyncBarterConfigPacket and SyncTraderOverridesPacket are the
        // trader-related types registered as clientbound.
        registrar.playToServer(
            ExecuteBarterPayload.TYPE, ExecuteBarterPayload.STREAM_CODEC,
            ExecuteBarterPayloadHandler::handle);
        registrar.playToServer(
            ShopPurchasePacket.TYPE, ShopPurchasePacket.STREAM_CODEC,
            ShopPurchasePacketHandler::handle);

        // === Door System ===
        registrar.playToServer(
            ToggleDoorPacket.TYPE, ToggleDoorPacket.STREAM_CODEC,
            ToggleDoorPacketHandler::handle);

        // === Admin Panel ===
        registrar.playToServer(AdminRequestDataPacket.TYPE, AdminRequestDataPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleRequestData);
        // Every admin payload routes to a different static method on AdminPanelPacketHandler. That
        // includes AdminCraftingActionPacket, which is registered in its own group earlier in this
        // method.
        registrar.playToServer(AdminActionPacket.TYPE, AdminActionPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleAction);
        // The admin view requests for stash, character and hideout are separate from the matching
        // action types. AdminStashDataPacket, AdminCharacterDataPacket and AdminHideoutDataPacket
        // are registered as clientbound.
        registrar.playToServer(AdminViewStashPacket.TYPE, AdminViewStashPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleViewStash);
        registrar.playToServer(AdminStashActionPacket.TYPE, AdminStashActionPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleStashAction);
        registrar.playToServer(AdminViewCharacterPacket.TYPE, AdminViewCharacterPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleViewCharacter);
        registrar.playToServer(AdminTradeActionPacket.TYPE, AdminTradeActionPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleTradeAction);
        registrar.playToServer(AdminViewHideoutPacket.TYPE, AdminViewHideoutPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleViewHideout);
        registrar.playToServer(AdminHideoutActionPacket.TYPE, AdminHideoutActionPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleHideoutAction);
        // Starter kit, barter and loot table editing also go through AdminPanelPacketHandler.
        // SyncStarterKitConfigPacket and SyncBarterConfigPacket appear only in the clientbound
        // list.
        registrar.playToServer(AdminStarterKitActionPacket.TYPE, AdminStarterKitActionPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleStarterKitAction);
        registrar.playToServer(AdminBarterActionPacket.TYPE, AdminBarterActionPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleBarterAction);
        registrar.playToServer(AdminLootTableActionPacket.TYPE, AdminLootTableActionPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleLootTableAction);

        // === Flea Market ===
        registrar.playToServer(RequestFleaOffersPacket.TYPE, RequestFleaOffersPacket.STREAM_CODEC,
            FleaPacketHandler::handleRequestOffers);
        // The flea market group has seven serverbound types, from the offer list request down to
        // claiming a returned item. Each is routed to a different FleaPacketHandler method.
        registrar.playToServer(RequestFleaPriceStatsPacket.TYPE, RequestFleaPriceStatsPacket.STREAM_CODEC,
            FleaPacketHandler::handleRequestPriceStats);
        registrar.playToServer(CreateFleaOfferPacket.TYPE, CreateFleaOfferPacket.STREAM_CODEC,
            FleaPacketHandler::handleCreateOffer);
        registrar.playToServer(BuyFleaOfferPacket.TYPE, BuyFleaOfferPacket.STREAM_CODEC,
            FleaPacketHandler::handleBuyOffer);
        registrar.playToServer(CancelFleaOfferPacket.TYPE, CancelFleaOfferPacket.STREAM_CODEC,
            FleaPacketHandler::handleCancelOffer);
        // Claiming a balance and claiming a returned item are two types handled by two methods, so
        // each claim kind is decoded with its own codec. FleaResultPacket and FleaSoldPacket are
        // registered as clientbound.
        registrar.playToServer(ClaimFleaBalancePacket.TYPE, ClaimFleaBalancePacket.STREAM_CODEC,
            FleaPacketHandler::handleClaimBalance);
        registrar.playToServer(ClaimReturnedItemPacket.TYPE, ClaimReturnedItemPacket.STREAM_CODEC,
            FleaPacketHandler::handleClaimReturn);

        // === Quest Actions ===
        registrar.playToServer(QuestActionPacket.TYPE, QuestActionPacket.STREAM_CODEC,
            QuestActionHandler::handle);
    }

    /**
     * Registers the server-to-client payload types, choosing by physical side. Only one branch
     * runs in any given process, so a new clientbound type needs an entry in the no-op list below
     * for dedicated servers and a registration in ClientNetworkEvents.registerClientPayloads for
     * clients.
     */
    private static void registerClientboundPayloads(RegisterPayloadHandlersEvent event, PayloadRegistrar registrar) {
        // FMLEnvironment.dist is the physical side. A singleplayer game runs its integrated server
        // inside the client process, so that server also relies on the client branch's
        // registrations.
        if (FMLEnvironment.dist.isClient()) {
            // Only the event is passed on, not the registrar, so the client code sets up its own
            // registrations for the clientbound types, with handlers that can use client-only
            // classes.
            ClientNetworkEvents.registerClientPayloads(event);
            // Returning here means the no-op registrations below never run in a client process,
            // where the client branch has already registered the real handlers.
            return;
        }

        // On a dedicated server the clientbound payloads are registered with no-op handlers.
        registrar.playToClient(OpenRegisterScreenPacket.TYPE, OpenRegisterScreenPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(OpenLoginScreenPacket.TYPE, OpenLoginScreenPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(OpenFactionScreenPacket.TYPE, OpenFactionScreenPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(OpenHubScreenPacket.TYPE, OpenHubScreenPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // TimerSyncPayload, ExtractionNamePayload and ExtractionSyncPayload name their codec field
        // CODEC. playToClient accepts only a stream codec, so these fields hold stream codecs like
        // the STREAM_CODEC fields on the other lines.
        registrar.playToClient(TimerSyncPayload.TYPE, TimerSyncPayload.CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(RegisterResultPacket.TYPE, RegisterResultPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Register and login results are the clientbound side of the auth handshake whose requests
        // registerNetworkPackets registers as serverbound.
        registrar.playToClient(LoginResultPacket.TYPE, LoginResultPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(ExtractionListPayload.TYPE, ExtractionListPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(ExtractionNamePayload.TYPE, ExtractionNamePayload.CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(ExtractionSyncPayload.TYPE, ExtractionSyncPayload.CODEC, ModNetworking::ignoreClientboundPayload);
        // Full stash sync and stash delta sync are separate types with separate codecs, so the
        // server can send either one.
        registrar.playToClient(SyncStashPacket.TYPE, SyncStashPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncStashDeltaPacket.TYPE, SyncStashDeltaPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncCharacterPacket.TYPE, SyncCharacterPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncRemoteEquipmentPacket.TYPE, SyncRemoteEquipmentPacket.STREAM_CODEC,
                ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncWeaponSlotPacket.TYPE, SyncWeaponSlotPacket.STREAM_CODEC,
                ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncPocketInventoryPacket.TYPE, SyncPocketInventoryPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncActiveWeaponSlotPacket.TYPE, SyncActiveWeaponSlotPacket.STREAM_CODEC,
                ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(PickupFailedPacket.TYPE, PickupFailedPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncStaminaPacket.TYPE, SyncStaminaPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncArmStaminaPacket.TYPE, SyncArmStaminaPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncStancePacket.TYPE, SyncStancePacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncLeanPacket.TYPE, SyncLeanPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncVitalsPacket.TYPE, SyncVitalsPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncEatingPacket.TYPE, SyncEatingPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The grenade cook start and cancel types are registered here as clientbound only, while
        // the cooking request itself arrives as the serverbound GrenadeCookPacket.
        registrar.playToClient(GrenadeCookStartPacket.TYPE, GrenadeCookStartPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(GrenadeCookCancelPacket.TYPE, GrenadeCookCancelPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncBodyPartsPacket.TYPE, SyncBodyPartsPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncSkillsPacket.TYPE, SyncSkillsPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SkillLevelUpPacket.TYPE, SkillLevelUpPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(HitHudEffectPayload.TYPE, HitHudEffectPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncContusionPacket.TYPE, SyncContusionPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncPoisoningPacket.TYPE, SyncPoisoningPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncPainkillerPacket.TYPE, SyncPainkillerPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The loot container and corpse loot payloads exist only in this direction. Opening is
        // requested through the serverbound Open* types in registerNetworkPackets.
        registrar.playToClient(OpenLootContainerPayload.TYPE, OpenLootContainerPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(OpenCorpseLootPayload.TYPE, OpenCorpseLootPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncCorpseSnapshotPayload.TYPE, SyncCorpseSnapshotPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(DeathInfoPayload.TYPE, DeathInfoPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(PlayerFireAnimPayload.TYPE, PlayerFireAnimPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(PlayerEatAnimPayload.TYPE, PlayerEatAnimPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(ScavFireAnimPayload.TYPE, ScavFireAnimPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(DamageNumberPayload.TYPE, DamageNumberPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncScavEquipmentPacket.TYPE, SyncScavEquipmentPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(BloodDecalPayload.TYPE, BloodDecalPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Every search notice in this run is clientbound. The only search-related serverbound
        // types are the two cancel requests.
        registrar.playToClient(SearchStartedPayload.TYPE, SearchStartedPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(CorpseSearchStartedPayload.TYPE, CorpseSearchStartedPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(CorpseSlotRevealPayload.TYPE, CorpseSlotRevealPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SearchProgressPayload.TYPE, SearchProgressPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SearchSlotRevealPayload.TYPE, SearchSlotRevealPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SearchCancelledPayload.TYPE, SearchCancelledPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The friend list, status, request notification and online player types are sent only by
        // the server. Each of them only needs its codec on a dedicated server.
        registrar.playToClient(FriendListSyncPacket.TYPE, FriendListSyncPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(FriendStatusPacket.TYPE, FriendStatusPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(FriendRequestNotificationPacket.TYPE, FriendRequestNotificationPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(OnlinePlayersPacket.TYPE, OnlinePlayersPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Lobby state and invites flow to clients through these two types. The lobby's only
        // serverbound type is LobbyActionPacket.
        registrar.playToClient(LobbyStatePayload.TYPE, LobbyStatePayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(LobbyInvitePayload.TYPE, LobbyInvitePayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncReputationPayload.TYPE, SyncReputationPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncPlayerStatsPayload.TYPE, SyncPlayerStatsPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncRaidHistoryPayload.TYPE, SyncRaidHistoryPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncTraderRepPayload.TYPE, SyncTraderRepPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncQuestsPayload.TYPE, SyncQuestsPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(ShowEndedRaidPayload.TYPE, ShowEndedRaidPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(RaidKillListPayload.TYPE, RaidKillListPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(TeamSyncPayload.TYPE, TeamSyncPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncHideoutPacket.TYPE, SyncHideoutPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncCraftingConfigPacket.TYPE, SyncCraftingConfigPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(ShowRejoinOverlayPayload.TYPE, ShowRejoinOverlayPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(GrenadeTppStatePacket.TYPE, GrenadeTppStatePacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The admin screen opener and admin data types are clientbound counterparts of the admin
        // requests that AdminPanelPacketHandler handles.
        registrar.playToClient(OpenAdminPanelPacket.TYPE, OpenAdminPanelPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(AdminDataPacket.TYPE, AdminDataPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(AdminStashDataPacket.TYPE, AdminStashDataPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(AdminCharacterDataPacket.TYPE, AdminCharacterDataPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncTraderOverridesPacket.TYPE, SyncTraderOverridesPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(AdminHideoutDataPacket.TYPE, AdminHideoutDataPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncStarterKitConfigPacket.TYPE, SyncStarterKitConfigPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncBarterConfigPacket.TYPE, SyncBarterConfigPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The flea offer, account and price statistics syncs, plus the result and sold notices,
        // are the flea market types that flow from server to client.
        registrar.playToClient(SyncFleaOffersPacket.TYPE, SyncFleaOffersPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncFleaAccountPacket.TYPE, SyncFleaAccountPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncFleaPriceStatsPacket.TYPE, SyncFleaPriceStatsPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(FleaResultPacket.TYPE, FleaResultPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(FleaSoldPacket.TYPE, FleaSoldPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(StashFullPacket.TYPE, StashFullPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The leaderboard and player profile syncs close the list. They answer in type name to the
        // two request payloads that LeaderboardPacketHandler handles.
        registrar.playToClient(SyncLeaderboardPacket.TYPE, SyncLeaderboardPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        registrar.playToClient(SyncPlayerProfilePacket.TYPE, SyncPlayerProfilePacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
    }

    /**
     * Takes Object so that one method fits the handler type of every payload in the list: a method
     * reference with an Object parameter satisfies the handler interface for any payload type. The
     * empty body is enough because a dedicated server only sends these types and never handles
     * them.
     */
    private static void ignoreClientboundPayload(Object payload, IPayloadContext context) {
    }
}
