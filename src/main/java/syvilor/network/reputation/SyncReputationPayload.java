/*
 * Carries the XP and reputation just earned together with the player's running totals and counters
 * to the client. from fills the totals from ReputationData, while the nine-argument constructor
 * serves callers that have only the first nine values. The codec is written by hand: every field
 * uses a 4-byte INT or FLOAT codec except rublesFound, which is a variable-length long, so a
 * payload takes 72 bytes plus 1 to 10 for that long. encode and decode must list the same fields
 * in the same order with the same codecs.
 */
package syvilor.network.reputation;

import syvilor.reputation.ReputationData;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The order of the components is the wire order used by both encode and decode; adding a field
 * means adding it to the constructor, from, encode and decode in the same position.
 */
public record SyncReputationPayload(
        int earnedXp,
        float earnedRep,
        int totalXp,
        float totalReputation,
        int raidCount,
        int raidSurvivedCount,
        int raidLeftCount,
        int killsCount,
        int playTimeSeconds,
        long rublesFound,
        int itemsLooted,
        int containersSearched,
        int hpHealed,
        int limbsLost,
        int fractures,
        int ammoUsed,
        int hitsCount,
        int damageDealtToBody,
        int damageAbsorbedByArmor
) implements CustomPacketPayload {

    /** 9-field constructor; the remaining counters default to 0. */
    public SyncReputationPayload(
            int earnedXp,
            float earnedRep,
            int totalXp,
            float totalReputation,
            int raidCount,
            int raidSurvivedCount,
            int raidLeftCount,
            int killsCount,
            int playTimeSeconds
    ) {
        this(earnedXp, earnedRep, totalXp, totalReputation, raidCount, raidSurvivedCount, raidLeftCount,
                killsCount, playTimeSeconds, 0L, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * earnedXp and earnedRep come from the caller, while every other value is read from rep at the
     * time of the call.
     */
    public static SyncReputationPayload from(int earnedXp, float earnedRep, ReputationData rep) {
        return new SyncReputationPayload(
                earnedXp,
                earnedRep,
                rep.getXp(),
                rep.getReputation(),
                rep.getRaidCount(),
                rep.getRaidSurvivedCount(),
                rep.getRaidLeftCount(),
                rep.getKillsCount(),
                rep.getPlayTimeSeconds(),
                rep.getRublesFound(),
                rep.getItemsLooted(),
                rep.getContainersSearched(),
                rep.getHpHealed(),
                rep.getLimbsLost(),
                rep.getFractures(),
                rep.getAmmoUsed(),
                rep.getHitsCount(),
                rep.getDamageDealtToBody(),
                rep.getDamageAbsorbedByArmor()
        );
    }

    public static final Type<SyncReputationPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_reputation")
    );

    /**
     * A mismatch in order or codec between decode and encode shifts every later field, since
     * nothing on the wire marks where one field ends.
     */
    public static final StreamCodec<ByteBuf, SyncReputationPayload> STREAM_CODEC = new StreamCodec<ByteBuf, SyncReputationPayload>() {
        @Override
        public SyncReputationPayload decode(ByteBuf buf) {
            // Java evaluates constructor arguments left to right, so each decode call consumes the
            // next field in encode's order.
            return new SyncReputationPayload(
                    ByteBufCodecs.INT.decode(buf),
                    ByteBufCodecs.FLOAT.decode(buf),
                    ByteBufCodecs.INT.decode(buf),
                    ByteBufCodecs.FLOAT.decode(buf),
                    ByteBufCodecs.INT.decode(buf),
                    ByteBufCodecs.INT.decode(buf),
                    ByteBufCodecs.INT.decode(buf),
                    ByteBufCodecs.INT.decode(buf),
                    ByteBufCodecs.INT.decode(buf),
                    ByteBufCodecs.VAR_LONG.decode(buf),
                    ByteBufCodecs.INT.decode(buf),
                    ByteBufCodecs.INT.decode(buf),
                    ByteBufCodecs.INT.decode(buf),
                    ByteBufCodecs.INT.decode(buf),
                    ByteBufCodecs.INT.decode(buf),
                    ByteBufCodecs.INT.decode(buf),
                    ByteBufCodecs.INT.decode(buf),
                    ByteBufCodecs.INT.decode(buf),
                    ByteBufCodecs.INT.decode(buf)
            );
        }

        @Override
        public void encode(ByteBuf buf, SyncReputationPayload payload) {
            // Each INT and FLOAT write takes exactly 4 bytes, matching the fixed-width reads in
            // decode.
            ByteBufCodecs.INT.encode(buf, payload.earnedXp());
            ByteBufCodecs.FLOAT.encode(buf, payload.earnedRep());
            ByteBufCodecs.INT.encode(buf, payload.totalXp());
            ByteBufCodecs.FLOAT.encode(buf, payload.totalReputation());
            ByteBufCodecs.INT.encode(buf, payload.raidCount());
            ByteBufCodecs.INT.encode(buf, payload.raidSurvivedCount());
            ByteBufCodecs.INT.encode(buf, payload.raidLeftCount());
            ByteBufCodecs.INT.encode(buf, payload.killsCount());
            ByteBufCodecs.INT.encode(buf, payload.playTimeSeconds());
            // Must stay VAR_LONG to match decode; writing a fixed long here would misalign all
            // nine fields after it.
            ByteBufCodecs.VAR_LONG.encode(buf, payload.rublesFound());
            ByteBufCodecs.INT.encode(buf, payload.itemsLooted());
            ByteBufCodecs.INT.encode(buf, payload.containersSearched());
            ByteBufCodecs.INT.encode(buf, payload.hpHealed());
            ByteBufCodecs.INT.encode(buf, payload.limbsLost());
            ByteBufCodecs.INT.encode(buf, payload.fractures());
            ByteBufCodecs.INT.encode(buf, payload.ammoUsed());
            ByteBufCodecs.INT.encode(buf, payload.hitsCount());
            ByteBufCodecs.INT.encode(buf, payload.damageDealtToBody());
            ByteBufCodecs.INT.encode(buf, payload.damageAbsorbedByArmor());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
