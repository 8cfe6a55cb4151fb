/*
 * Carries a sound id, a volume and a pitch from the client to the server, which plays the sound at
 * the sender's position. The codec writes the id as a UTF string and then the two floats. decode
 * reads them back in the same order, so the two methods must change together.
 */
package syvilor.network.firearm;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client → server: asks the server to play a firearm sound at the sender's position. */
public record PlayFirearmSoundPacket(String soundId, float volume, float pitch) implements CustomPacketPayload {

    public static final Type<PlayFirearmSoundPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "play_firearm_sound"));

    public static final StreamCodec<FriendlyByteBuf, PlayFirearmSoundPacket> STREAM_CODEC =
        StreamCodec.of(PlayFirearmSoundPacket::encode, PlayFirearmSoundPacket::decode);

    private static void encode(FriendlyByteBuf buf, PlayFirearmSoundPacket p) {
        buf.writeUtf(p.soundId);
        buf.writeFloat(p.volume);
        buf.writeFloat(p.pitch);
    }

    private static PlayFirearmSoundPacket decode(FriendlyByteBuf buf) {
        return new PlayFirearmSoundPacket(buf.readUtf(), buf.readFloat(), buf.readFloat());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
