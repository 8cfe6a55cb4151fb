// Stand-in helper (no host counterpart): every payload registered through a PayloadRegistrar, by id and
// direction, plus the loopback step (encode with the registered codec, decode, run the handler).
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PayloadRegistry {
    public record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler,
            String version, boolean optional) {}

    private static final Map<ResourceLocation, Entry<?>> TO_SERVER = new LinkedHashMap<>();
    private static final Map<ResourceLocation, Entry<?>> TO_CLIENT = new LinkedHashMap<>();

    private PayloadRegistry() {}

    private static Map<ResourceLocation, Entry<?>> map(PacketFlow flow) {
        return flow == PacketFlow.SERVERBOUND ? TO_SERVER : TO_CLIENT;
    }

    static synchronized void add(PacketFlow flow, Entry<?> entry) {
        ResourceLocation id = entry.type().id();
        if (map(flow).containsKey(id))
            throw new IllegalStateException("Payload " + id + " is already registered for " + flow);
        map(flow).put(id, entry);
    }

    public static synchronized Entry<?> get(PacketFlow flow, ResourceLocation id) { return map(flow).get(id); }
    public static Entry<?> serverbound(ResourceLocation id) { return get(PacketFlow.SERVERBOUND, id); }
    public static Entry<?> clientbound(ResourceLocation id) { return get(PacketFlow.CLIENTBOUND, id); }
    public static boolean isRegistered(PacketFlow flow, ResourceLocation id) { return get(flow, id) != null; }
    public static synchronized Map<ResourceLocation, Entry<?>> all(PacketFlow flow) { return Collections.unmodifiableMap(new LinkedHashMap<>(map(flow))); }
    public static synchronized void clear() { TO_SERVER.clear(); TO_CLIENT.clear(); }

    /** The registration for this payload in this direction; throws if there is none, as the host does. */
    public static Entry<?> require(PacketFlow flow, CustomPacketPayload payload) {
        Entry<?> e = get(flow, payload.type().id());
        if (e == null)
            throw new IllegalStateException("Attempted to send " + (flow == PacketFlow.SERVERBOUND ? "serverbound" : "clientbound")
                    + " payload with unknown id: " + payload.type().id() + " (" + payload.getClass().getName() + ")");
        return e;
    }

    /** Encodes the payload with its registered codec and decodes it again: what the other side receives. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> T roundTrip(PacketFlow flow, T payload, RegistryAccess access) {
        Entry<T> e = (Entry<T>) require(flow, payload);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        try {
            e.codec().encode(buf, payload);
            T decoded = e.codec().decode(buf);
            if (buf.isReadable())
                throw new IllegalStateException("Payload " + e.type().id() + " left " + buf.readableBytes() + " bytes unread after decoding");
            return decoded;
        } finally {
            buf.release();
        }
    }

    /** Round-trips the payload and hands the decoded copy to the registered handler with this context. */
    public static <T extends CustomPacketPayload> T deliver(PacketFlow flow, T payload, IPayloadContext context, RegistryAccess access) {
        T decoded = roundTrip(flow, payload, access);
        handle(flow, decoded, context);
        return decoded;
    }

    /** Hands a received (decoded) payload to its registered handler with this context. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void handle(PacketFlow flow, T received, IPayloadContext context) {
        Entry<T> e = (Entry<T>) require(flow, received);
        e.handler().handle(received, context);
    }
}
