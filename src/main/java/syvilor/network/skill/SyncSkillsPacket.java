/*
 * Carries one experience value per skill; encoding writes the array length and then each value as
 * a var-int, and of fills the array from a SkillData snapshot.
 */
package syvilor.network.skill;

import syvilor.skill.Skill;
import syvilor.skill.SkillData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncSkillsPacket(int[] xp) implements CustomPacketPayload {
    public static final Type<SyncSkillsPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_skills"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncSkillsPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> {
                buf.writeVarInt(pkt.xp().length);
                for (int v : pkt.xp()) buf.writeVarInt(v);
            },
            buf -> {
                int len = buf.readVarInt();
                // The array is sized to the local Skill count, not the received length. Surplus
                // values are still read so the buffer is consumed, then dropped, and missing ones
                // stay 0; with len 5 and 4 skills, the fifth is discarded.
                int[] xp = new int[Skill.values().length];
                for (int i = 0; i < len; i++) {
                    int v = buf.readVarInt();
                    if (i < xp.length) xp[i] = v;
                }
                return new SyncSkillsPacket(xp);
            }
    );
    public static SyncSkillsPacket of(SkillData d) { return new SyncSkillsPacket(d.snapshot()); }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
