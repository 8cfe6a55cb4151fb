/*
 * Sends a skill and a level as a custom payload, encoded as two var-ints: the skill's enum ordinal
 * first, then the level.
 */
package syvilor.network.skill;

import syvilor.skill.Skill;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SkillLevelUpPacket(Skill skill, int level) implements CustomPacketPayload {
    public static final Type<SkillLevelUpPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "skill_level_up"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SkillLevelUpPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> { buf.writeVarInt(pkt.skill().ordinal()); buf.writeVarInt(pkt.level()); },
            buf -> {
                int ord = buf.readVarInt(); int lvl = buf.readVarInt();
                Skill[] vals = Skill.values();
                // An ordinal outside Skill.values(), such as -1 or 99, decodes as ENDURANCE rather
                // than failing, so both sides need the same enum order for the skill to
                // round-trip.
                Skill s = ord >= 0 && ord < vals.length ? vals[ord] : Skill.ENDURANCE;
                return new SkillLevelUpPacket(s, lvl);
            }
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
