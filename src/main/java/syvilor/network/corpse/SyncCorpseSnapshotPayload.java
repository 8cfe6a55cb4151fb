/*
 * Carries one corpse's full CharacterData snapshot from server to client, keyed by the corpse's
 * entity id.
 */
package syvilor.network.corpse;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server→client payload carrying a CharacterData snapshot for a single corpse
 * entity.
 */
public record SyncCorpseSnapshotPayload(int entityId, CompoundTag snapshotNBT) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SyncCorpseSnapshotPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_corpse_snapshot"));

    /**
     * Writes the entity id as a VarInt, then the tag as NBT; decoding reads them back in that same
     * order, so the two must stay in step.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncCorpseSnapshotPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeVarInt(p.entityId());
                        buf.writeNbt(p.snapshotNBT());
                    },
                    (buf) -> new SyncCorpseSnapshotPayload(buf.readVarInt(), buf.readNbt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
