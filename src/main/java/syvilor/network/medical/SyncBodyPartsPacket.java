/*
 * A server-to-client message carrying a full snapshot of a player's body-part state. It holds two
 * per-part float arrays for current and maximum HP, plus four int bitmasks for fractures, light
 * bleeds, heavy bleeds and fresh wounds. The factory fills it from a BodyPartHpData, and the codec
 * writes HP, then max HP, then the masks.
 */
package syvilor.network.medical;

import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartHpData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → Client. Full snapshot of a player's body-part HP, max-HP, and condition bitmasks.
 */
public record SyncBodyPartsPacket(
        float[] hp,
        float[] maxHp,
        int fractureMask,
        int lightBleedMask,
        int heavyBleedMask,
        int freshWoundMask
) implements CustomPacketPayload {

    public static final Type<SyncBodyPartsPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_body_parts"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncBodyPartsPacket> STREAM_CODEC =
            StreamCodec.of((buf, pkt) -> {
                // The arrays are written with no length prefix. The reader takes their length from
                // the BodyPart enum, so each array must have exactly one entry per constant. If
                // BodyPart had 7 constants, the body would be 7 + 7 floats, which is 56 bytes,
                // followed by 16 bytes of masks.
                for (float v : pkt.hp())    buf.writeFloat(v);
                for (float v : pkt.maxHp()) buf.writeFloat(v);
                buf.writeInt(pkt.fractureMask());
                buf.writeInt(pkt.lightBleedMask());
                buf.writeInt(pkt.heavyBleedMask());
                buf.writeInt(pkt.freshWoundMask());
            }, buf -> {
                // Array sizes come from the client's own BodyPart enum, so server and client must
                // declare the same constants. If they differ, every later read is shifted.
                BodyPart[] parts = BodyPart.values();
                float[] hp    = new float[parts.length];
                float[] maxHp = new float[parts.length];
                for (int i = 0; i < parts.length; i++) hp[i]    = buf.readFloat();
                for (int i = 0; i < parts.length; i++) maxHp[i] = buf.readFloat();
                // The masks are read in the same order they were written, so each one lands in the
                // matching field.
                int fractureMask   = buf.readInt();
                int lightBleedMask = buf.readInt();
                int heavyBleedMask = buf.readInt();
                int freshWoundMask = buf.readInt();
                return new SyncBodyPartsPacket(hp, maxHp, fractureMask,
                        lightBleedMask, heavyBleedMask, freshWoundMask);
            });

    /** Factory: build from a {@link BodyPartHpData} snapshot. */
    public static SyncBodyPartsPacket of(BodyPartHpData data) {
        // Reads HP and max HP through the snapshot methods rather than holding the BodyPartHpData
        // itself.
        return new SyncBodyPartsPacket(
                data.snapshot(),
                data.maxHpSnapshot(),
                data.getFractureMask(),
                data.getLightBleedMask(),
                data.getHeavyBleedMask(),
                data.getFreshWoundMask()
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
