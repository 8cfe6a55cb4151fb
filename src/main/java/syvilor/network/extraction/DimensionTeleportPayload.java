/*
 * Network payload carrying one map name as a UTF-8 string under the syvilor:dimension_teleport id.
 * The composite codec reads and writes only that field, so the record's single component is the
 * whole wire format.
 */
package syvilor.network.extraction;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DimensionTeleportPayload(String mapName) implements CustomPacketPayload {
    public static final Type<DimensionTeleportPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "dimension_teleport"));
    
    /**
     * The composite codec encodes by calling mapName() and decodes by passing the read string
     * straight to the canonical constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, DimensionTeleportPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            DimensionTeleportPayload::mapName,
            DimensionTeleportPayload::new
    );
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
