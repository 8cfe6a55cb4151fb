/*
 * Gives the client what it needs to open a searched corpse's loot view: the entity id, the corpse
 * label and the full snapshot as NBT.
 */
package syvilor.network.corpse;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenCorpseLootPayload(int entityId, String corpseLabel, CompoundTag snapshotNBT) implements CustomPacketPayload {
    public static final Type<OpenCorpseLootPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "open_corpse_loot"));

    /**
     * The fields are written and read in the same order: the id as a VarInt, the label as a UTF
     * string, then the NBT. The two sides must stay in step.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenCorpseLootPayload> STREAM_CODEC =
        StreamCodec.of(
            (buf, payload) -> {
                buf.writeVarInt(payload.entityId);
                buf.writeUtf(payload.corpseLabel);
                buf.writeNbt(payload.snapshotNBT);
            },
            buf -> new OpenCorpseLootPayload(buf.readVarInt(), buf.readUtf(), buf.readNbt())
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
