/*
 * Carries a list of raid kill records. ENTRY_CODEC serialises one RaidKillEntry as eight fields in
 * a fixed order, and STREAM_CODEC frames those entries with a 4-byte count. Because nothing tags
 * the fields, decode works only if it reads in exactly the order encode writes.
 */
package syvilor.network.raid;

import syvilor.raid.RaidKillEntry;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RaidKillListPayload(List<RaidKillEntry> kills) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<RaidKillListPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "raid_kill_list"));

    /**
     * The order is: int order number, zone name, int seconds, target name, int level, faction,
     * double distance, weapon name. Ints take 4 bytes, the double takes 8, and each string is
     * length-prefixed UTF-8.
     */
    private static final StreamCodec<ByteBuf, RaidKillEntry> ENTRY_CODEC =
            new StreamCodec<>() {
                @Override
                public RaidKillEntry decode(ByteBuf buf) {
                    // Constructor arguments are evaluated left to right, so each read happens in
                    // the same sequence that encode wrote the fields.
                    return new RaidKillEntry(
                            buf.readInt(),
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            buf.readInt(),
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            buf.readInt(),
                            ByteBufCodecs.STRING_UTF8.decode(buf),
                            buf.readDouble(),
                            ByteBufCodecs.STRING_UTF8.decode(buf));
                }

                @Override
                public void encode(ByteBuf buf, RaidKillEntry e) {
                    buf.writeInt(e.orderNumber());
                    ByteBufCodecs.STRING_UTF8.encode(buf, e.zoneName());
                    buf.writeInt(e.timeSeconds());
                    ByteBufCodecs.STRING_UTF8.encode(buf, e.targetName());
                    buf.writeInt(e.targetLevel());
                    ByteBufCodecs.STRING_UTF8.encode(buf, e.targetFaction());
                    buf.writeDouble(e.distance());
                    ByteBufCodecs.STRING_UTF8.encode(buf, e.weaponName());
                }
            };

    public static final StreamCodec<ByteBuf, RaidKillListPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public RaidKillListPayload decode(ByteBuf buf) {
                    // The count comes from the encoder's writeInt(list.size()). An empty list is
                    // sent as just these 4 bytes and decodes to an empty list.
                    int size = buf.readInt();
                    List<RaidKillEntry> list = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) list.add(ENTRY_CODEC.decode(buf));
                    return new RaidKillListPayload(list);
                }

                @Override
                public void encode(ByteBuf buf, RaidKillListPayload payload) {
                    List<RaidKillEntry> list = payload.kills();
                    buf.writeInt(list.size());
                    for (RaidKillEntry entry : list) ENTRY_CODEC.encode(buf, entry);
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
