// Stand-in for the host's PayloadRegistrar: only the members the mod calls, written from those callers.
// Registrations go to PayloadRegistry, where the stand-in loopback finds them.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Each registration is stored in PayloadRegistry under its id and direction, together with the
 * current version and optional flag. Unlike NeoForge's registrar, this stub has no setting for
 * which thread runs the handler, so PayloadRegistry.handle calls it on whatever thread delivers
 * the payload.
 */
public class PayloadRegistrar {
    private final String version;
    private final boolean optional;

    public PayloadRegistrar(String version) { this(version, false); }
    private PayloadRegistrar(String version, boolean optional) { this.version = version; this.optional = optional; }

    public PayloadRegistrar versioned(String version) { return new PayloadRegistrar(version, optional); }
    public PayloadRegistrar optional() { return new PayloadRegistrar(version, true); }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        PayloadRegistry.add(PacketFlow.SERVERBOUND, new PayloadRegistry.Entry<>(type, codec, handler, version, optional));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        PayloadRegistry.add(PacketFlow.CLIENTBOUND, new PayloadRegistry.Entry<>(type, codec, handler, version, optional));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        playToServer(type, codec, handler);
        return playToClient(type, codec, handler);
    }
}
