/*
 * A server-to-client snapshot of one player's quest progress. fromQuestProgress builds it from the
 * server map. The hand-written codec writes an entry count and then, for each quest, a
 * length-prefixed UTF-8 id, the status ordinal and a length-prefixed int array. applyToClient
 * replaces the client cache with the received map. Status travels as an enum ordinal, so both
 * sides must share the same Status constant order.
 */
package syvilor.network.quest;

import syvilor.client.ExtractionClientData;
import syvilor.quest.Quest;
import syvilor.quest.QuestData;
import syvilor.quest.QuestProgress;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncQuestsPayload(Map<String, QuestProgressPayloadEntry> entries) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SyncQuestsPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_quests"));

    /**
     * Every number is a 4-byte int. One entry "q1" with status 1 and progress {2,0} costs 4
     * (count) + 4 (key length) + 2 (key) + 4 (status) + 4 (array length) + 8 (values) = 26 bytes.
     */
    public static final StreamCodec<ByteBuf, SyncQuestsPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public SyncQuestsPayload decode(ByteBuf buf) {
            int size = buf.readInt();
            Map<String, QuestProgressPayloadEntry> map = new HashMap<>(size);
            for (int i = 0; i < size; i++) {
                int keyLen = buf.readInt();
                // toString reads the bytes without moving the reader index, so the skipBytes call
                // that follows is needed to step past the key.
                String questId = buf.toString(buf.readerIndex(), keyLen, StandardCharsets.UTF_8);
                buf.skipBytes(keyLen);
                int statusOrdinal = buf.readInt();
                int progLen = buf.readInt();
                int[] progress = new int[progLen];
                for (int j = 0; j < progLen; j++) {
                    progress[j] = buf.readInt();
                }
                map.put(questId, new QuestProgressPayloadEntry(statusOrdinal, progress));
            }
            return new SyncQuestsPayload(map);
        }

        @Override
        public void encode(ByteBuf buf, SyncQuestsPayload payload) {
            buf.writeInt(payload.entries.size());
            for (Map.Entry<String, QuestProgressPayloadEntry> e : payload.entries.entrySet()) {
                // The length is written in UTF-8 bytes, not characters, because decode slices by
                // byte count.
                byte[] keyBytes = e.getKey().getBytes(StandardCharsets.UTF_8);
                buf.writeInt(keyBytes.length);
                buf.writeBytes(keyBytes);
                QuestProgressPayloadEntry entry = e.getValue();
                buf.writeInt(entry.statusOrdinal);
                buf.writeInt(entry.progress.length);
                for (int p : entry.progress) {
                    buf.writeInt(p);
                }
            }
        }
    };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static SyncQuestsPayload fromQuestProgress(QuestProgress progress) {
        Map<String, QuestProgressPayloadEntry> map = new HashMap<>();
        for (Map.Entry<String, QuestProgress.QuestEntry> e : progress.getAll().entrySet()) {
            String questId = e.getKey();
            QuestProgress.QuestEntry entry = e.getValue();
            Quest quest = QuestData.findById(questId);
            // The array is sized to the current definition's objective count. If the id no longer
            // resolves to a quest, the stored array's length is used instead.
            int objCount = quest != null ? quest.objectives().size() : entry.getProgressArray().length;
            int[] prog = new int[objCount];
            int[] src = entry.getProgressArray();
            // Only the overlap is copied. Stored {4,1,3} with 2 objectives sends {4,1}, and stored
            // {4} with 3 objectives sends {4,0,0}.
            for (int i = 0; i < Math.min(prog.length, src.length); i++) {
                prog[i] = src[i];
            }
            map.put(questId, new QuestProgressPayloadEntry(entry.getStatus().ordinal(), prog));
        }
        return new SyncQuestsPayload(map);
    }

    public static void applyToClient(Map<String, QuestProgressPayloadEntry> entries) {
        // The cache is cleared first, so any quest missing from the snapshot also disappears on
        // the client.
        ExtractionClientData.questProgress.clear();
        for (Map.Entry<String, QuestProgressPayloadEntry> e : entries.entrySet()) {
            QuestProgressPayloadEntry entry = e.getValue();
            ExtractionClientData.questProgress.put(e.getKey(),
                    new ClientQuestEntry(entry.statusOrdinal, entry.progress));
        }
    }

    public record QuestProgressPayloadEntry(int statusOrdinal, int[] progress) {}
    /**
     * The client-side view; each helper compares the stored ordinal with the matching Status
     * ordinal.
     */
    public record ClientQuestEntry(int statusOrdinal, int[] progress) {
        public boolean isActive() { return statusOrdinal == QuestProgress.Status.ACTIVE.ordinal(); }
        public boolean isCompleted() { return statusOrdinal == QuestProgress.Status.COMPLETED.ordinal(); }
        public boolean isAvailable() { return statusOrdinal == QuestProgress.Status.AVAILABLE.ordinal(); }
    }
}
