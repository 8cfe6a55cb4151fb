package syvilor.skill;

import syvilor.attachments.ModAttachments;
import syvilor.network.skill.SkillLevelUpPacket;
import syvilor.network.skill.SyncSkillsPacket;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side entry point for awarding XP and reading bonuses, so progression
 * has one doorway for effect-scaling code to call into.
 */
public final class SkillManager {
    private SkillManager() {
    }

    public static SkillData get(ServerPlayer player) {
        return player.getData(ModAttachments.SKILLS);
    }

    public static void award(ServerPlayer player, Skill skill, int amount) {
        // Zero or negative amounts are ignored, and no sync or packet is sent.
        if (amount <= 0) {
            return;
        }

        SkillData data = get(player);
        int levelsGained = data.addXp(skill, amount);
        // The data is written back after addXp so the attachment holds the updated values before
        // they are synced.
        player.setData(ModAttachments.SKILLS, data);
        // Full state is synced on every award, level-up or not. It goes out before the level-up
        // packet so the client already has the new values.
        sync(player);
        if (levelsGained > 0) {
            // One packet is sent however many levels were gained, carrying the final level.
            PacketDistributor.sendToPlayer(
                    player,
                    new SkillLevelUpPacket(skill, data.getLevel(skill)),
                    new CustomPacketPayload[0]
            );
        }
    }

    public static float bonus(ServerPlayer player, Skill skill) {
        return get(player).getBonus(skill);
    }

    /** The skill's {@link SkillData#reductionMultiplier} curve for this player. */
    public static float reduction(ServerPlayer player, Skill skill) {
        return get(player).reductionMultiplier(skill);
    }

    /** The skill's {@link SkillData#gainMultiplier} curve for this player. */
    public static float gain(ServerPlayer player, Skill skill) {
        return get(player).gainMultiplier(skill);
    }

    public static void sync(ServerPlayer player) {
        // The empty array means no extra payloads are sent along with this one.
        PacketDistributor.sendToPlayer(player, SyncSkillsPacket.of(get(player)), new CustomPacketPayload[0]);
    }
}
