/*
 * Sends the player's raid outcome history to the client as single bytes. send copies the history
 * list, encode writes a one-byte count (at most 10) followed by the first entries of that list,
 * and decode reads them back as ints.
 */
package syvilor.network.reputation;

import syvilor.attachments.ModAttachments;
import syvilor.reputation.ReputationData;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Syncs up to 10 entries of the player's raid outcome history to the client.
 */
public record SyncRaidHistoryPayload(List<Integer> outcomes) implements CustomPacketPayload {

    public static final Type<SyncRaidHistoryPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_raid_history")
    );

    public static final StreamCodec<ByteBuf, SyncRaidHistoryPayload> STREAM_CODEC = StreamCodec.of(
            SyncRaidHistoryPayload::encode,
            SyncRaidHistoryPayload::decode
    );

    private static void encode(ByteBuf buf, SyncRaidHistoryPayload payload) {
        // The count is capped at 10 and fits in one byte; a history of 15 sends only its first 10
        // entries.
        int count = Math.min(10, payload.outcomes.size());
        buf.writeByte(count);
        for (int i = 0; i < count; i++) {
            // writeByte keeps only the low 8 bits, and readByte returns a signed value, so an
            // outcome of 200 arrives as -56; only values from -128 to 127 survive unchanged.
            buf.writeByte(payload.outcomes.get(i));
        }
    }

    private static SyncRaidHistoryPayload decode(ByteBuf buf) {
        // readByte is signed, so a negative count makes the loop run zero times, and Math.max
        // keeps the list capacity non-negative.
        int count = Math.min(10, buf.readByte());
        List<Integer> outcomes = new ArrayList<>(Math.max(0, count));
        for (int i = 0; i < count; i++) {
            outcomes.add((int) buf.readByte());
        }
        return new SyncRaidHistoryPayload(outcomes);
    }

    public static void send(ServerPlayer player) {
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        if (rep == null) return;
        // Copies the history so the payload does not share the live list.
        PacketDistributor.sendToPlayer(player, new SyncRaidHistoryPayload(new ArrayList<>(rep.getRaidHistory())));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
