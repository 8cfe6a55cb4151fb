/*
 * Processes a module upgrade request on the server thread through a fixed chain of gates: known
 * module, room to upgrade, total hideout level, prerequisite modules, skill levels, trader loyalty
 * levels, then stash materials. The first failing gate sends one chat message and stops. When all
 * pass, any cost is deducted and applyUpgrade raises the level, awards skill XP, resizes the stash
 * when the stash module was upgraded, and sends stash and hideout state back to the client.
 */
package syvilor.network.hideout;

import syvilor.attachments.ModAttachments;
import syvilor.gui.trade.TraderData;
import syvilor.hideout.HideoutData;
import syvilor.hideout.HideoutModuleType;
import syvilor.hideout.HideoutSkillRequirement;
import syvilor.hideout.HideoutUpgradeCost;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.StashCostUtil;
import syvilor.network.stash.StashSync;
import syvilor.reputation.ReputationData;
import syvilor.skill.Skill;
import syvilor.skill.SkillManager;
import syvilor.skill.SkillXpRules;
import syvilor.stash.StashData;
import syvilor.trade.TraderReputationData;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handler: validates and processes hideout module upgrade requests.
 * Checks level requirements, materials, sends error messages in chat.
 */
public class UpgradeHideoutModulePacketHandler {

    private static final Component PREFIX =
            Component.literal("\u00a76[Hideout] \u00a7f");

    public static void handle(UpgradeHideoutModulePacket pkt, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player ctxPlayer = ctx.player();
            // A missing or non-server player ends the work without a message.
            if (ctxPlayer == null) return;

            if (!(ctxPlayer instanceof ServerPlayer player)) return;

            HideoutModuleType moduleType = pkt.getModuleType();
            if (moduleType == null) {
                player.sendSystemMessage(PREFIX.copy()
                        .append(Component.literal("\u00a7cInvalid module!")));
                return;
            }

            HideoutData hideout = player.getData(ModAttachments.HIDEOUT.get());

            // Check if upgrade is possible
            if (!hideout.canUpgrade(moduleType)) {
                player.sendSystemMessage(PREFIX.copy()
                        .append(Component.literal("\u00a7c" + moduleType.getDisplayName() +
                                " is already at max level!")));
                return;
            }

            // Check total level requirement
            if (moduleType.hasMinTotalLevel() && hideout.getTotalLevel() < moduleType.getMinTotalLevel()) {
                player.sendSystemMessage(PREFIX.copy()
                        .append(Component.literal("\u00a7cRequires total hideout level " +
                                moduleType.getMinTotalLevel() + "! Current: " + hideout.getTotalLevel())));
                return;
            }

            // Check prerequisites
            int nextLevel = hideout.getNextLevel(moduleType);
            if (!HideoutUpgradeCost.arePrerequisitesMet(hideout, moduleType, nextLevel)) {
                HideoutModuleType.Prerequisite[] prereqs = HideoutUpgradeCost.getPrerequisites(moduleType, nextLevel);
                // Lists every prerequisite for the level, met or not, joined by commas, e.g.
                // "Requires: A Lv.2, B Lv.1".
                StringBuilder reqMsg = new StringBuilder("\u00a7cRequires: ");
                for (int i = 0; i < prereqs.length; i++) {
                    if (i > 0) reqMsg.append(", ");
                    reqMsg.append(prereqs[i].module().getDisplayName()).append(" Lv.").append(prereqs[i].level());
                }
                player.sendSystemMessage(PREFIX.copy()
                        .append(Component.literal(reqMsg.toString())));
                return;
            }

            // Only the first unmet skill requirement is reported.
            HideoutSkillRequirement.Requirement unmetSkill = HideoutSkillRequirement.firstUnmet(
                    SkillManager.get(player), moduleType, nextLevel);
            if (unmetSkill != null) {
                player.sendSystemMessage(PREFIX.copy()
                        .append(Component.literal("\u00a7cRequires " +
                                unmetSkill.skill().displayName + " Lv." + unmetSkill.level() + "!")));
                return;
            }

            HideoutUpgradeCost.TraderRequirement[] traderReqs = HideoutUpgradeCost.getTraderRequirement(moduleType, nextLevel);
            // A null array means the level has no trader requirement; otherwise each one must be
            // met, and the first one that falls short is reported.
            if (traderReqs != null) {
                for (HideoutUpgradeCost.TraderRequirement traderReq : traderReqs) {
                    if (getTraderLevel(player, traderReq.traderId()) < traderReq.level()) {
                        player.sendSystemMessage(PREFIX.copy()
                                .append(Component.literal("\u00a7cRequires " +
                                        traderDisplayName(traderReq.traderId()) + " LL" + traderReq.level() + "!")));
                        return;
                    }
                }
            }

            // Check and deduct materials if needed
            List<ItemStack> cost = HideoutUpgradeCost.getCost(moduleType, nextLevel);
            // An empty cost list skips the stash checks and upgrades at once.
            if (cost.isEmpty()) {
                // Free upgrade — apply immediately
                applyUpgrade(player, hideout, moduleType);
                return;
            }

            // Check if player has the materials
            StashData stashData = player.getData(ModAttachments.STASH.get());
            GridInventory stash = stashData.getStash();
            RegistryAccess registryAccess = player.registryAccess();

            // Only checks; deductItems does the removal, and its false result aborts before the
            // level changes.
            if (!StashCostUtil.canAfford(stash, cost, registryAccess)) {
                player.sendSystemMessage(PREFIX.copy()
                        .append(Component.literal("\u00a7cInsufficient materials to upgrade " +
                                moduleType.getDisplayName() + "!")));
                return;
            }

            // Deduct materials
            if (!StashCostUtil.deductItems(stash, cost, registryAccess)) {
                player.sendSystemMessage(PREFIX.copy()
                        .append(Component.literal("\u00a7cFailed to deduct items. Something went wrong.")));
                return;
            }

            // Apply upgrade
            applyUpgrade(player, hideout, moduleType);
        });
    }

    /** Effective trader loyalty level: the lower of the XP-based and reputation-based levels, capped at the trader's max. */
    private static int getTraderLevel(ServerPlayer player, String traderId) {
        // Matches the trader by exact id; an unknown id gives level 0, which fails any requirement
        // of 1 or more.
        Optional<TraderData.Trader> traderOpt = TraderData.getAll().stream()
                .filter(t -> t.id().equals(traderId))
                .findFirst();
        if (traderOpt.isEmpty()) return 0;
        TraderData.Trader trader = traderOpt.get();
        ReputationData repData = player.getData(ModAttachments.REPUTATION.get());
        TraderReputationData traderRepData = player.getData(ModAttachments.TRADER_REPUTATION.get());
        // Player level counts as 1 when the reputation attachment is null.
        int pLevel = repData != null ? repData.getLevel() : 1;
        int levelFromXp = 1;
        int[] levelReq = trader.levelReq();
        int maxLevel = trader.maxLevel();
        // levelReq[i] is the player level needed for loyalty level i+2; the loop stops at the
        // first unmet entry and never goes beyond maxLevel. E.g. levelReq {10, 20, 30}, maxLevel
        // 4, player level 25: i=0 passes (2), i=1 passes (3), i=2 fails, so the result is 3.
        for (int i = 0; i < levelReq.length && i < (maxLevel - 1); i++) {
            if (pLevel >= levelReq[i]) {
                levelFromXp = i + 2;
            } else break;
        }
        levelFromXp = Math.min(levelFromXp, maxLevel);
        // Missing trader reputation data counts as 0 reputation.
        float repVal = traderRepData != null ? traderRepData.getReputation(traderId) : 0f;
        int levelFromRep = TraderReputationData.levelFromRep(repVal, trader.repReq());
        levelFromRep = Math.min(levelFromRep, maxLevel);
        // The lower level wins, so XP and reputation must both reach a level.
        return Math.min(levelFromXp, levelFromRep);
    }

    /**
     * Falls back to the raw id when no trader matches, so the message still names something.
     */
    private static String traderDisplayName(String traderId) {
        return TraderData.getAll().stream()
                .filter(t -> t.id().equals(traderId))
                .findFirst()
                .map(t -> t.name())
                .orElse(traderId);
    }

    /**
     * The level is raised first so the saved tag and the chat message both show the new level.
     */
    private static void applyUpgrade(ServerPlayer player, HideoutData hideout, HideoutModuleType moduleType) {
        hideout.upgradeModule(moduleType);

        // Skill XP
        SkillManager.award(player, Skill.HIDEOUT_MANAGEMENT, SkillXpRules.HIDEOUT_PER_UPGRADE);

        StashData stashData = player.getData(ModAttachments.STASH.get());

        // Special case: Stash upgrade → update stash height
        if (moduleType == HideoutModuleType.STASH) {
            int stashLevel = hideout.getModuleLevel(HideoutModuleType.STASH);
            // Height starts at 30 and grows by 14 per level above 1, capped at 194; e.g. level 1
            // gives 30, level 3 gives 58, level 12 gives 184, level 13 gives 198 capped to 194.
            int targetHeight = Math.min(30 + Math.max(0, stashLevel - 1) * 14, 194);
            stashData.setStashHeight(targetHeight);
        }
        // Sent after every upgrade, not only stash ones, because a paid upgrade has just removed
        // items from the stash.
        StashSync.send(player, stashData);

        // Sync hideout to client
        CompoundTag hideoutTag = hideout.save(player.registryAccess());
        PacketDistributor.sendToPlayer(player, new SyncHideoutPacket(hideoutTag));

        player.sendSystemMessage(PREFIX.copy()
                .append(Component.literal("\u00a7a" + moduleType.getDisplayName() +
                        " upgraded to level " + hideout.getModuleLevel(moduleType) + "!")));
    }
}
