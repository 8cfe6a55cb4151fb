/*
 * Defines a one-field payload whose codec writes and reads the float as four raw bytes, with no
 * range check or clamping on either side.
 */
package syvilor.network.stamina;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server -> client sync of the arm-stamina value.
 */
public record SyncArmStaminaPacket(float armStamina) implements CustomPacketPayload {
    /**
     * The payload is recognised on the wire by this namespaced id, so sender and receiver must
     * register the same one.
     */
    public static final Type<SyncArmStaminaPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_arm_stamina"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncArmStaminaPacket> STREAM_CODEC = StreamCodec.of(
            (buf, pkt) -> buf.writeFloat(pkt.armStamina()),
            buf -> new SyncArmStaminaPacket(buf.readFloat())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
