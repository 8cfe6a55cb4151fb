package syvilor.network.lootcontainer;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C2S — player clicked a container-typed item held in one of their
 * equipment slots. The packet identifies the slot by
 * {@link EquipmentSlotType}.
 *
 * Clicking a container that hasn't been searched yet kicks off a
 * SearchSession, clicking an already-searched container
 * opens the grid immediately. See {@link PlayerContainerRef} for the
 * reference position used by the session.
 */
public record OpenPlayerContainerPacket(EquipmentSlotType slotType) implements CustomPacketPayload {

    /**
     * The namespace and path identify this payload on the wire. Both sides must register the same
     * id.
     */
    public static final Type<OpenPlayerContainerPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "open_player_container"));

    /**
     * writeEnum sends the ordinal, so both sides need the same EquipmentSlotType constant order.
     * Reordering the constants remaps slots.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenPlayerContainerPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeEnum(p.slotType()),
                    buf -> new OpenPlayerContainerPacket(buf.readEnum(EquipmentSlotType.class))
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
