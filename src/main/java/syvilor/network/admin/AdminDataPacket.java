/*
 * Carries a snapshot of players, matches, config entries, bans and loot tables in one payload,
 * which the private encode turns into bytes and decode reads back, both through STREAM_CODEC. Each
 * list goes out as a varint count followed by its elements, always in the order players, matches,
 * configs, bans, loot tables, and decode reads them in that same order. Loot tables nest a second
 * counted list of entries inside each table. A field added to a nested record has to be placed at
 * the matching position in both encode and decode.
 */
package syvilor.network.admin;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AdminDataPacket(
        List<PlayerInfo> players,
        List<MatchInfo> matches,
        List<ConfigEntry> configs,
        List<BanInfo> bans,
        List<LootTableInfo> lootTables) implements CustomPacketPayload {

    /**
     * The payload is routed by this id, syvilor:admin_data, so changing it changes routing on both
     * sides at once.
     */
    public static final Type<AdminDataPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_data"));

    public static final StreamCodec<FriendlyByteBuf, AdminDataPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> encode(buf, p),
            buf -> decode(buf));

    /**
     * No string here gets a null substitute, unlike in the action packets, so every string in
     * every record must be non-null before sending. Integer fields use varints, which take one
     * byte for 0 to 127 and five bytes for any negative value.
     */
    private static void encode(FriendlyByteBuf buf, AdminDataPacket p) {
        buf.writeCollection(p.players, (b, e) -> {
            b.writeUUID(e.uuid()); b.writeUtf(e.name()); b.writeVarInt(e.ping());
            b.writeUtf(e.dimension()); b.writeBoolean(e.inRaid()); b.writeVarInt(e.raidRemaining());
            b.writeVarInt(e.rubles()); b.writeVarInt(e.level()); b.writeUtf(e.faction());
            b.writeVarInt(e.totalXp()); b.writeVarInt(e.xpInLevel()); b.writeVarInt(e.xpForNext());
            b.writeFloat(e.reputation()); b.writeVarInt(e.raids()); b.writeVarInt(e.kills());
            b.writeFloat(e.health()); b.writeFloat(e.maxHealth());
        });
        buf.writeCollection(p.matches, (b, e) -> {
            b.writeUtf(e.instance()); b.writeUtf(e.map()); b.writeVarInt(e.players());
            b.writeVarInt(e.maxTeams()); b.writeVarInt(e.elapsedSeconds()); b.writeBoolean(e.open());
        });
        buf.writeCollection(p.configs, (b, e) -> {
            b.writeUtf(e.key()); b.writeUtf(e.category()); b.writeUtf(e.value());
            b.writeDouble(e.min()); b.writeDouble(e.max()); b.writeBoolean(e.floating());
        });
        buf.writeCollection(p.bans, (b, e) -> {
            b.writeUUID(e.uuid()); b.writeUtf(e.name()); b.writeUtf(e.reason());
            b.writeUtf(e.bannedBy()); b.writeLong(e.bannedAt());
        });
        // Each table writes its name, then its own count and entries. A table with 2 entries
        // becomes the name, varint 2, then two five-field entries, and an empty entries list
        // writes only a count of 0.
        buf.writeCollection(p.lootTables, (b, t) -> {
            b.writeUtf(t.containerName());
            b.writeCollection(t.entries(), (be, e) -> {
                be.writeUtf(e.kind());
                be.writeUtf(e.item());
                be.writeVarInt(e.countMin());
                be.writeVarInt(e.countMax());
                be.writeVarInt(e.chance());
            });
        });
    }

    private static AdminDataPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the reads inside each constructor
        // call run in the same order as the writes in encode.
        List<PlayerInfo> players = buf.readList(b -> new PlayerInfo(
                b.readUUID(), b.readUtf(), b.readVarInt(),
                b.readUtf(), b.readBoolean(), b.readVarInt(),
                b.readVarInt(), b.readVarInt(), b.readUtf(), b.readVarInt(), b.readVarInt(),
                b.readVarInt(), b.readFloat(), b.readVarInt(), b.readVarInt(),
                b.readFloat(), b.readFloat()));
        List<MatchInfo> matches = buf.readList(b -> new MatchInfo(
                b.readUtf(), b.readUtf(), b.readVarInt(),
                b.readVarInt(), b.readVarInt(), b.readBoolean()));
        List<ConfigEntry> configs = buf.readList(b -> new ConfigEntry(
                b.readUtf(), b.readUtf(), b.readUtf(),
                b.readDouble(), b.readDouble(), b.readBoolean()));
        List<BanInfo> bans = buf.readList(b -> new BanInfo(
                b.readUUID(), b.readUtf(), b.readUtf(),
                b.readUtf(), b.readLong()));
        // The inner readList reads each table's own count before that table's entries, mirroring
        // the nested writeCollection.
        List<LootTableInfo> lootTables = buf.readList(b -> new LootTableInfo(
                b.readUtf(),
                b.readList(be -> new LootEntryInfo(
                        be.readUtf(), be.readUtf(),
                        be.readVarInt(), be.readVarInt(), be.readVarInt()))));
        return new AdminDataPacket(players, matches, configs, bans, lootTables);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Decode passes values by position, so reordering these components without reordering the
     * reads would put values into the wrong fields.
     */
    public record PlayerInfo(UUID uuid, String name, int ping, String dimension, boolean inRaid,
                              int raidRemaining, int rubles, int level, String faction, int totalXp,
                              int xpInLevel, int xpForNext, float reputation, int raids, int kills,
                              float health, float maxHealth) {}

    public record MatchInfo(String instance, String map, int players, int maxTeams,
                             int elapsedSeconds, boolean open) {}

    public record ConfigEntry(String key, String category, String value, double min, double max, boolean floating) {}

    /**
     * bannedAt is written as a full 64-bit long, not a varint.
     */
    public record BanInfo(UUID uuid, String name, String reason, String bannedBy, long bannedAt) {}
    public record LootTableInfo(String containerName, List<LootEntryInfo> entries) {}
    public record LootEntryInfo(String kind, String item, int countMin, int countMax, int chance) {}
}
