/*
 * Sends a loot-table action for one named container together with a list of raw string rows.
 * Encode writes the action ordinal, the name, a varint row count and then each row, and decode
 * reads them back in the same order.
 */
package syvilor.network.admin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AdminLootTableActionPacket(
        LootTableAction action,
        String containerName,
        List<String> entries) implements CustomPacketPayload {

    public static final Type<AdminLootTableActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_loot_table_action"));

    public static final StreamCodec<FriendlyByteBuf, AdminLootTableActionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> encode(buf, p),
            buf -> decode(buf));

    /**
     * writeEnum sends the ordinal, so both sides must declare these constants in the same order.
     */
    public enum LootTableAction {
        SET_TABLE, RESET_TABLE
    }

    private static void encode(FriendlyByteBuf buf, AdminLootTableActionPacket p) {
        buf.writeEnum(p.action);
        buf.writeUtf(p.containerName == null ? "" : p.containerName);
        // A null container, a null list and null rows all become empty values, so decode always
        // yields a non-null name and list with no null rows.
        List<String> rows = p.entries == null ? List.of() : p.entries;
        buf.writeVarInt(rows.size());
        for (String row : rows) buf.writeUtf(row == null ? "" : row);
    }

    private static AdminLootTableActionPacket decode(FriendlyByteBuf buf) {
        LootTableAction action = buf.readEnum(LootTableAction.class);
        String container = buf.readUtf();
        int n = buf.readVarInt();
        // Capacity is capped by the readable bytes, so a large declared count does not preallocate
        // a huge list. With n = 3 and 40 bytes left, capacity is 3; with n = 1,000,000 and 40
        // bytes left, it is 40; a negative n gives 0, and the loop below does not run.
        List<String> rows = new ArrayList<>(Math.max(0, Math.min(n, buf.readableBytes())));
        for (int i = 0; i < n; i++) rows.add(buf.readUtf());
        return new AdminLootTableActionPacket(action, container, rows);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
