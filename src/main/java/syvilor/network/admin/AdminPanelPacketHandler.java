/*
 * Handles every admin panel request on the main server thread through enqueueWork, and checks the
 * sender's permission before touching any state. Read requests build packets from live player
 * attachments and the config managers. Action requests change that state, push a sync packet to
 * the affected player or to every client, and often answer the admin with a fresh AdminDataPacket
 * from sendData. A refused change is reported to the admin as a chat line or dropped silently, and
 * neither path sends the refreshed overview.
 */
package syvilor.network.admin;

import syvilor.attachments.ModAttachments;
import syvilor.ban.BanManager;
import syvilor.character.CharacterData;
import syvilor.character.starter.StarterKitConfigManager;
import syvilor.config.LootTableConfigManager;
import syvilor.config.MatchConfig;
import syvilor.config.ScavSpawnConfigManager;
import syvilor.event.RaidGameplayEvents;
import syvilor.event.RaidTimerHandler;
import syvilor.gui.trade.TraderData;
import syvilor.hideout.CraftingConfigManager;
import syvilor.hideout.HideoutData;
import syvilor.hideout.HideoutModuleType;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.loot.LootContainerType;
import syvilor.matchmaking.MatchmakingManager;
import syvilor.medical.BodyPartHpData;
import syvilor.money.StashWallet;
import syvilor.network.hideout.SyncHideoutPacket;
import syvilor.network.medical.SyncBodyPartsPacket;
import syvilor.network.reputation.SyncReputationPayload;
import syvilor.network.stash.StashSync;
import syvilor.network.trade.SyncTraderRepPayload;
import syvilor.raid.RaidDimensionManager;
import syvilor.raid.RaidInstanceManager;
import syvilor.raid.RaidMaps;
import syvilor.reputation.ReputationData;
import syvilor.stash.StashData;
import syvilor.trade.BarterConfigManager;
import syvilor.trade.TraderOfferManager;
import syvilor.trade.TraderReputationData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Server side of every admin panel payload. ModNetworking registers these payloads without any
 * sender check, so each handler first requires permission level 2 and drops the request
 * otherwise. Targets are online players only; their attachments are not reachable offline.
 */
public class AdminPanelPacketHandler {
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Compared with >=, so operators at level 2, 3 or 4 all pass.
     */
    private static final int ADMIN_PERMISSION_LEVEL = 2;

    /** Players sent out of a raid by an admin land here, as with /match end. */
    private static final ResourceKey<Level> SAFE_ZONE_KEY = ResourceKey.create(
            Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("syvilor", "safe_zone"));

    private static boolean isAdmin(ServerPlayer player) {
        // A player without a server reference counts as not an admin.
        return player.getServer() != null
                && player.getServer().getProfilePermissions(player.getGameProfile()) >= ADMIN_PERMISSION_LEVEL;
    }

    /** The sender, or null when the sender is not an admin. */
    private static ServerPlayer admin(IPayloadContext context) {
        // A context whose player is not a ServerPlayer gives null without any log line.
        if (!(context.player() instanceof ServerPlayer player)) return null;
        if (!isAdmin(player)) {
            // Only a warning is logged; the sender gets no reply.
            LOGGER.warn("[Admin] {} sent an admin request without permission", player.getGameProfile().getName());
            return null;
        }
        return player;
    }

    private static ServerPlayer online(ServerPlayer admin, UUID uuid) {
        if (uuid == null) return null;
        // An offline UUID gives null, and each handler treats that as nothing to do.
        return admin.server.getPlayerList().getPlayer(uuid);
    }

    // =========================
    // OVERVIEW
    // =========================

    public static void handleRequestData(AdminRequestDataPacket packet, IPayloadContext context) {
        // enqueueWork runs the body on the main server thread, where the attachment reads and
        // config manager calls below take place.
        context.enqueueWork(() -> {
            ServerPlayer admin = admin(context);
            if (admin == null) return;
            // The overview goes first, then each editor's own snapshot packet.
            sendData(admin);
            // The editors read these from their own sync packets.
            TraderOfferManager.sendSnapshotTo(admin);
            BarterConfigManager.sendSnapshotTo(admin);
            CraftingConfigManager.sendSnapshotTo(admin);
            StarterKitConfigManager.sendSnapshotTo(admin);
        });
    }

    private static void sendData(ServerPlayer admin) {
        MinecraftServer server = admin.server;

        List<AdminDataPacket.PlayerInfo> players = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            players.add(playerInfo(p));
        }

        List<AdminDataPacket.MatchInfo> matches = new ArrayList<>();
        // Probes instances named map_1 up to map_INSTANCES_PER_MAP under the syvilor namespace and
        // skips any that are not loaded, so only existing levels are listed.
        for (String map : RaidMaps.ACTIVE) {
            for (int i = 1; i <= RaidInstanceManager.INSTANCES_PER_MAP; i++) {
                ResourceKey<Level> key = instanceKey(map + "_" + i);
                if (server.getLevel(key) == null) continue;
                // Elapsed time is the longest raid timer among the players in that instance.
                int elapsed = 0;
                // Scans every online player for each instance, so the work grows with maps ×
                // instances × players.
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    if (key.equals(RaidTimerHandler.getPlayerInstanceKey(p.getUUID()))) {
                        elapsed = Math.max(elapsed, RaidTimerHandler.getRaidElapsedSeconds(p.getUUID()));
                    }
                }
                matches.add(new AdminDataPacket.MatchInfo(key.location().toString(), map,
                        RaidInstanceManager.getPlayerCount(key), MatchConfig.getMaxTeamsPerInstance(),
                        elapsed, RaidInstanceManager.isFreshInstance(key)));
            }
        }

        List<AdminDataPacket.ConfigEntry> configs = new ArrayList<>();
        // Copying into a new list means appending the scav spawn options cannot change the list
        // MatchConfig returned.
        List<MatchConfig.ConfigOption> options = new ArrayList<>(MatchConfig.getOptions());
        options.addAll(ScavSpawnConfigManager.getOptions());
        for (MatchConfig.ConfigOption o : options) {
            // Values come from each option's getter at send time, so the panel sees the config as
            // it is now.
            configs.add(new AdminDataPacket.ConfigEntry(o.key(), o.category(), o.getter().get(),
                    o.min(), o.max(), o.floating()));
        }

        List<AdminDataPacket.BanInfo> bans = new ArrayList<>();
        for (BanManager.BanEntry b : BanManager.getBans()) {
            bans.add(new AdminDataPacket.BanInfo(b.uuid(), b.name(), b.reason(), b.bannedBy(), b.bannedAt()));
        }

        List<AdminDataPacket.LootTableInfo> lootTables = new ArrayList<>();
        for (LootContainerType type : LootContainerType.values()) {
            List<AdminDataPacket.LootEntryInfo> entries = new ArrayList<>();
            // Every LootContainerType is sent, including one whose table has no entries.
            for (LootTableConfigManager.LootEntry e : LootTableConfigManager.getTable(type)) {
                entries.add(new AdminDataPacket.LootEntryInfo(e.kind().name(), e.item(),
                        e.countMin(), e.countMax(), e.chance()));
            }
            lootTables.add(new AdminDataPacket.LootTableInfo(type.name(), entries));
        }

        PacketDistributor.sendToPlayer(admin, new AdminDataPacket(players, matches, configs, bans, lootTables));
    }

    private static AdminDataPacket.PlayerInfo playerInfo(ServerPlayer p) {
        UUID uuid = p.getUUID();
        // getData attaches and returns a default object when the player has none, so these reads
        // never come back empty.
        CharacterData character = p.getData(ModAttachments.CHARACTER.get());
        StashData stash = p.getData(ModAttachments.STASH.get());
        ReputationData rep = p.getData(ModAttachments.REPUTATION.get());
        BodyPartHpData body = p.getData(ModAttachments.BODY_PARTS.get());

        int level = rep.getLevel();
        int levelStart = ReputationData.xpForLevel(level);
        // xpForNext is the XP span of the current level and 0 at MAX_LEVEL; if xpForLevel gave
        // 1000 for level 3 and 1500 for level 4, it would be 500, and the progress field below
        // would be xp - 1000.
        int xpForNext = level >= ReputationData.MAX_LEVEL ? 0 : ReputationData.xpForLevel(level + 1) - levelStart;
        boolean inRaid = RaidGameplayEvents.isRaidDimension(p.level());
        // Remaining raid time is 0 for any player without a running timer, even inside a raid
        // dimension.
        int raidRemaining = RaidTimerHandler.hasActiveTimer(uuid) ? RaidTimerHandler.getRaidTimeForPlayer(uuid) : 0;
        // A player with no created character shows "-" as faction.
        String faction = character.isCreated() ? character.getSide().name() : "-";

        // The wallet total is capped at Integer.MAX_VALUE before narrowing to int, so a large
        // total shows as the cap instead of wrapping.
        return new AdminDataPacket.PlayerInfo(uuid, p.getGameProfile().getName(), p.connection.latency(),
                p.level().dimension().location().toString(), inRaid, raidRemaining,
                (int) Math.min(Integer.MAX_VALUE, StashWallet.count(stash.getStash())),
                level, faction, rep.getXp(), rep.getXp() - levelStart, xpForNext,
                rep.getReputation(), rep.getRaidCount(), rep.getKillsCount(),
                body.totalHp(), body.totalMaxHp());
    }

    // =========================
    // PLAYER / SERVER ACTIONS
    // =========================

    /**
     * Runs one admin action and sends the refreshed overview back. argA, argB and intArg carry
     * the action's arguments: KICK/BAN argA = reason; RESET_INSTANCE argA = instance name;
     * GIVE_MONEY intArg = amount, argA = currency (RUB when blank); SET_CONFIG argA = key,
     * argB = value; GIVE_ITEM argA = item id, intArg = count; REMOVE_SCAV_SPAWN_INDEX intArg =
     * index; SET_LEVEL/ADD_LEVEL/ADD_XP intArg = value; ADD_REPUTATION argA = trader id (blank =
     * overall reputation), intArg = amount in hundredths.
     */
    public static void handleAction(AdminActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer admin = admin(context);
            if (admin == null) return;
            // Resolved once for every action; actions that need no target ignore a null here.
            ServerPlayer target = online(admin, packet.target());
            String adminName = admin.getGameProfile().getName();

            // A case that returns early skips both the log line and the refreshed overview at the
            // end.
            switch (packet.action()) {
                case KICK -> {
                    if (target == null) return;
                    String reason = packet.argA().isBlank() ? "Kicked by an admin" : packet.argA();
                    // Disconnecting shows the reason to the kicked player and leaves no ban
                    // record.
                    target.connection.disconnect(Component.literal(reason));
                }
                case END_RAID -> {
                    if (target == null) return;
                    // The target is moved out first, so the message arrives after the teleport.
                    endRaid(admin.server, target);
                    target.sendSystemMessage(Component.literal("§c[Raid] §fAn admin ended your raid"));
                }
                case RESET_INSTANCE -> {
                    ResourceKey<Level> key = findInstance(admin.server, packet.argA());
                    if (key == null) return;
                    // The match record is dropped before the reset, so the matchmaking summary
                    // stops listing that instance.
                    MatchmakingManager.removeActiveMatch(key);
                    RaidInstanceManager.autoResetInstance(key);
                }
                case RESET_ALL -> {
                    // Every loaded instance is reset first, then every player still in a raid
                    // dimension goes through endRaid.
                    for (String map : RaidMaps.ACTIVE) {
                        for (int i = 1; i <= RaidInstanceManager.INSTANCES_PER_MAP; i++) {
                            ResourceKey<Level> key = instanceKey(map + "_" + i);
                            if (admin.server.getLevel(key) == null) continue;
                            MatchmakingManager.removeActiveMatch(key);
                            RaidInstanceManager.autoResetInstance(key);
                        }
                    }
                    for (ServerPlayer p : admin.server.getPlayerList().getPlayers()) {
                        // Players outside raid dimensions are left where they are.
                        if (!RaidGameplayEvents.isRaidDimension(p.level())) continue;
                        endRaid(admin.server, p);
                        p.sendSystemMessage(Component.literal("§c[Raid] §fAn admin reset all raids"));
                    }
                }
                case GIVE_MONEY -> {
                    // Zero or negative amounts do nothing, and any argA other than USD or EUR,
                    // blank included, adds rubles.
                    if (target == null || packet.intArg() <= 0) return;
                    StashData stash = target.getData(ModAttachments.STASH.get());
                    boolean added = switch (packet.argA()) {
                        case "USD" -> stash.getStash().addUsd(packet.intArg());
                        case "EUR" -> stash.getStash().addEur(packet.intArg());
                        default -> stash.getStash().addRubles(packet.intArg());
                    };
                    // Money that fitted stays even when the rest did not, so the target sees it either way.
                    StashSync.sendFull(target, stash);
                    if (!added) {
                        admin.sendSystemMessage(Component.literal("§c[Admin] Not enough stash space"));
                        return;
                    }
                }
                case SET_CONFIG -> {
                    // applyOption checks both key and value, so only an accepted change reaches
                    // saveConfig.
                    if (!MatchConfig.applyOption(packet.argA(), packet.argB())) {
                        admin.sendSystemMessage(Component.literal("§c[Admin] Invalid config value: " + packet.argA()));
                        return;
                    }
                    MatchConfig.saveConfig();
                }
                case GIVE_ITEM -> {
                    if (target == null) return;
                    // tryParse returns null on a malformed id instead of throwing, so bad input
                    // ends the action quietly.
                    ResourceLocation id = ResourceLocation.tryParse(packet.argA());
                    if (id == null) return;
                    Item item = BuiltInRegistries.ITEM.get(id);
                    // An unknown id comes back from the item registry as air, so the AIR check is
                    // what rejects it.
                    if (item == null || item == Items.AIR) return;
                    // The count is clamped to 1 to the max stack size: a request of 0 gives 1, and
                    // 200 of an item that stacks to 64 gives 64.
                    ItemStack stack = new ItemStack(item, Math.max(1, Math.min(packet.intArg(), item.getDefaultMaxStackSize())));
                    // The grid footprint comes from GridItemSizeRegistry, so the stash places the
                    // item with its usual width and height.
                    GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack);
                    StashData stash = target.getData(ModAttachments.STASH.get());
                    // addItem finds the room itself; when it fails the item is not given and no
                    // sync is sent.
                    if (!stash.getStash().addItem(new GridItem(stack, size.width(), size.height()))) {
                        admin.sendSystemMessage(Component.literal("§c[Admin] Not enough stash space"));
                        return;
                    }
                    StashSync.sendFull(target, stash);
                }
                case BAN -> {
                    if (target == null) return;
                    BanManager.ban(target, packet.argA(), adminName);
                }
                case UNBAN -> {
                    // UNBAN uses the raw UUID from the packet instead of the online lookup, so it
                    // works for players who are not connected.
                    if (packet.target() == null) return;
                    BanManager.unban(packet.target());
                }
                // Adding a spawn and removing the nearest one both use the admin's own block
                // position.
                case ADD_SCAV_SPAWN -> ScavSpawnConfigManager.addPoint(admin.blockPosition());
                case REMOVE_NEAREST_SCAV_SPAWN -> ScavSpawnConfigManager.removeNearest(admin.blockPosition());
                case REMOVE_SCAV_SPAWN_INDEX -> ScavSpawnConfigManager.removeAt(packet.intArg());
                case RESET_SCAV_SPAWNS -> ScavSpawnConfigManager.resetDefaults();
                case SET_LEVEL, ADD_LEVEL, ADD_XP -> {
                    if (target == null) return;
                    ReputationData rep = target.getData(ModAttachments.REPUTATION.get());
                    switch (packet.action()) {
                        // SET_LEVEL writes the XP at the start of the given level, which discards
                        // progress inside the level; ADD_LEVEL does the same from the current
                        // level plus intArg, and intArg may be negative.
                        case SET_LEVEL -> rep.setXp(ReputationData.xpForLevel(packet.intArg()));
                        case ADD_LEVEL -> rep.setXp(ReputationData.xpForLevel(rep.getLevel() + packet.intArg()));
                        default -> rep.addXp(packet.intArg());
                    }
                    PacketDistributor.sendToPlayer(target, SyncReputationPayload.from(0, 0f, rep));
                }
                case ADD_REPUTATION -> {
                    if (target == null) return;
                    // intArg is in hundredths: 250 adds 2.5 reputation and -50 takes away 0.5.
                    float amount = packet.intArg() / 100f;
                    if (packet.argA().isBlank()) {
                        ReputationData rep = target.getData(ModAttachments.REPUTATION.get());
                        rep.addReputation(amount);
                        PacketDistributor.sendToPlayer(target, SyncReputationPayload.from(0, 0f, rep));
                    } else {
                        TraderReputationData traderRep = target.getData(ModAttachments.TRADER_REPUTATION.get());
                        // The trader id is used as typed, and afterwards the target's whole trader
                        // reputation map is resent.
                        traderRep.addReputation(packet.argA(), amount);
                        PacketDistributor.sendToPlayer(target, new SyncTraderRepPayload(traderRep.getAll()));
                    }
                }
                case HEAL -> {
                    if (target == null) return;
                    // A newly constructed BodyPartHpData replaces the old body-part data outright,
                    // and vanilla health is set to max separately.
                    BodyPartHpData fresh = new BodyPartHpData();
                    target.setData(ModAttachments.BODY_PARTS, fresh);
                    target.setHealth(target.getMaxHealth());
                    // The target's client gets the new body-part data object that was just
                    // attached.
                    PacketDistributor.sendToPlayer(target, SyncBodyPartsPacket.of(fresh));
                }
                case TELEPORT_TO -> {
                    if (target == null) return;
                    // TELEPORT_TO moves the admin to the target, into another dimension when
                    // needed; BRING below does the reverse.
                    admin.teleportTo(target.serverLevel(), target.getX(), target.getY(), target.getZ(),
                            target.getYRot(), target.getXRot());
                }
                case BRING -> {
                    if (target == null) return;
                    target.teleportTo(admin.serverLevel(), admin.getX(), admin.getY(), admin.getZ(),
                            admin.getYRot(), admin.getXRot());
                }
            }

            // When the target is offline, the raw UUID from the packet is logged instead of a
            // name.
            LOGGER.info("[Admin] {} ran {} on {}", adminName, packet.action(),
                    target != null ? target.getGameProfile().getName() : packet.target());
            // Every action that reaches here refreshes the admin's overview, even one that changed
            // nothing visible.
            sendData(admin);
        });
    }

    /** Same steps as /match end: stop the timer, leave the instance, return to the safe zone. */
    private static void endRaid(MinecraftServer server, ServerPlayer target) {
        UUID uuid = target.getUUID();
        // Instance bookkeeping runs only when a timer is active, and the instance key is read
        // before the timer is stopped.
        if (RaidTimerHandler.hasActiveTimer(uuid)) {
            ResourceKey<Level> key = RaidTimerHandler.getPlayerInstanceKey(uuid);
            RaidTimerHandler.stopTimerForPlayer(target);
            if (key != null) {
                ServerLevel raidLevel = server.getLevel(key);
                // RaidDimensionManager is told about the leave only when the level is loaded,
                // while RaidInstanceManager is told either way.
                if (raidLevel != null) RaidDimensionManager.playerLeftRaid(raidLevel);
                RaidInstanceManager.playerLeftInstance(key);
            }
        }
        // Without a loaded safe zone the player stays where they are, although the timer has
        // already been stopped.
        ServerLevel safeZone = server.getLevel(SAFE_ZONE_KEY);
        if (safeZone != null) {
            // The same fixed block coordinates for every player, with yaw and pitch 0.
            target.teleportTo(safeZone, -328, 71, -203, 0, 0);
        }
        // Runs whether or not a timer was active.
        RaidTimerHandler.clearDisconnected(uuid);
    }

    private static ResourceKey<Level> instanceKey(String name) {
        // Builds the syvilor-namespace keys that the overview and RESET_ALL probe: a map named x
        // with i = 2 gives syvilor:x_2.
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("syvilor", name));
    }

    /** The instance as named, or under the syvilor namespace; null when neither level is loaded. */
    private static ResourceKey<Level> findInstance(MinecraftServer server, String name) {
        // A name with a namespace is tried as given; a bare name like map_1 also parses, as
        // minecraft:map_1, and when that level is not loaded the lookup falls through to
        // syvilor:map_1.
        ResourceLocation parsed = ResourceLocation.tryParse(name);
        if (parsed != null) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, parsed);
            if (server.getLevel(key) != null) return key;
        }
        ResourceLocation own = ResourceLocation.tryParse("syvilor:" + name);
        // A name containing characters that ResourceLocation rejects gives null here.
        if (own == null) return null;
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, own);
        return server.getLevel(key) != null ? key : null;
    }

    // =========================
    // STASH / CHARACTER / HIDEOUT VIEWS
    // =========================

    public static void handleViewStash(AdminViewStashPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer admin = admin(context);
            if (admin == null) return;
            ServerPlayer target = online(admin, packet.targetUuid());
            if (target == null) return;
            sendStash(admin, target);
        });
    }

    private static void sendStash(ServerPlayer admin, ServerPlayer target) {
        StashData stash = target.getData(ModAttachments.STASH.get());
        // The stash is sent in its saved NBT form, written with the admin's registry access.
        PacketDistributor.sendToPlayer(admin, new AdminStashDataPacket(target.getUUID(),
                target.getGameProfile().getName(), stash.save(admin.registryAccess())));
    }

    /**
     * REMOVE_ITEM deletes the item covering (gridX, gridY); CLEAR empties the whole stash. The
     * owner gets the new stash and the admin a refreshed view.
     */
    public static void handleStashAction(AdminStashActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer admin = admin(context);
            if (admin == null) return;
            ServerPlayer target = online(admin, packet.targetUuid());
            if (target == null) return;

            StashData stash = target.getData(ModAttachments.STASH.get());
            switch (packet.action()) {
                case REMOVE_ITEM -> {
                    PlacedItem item = stash.getStash().getItemAt(packet.gridX(), packet.gridY());
                    // A click on an empty cell ends the request with no sync, log line or reply.
                    if (item == null) return;
                    stash.getStash().removeItem(item);
                }
                case CLEAR -> stash.getStash().clear();
            }
            LOGGER.info("[Admin] {} ran stash {} on {}", admin.getGameProfile().getName(), packet.action(),
                    target.getGameProfile().getName());

            // The owner is synced first, then the admin's view is rebuilt from the same StashData.
            StashSync.sendFull(target, stash);
            sendStash(admin, target);
        });
    }

    public static void handleViewCharacter(AdminViewCharacterPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer admin = admin(context);
            if (admin == null) return;
            ServerPlayer target = online(admin, packet.targetUuid());
            if (target == null) return;

            CharacterData character = target.getData(ModAttachments.CHARACTER.get());
            // The character is written into a new tag, so the admin client receives the same NBT
            // form that save produces.
            CompoundTag tag = new CompoundTag();
            character.save(tag, admin.registryAccess());
            PacketDistributor.sendToPlayer(admin, new AdminCharacterDataPacket(target.getUUID(),
                    target.getGameProfile().getName(), tag));
        });
    }

    public static void handleViewHideout(AdminViewHideoutPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer admin = admin(context);
            if (admin == null) return;
            ServerPlayer target = online(admin, packet.targetUuid());
            if (target == null) return;
            sendHideout(admin, target);
        });
    }

    private static void sendHideout(ServerPlayer admin, ServerPlayer target) {
        HideoutData hideout = target.getData(ModAttachments.HIDEOUT.get());
        PacketDistributor.sendToPlayer(admin, new AdminHideoutDataPacket(target.getUUID(),
                target.getGameProfile().getName(), hideout.save(admin.registryAccess())));
    }

    /** Sets one module to a level between 0 and the module's max. */
    public static void handleHideoutAction(AdminHideoutActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer admin = admin(context);
            if (admin == null) return;
            ServerPlayer target = online(admin, packet.targetUuid());
            if (target == null) return;
            // An unknown module name ends the request silently.
            HideoutModuleType module = HideoutModuleType.byName(packet.moduleName());
            if (module == null) return;

            HideoutData hideout = target.getData(ModAttachments.HIDEOUT.get());
            // Clamped: -1 becomes 0, and a level above the module's max becomes the max.
            hideout.setModuleLevel(module, Math.max(0, Math.min(packet.level(), module.getMaxLevel())));
            // The owner's sync is written with the owner's registry access; the admin view below
            // uses the admin's.
            PacketDistributor.sendToPlayer(target, new SyncHideoutPacket(hideout.save(target.registryAccess())));
            sendHideout(admin, target);
        });
    }

    // =========================
    // CONFIG EDITORS
    // =========================

    /** side is "SELL" or "BUY" as TraderOfferManager takes it; changes go out to everyone. */
    public static void handleTradeAction(AdminTradeActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer admin = admin(context);
            if (admin == null) return;
            // Each TraderOfferManager call reports success, and a refusal stops before any refresh
            // or broadcast.
            boolean ok = switch (packet.action()) {
                case ADD_OFFER -> TraderOfferManager.addOffer(packet.traderId(), packet.side(), packet.itemId(),
                        packet.price(), packet.minLevel(), packet.currency());
                case REMOVE_OFFER -> TraderOfferManager.removeOffer(packet.traderId(), packet.side(), packet.itemId());
                case SET_PRICE -> TraderOfferManager.setPrice(packet.traderId(), packet.side(), packet.itemId(),
                        packet.price());
            };
            if (!ok) {
                admin.sendSystemMessage(Component.literal("§c[Admin] Trader offer change refused"));
                return;
            }
            // refresh and broadcast both run only after an accepted change, with the refresh
            // first.
            TraderData.refresh();
            TraderOfferManager.broadcast();
        });
    }

    public static void handleStarterKitAction(AdminStarterKitActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer admin = admin(context);
            if (admin == null) return;
            boolean ok = switch (packet.action()) {
                case SET_MONEY -> StarterKitConfigManager.setMoney(packet.faction(), packet.count());
                case ADD_ITEM -> StarterKitConfigManager.addItem(packet.faction(), packet.itemId(), packet.count());
                case REMOVE_ITEM -> StarterKitConfigManager.removeItem(packet.faction(), packet.itemId());
                case RESET -> StarterKitConfigManager.reset(packet.faction());
            };
            if (!ok) {
                admin.sendSystemMessage(Component.literal("§c[Admin] Starter kit change refused"));
                return;
            }
            // Every client gets the kit only after an accepted change; this handler sends the
            // admin no refreshed overview.
            StarterKitConfigManager.broadcast();
        });
    }

    /**
     * Inputs are written {@code itemId|count|repValueRubles|minDogtagLevel}; missing trailing
     * parts default to a count of 1 and zeros.
     */
    public static void handleBarterAction(AdminBarterActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer admin = admin(context);
            if (admin == null) return;
            boolean ok;
            if (packet.action() == AdminBarterActionPacket.BarterAction.ADD_OFFER) {
                List<BarterConfigManager.BarterInput> inputs = parseBarterInputs(packet.inputs());
                // A parse failure (null inputs) and a null result from addOffer are both reported
                // as a refused change.
                ok = inputs != null && BarterConfigManager.addOffer(packet.traderId(), inputs,
                        packet.outputItemId(), packet.outputCount(), packet.minLevel()) != null;
            } else {
                // Removal reads only the offer id; traderId and inputs are not used for it.
                ok = BarterConfigManager.removeOffer(packet.offerId());
            }
            if (!ok) {
                admin.sendSystemMessage(Component.literal("§c[Admin] Barter change refused"));
                return;
            }
            BarterConfigManager.broadcast();
        });
    }

    private static List<BarterConfigManager.BarterInput> parseBarterInputs(List<String> rows) {
        List<BarterConfigManager.BarterInput> inputs = new ArrayList<>();
        for (String row : rows) {
            // Blank or null rows are skipped, so a list of only blank rows gives an empty list,
            // not null.
            if (row == null || row.isBlank()) continue;
            // Splits on a literal pipe: "a:b|3|1200" gives id a:b, count 3, rep value 1200 and min
            // dogtag level 0.
            String[] parts = row.split("\\|");
            try {
                int count = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 1;
                int repValue = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0;
                int minDogtagLevel = parts.length > 3 ? Integer.parseInt(parts[3].trim()) : 0;
                inputs.add(new BarterConfigManager.BarterInput(parts[0].trim(), count, repValue, minDogtagLevel));
            } catch (NumberFormatException e) {
                // One non-numeric field rejects the whole list, not just its row.
                return null;
            }
        }
        return inputs;
    }

    /** containerName is the LootContainerType constant name, as sent in AdminDataPacket. */
    public static void handleLootTableAction(AdminLootTableActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer admin = admin(context);
            if (admin == null) return;
            LootContainerType type;
            try {
                // valueOf is exact and case-sensitive; an unknown name throws and the request is
                // dropped with no message.
                type = LootContainerType.valueOf(packet.containerName());
            } catch (IllegalArgumentException e) {
                return;
            }
            boolean ok = switch (packet.action()) {
                case SET_TABLE -> LootTableConfigManager.setTable(type,
                        LootTableConfigManager.parseSerialized(packet.entries()));
                // RESET_TABLE does not read the entries field.
                case RESET_TABLE -> LootTableConfigManager.resetTable(type);
            };
            if (!ok) {
                admin.sendSystemMessage(Component.literal("§c[Admin] Loot table change refused"));
                return;
            }
            // A successful change resends the full overview, which carries the loot tables,
            // instead of a separate broadcast.
            sendData(admin);
        });
    }

    /** moduleName is the module's serialized name; inputs are {@code itemId|count}. */
    public static void handleCraftingAction(AdminCraftingActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer admin = admin(context);
            if (admin == null) return;
            boolean ok = switch (packet.action()) {
                // byName can give null for an unknown module name, and that value goes to
                // setRecipe as is, whose result decides whether the change is refused.
                case SET_RECIPE -> CraftingConfigManager.setRecipe(packet.recipeId(), packet.enabled(),
                        HideoutModuleType.byName(packet.moduleName()), packet.moduleLevel(),
                        packet.durationSeconds(), packet.inputs(), packet.outputItemId(), packet.outputCount());
                case RESET_RECIPE -> CraftingConfigManager.resetRecipe(packet.recipeId());
                case DELETE_RECIPE -> CraftingConfigManager.deleteRecipe(packet.recipeId());
            };
            if (!ok) {
                admin.sendSystemMessage(Component.literal("§c[Admin] Recipe change refused"));
                return;
            }
            // Every client gets the recipes only after an accepted change.
            CraftingConfigManager.broadcast();
        });
    }
}
