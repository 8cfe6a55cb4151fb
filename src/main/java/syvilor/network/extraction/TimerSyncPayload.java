/*
 * Network payload carrying a whole number of remaining seconds under the syvilor:timer_sync id.
 * Its codec is written by hand as a single four-byte int rather than built with composite.
 */
package syvilor.network.extraction;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TimerSyncPayload(int remainingSeconds) implements CustomPacketPayload {
    
    public static final CustomPacketPayload.Type<TimerSyncPayload> TYPE = 
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "timer_sync"));
    
    /**
     * CustomPacketPayload.codec pairs the instance write method with the buffer constructor. Both
     * must handle the same single int, or decoding misreads the buffer.
     */
    public static final StreamCodec<FriendlyByteBuf, TimerSyncPayload> CODEC = 
        CustomPacketPayload.codec(TimerSyncPayload::write, TimerSyncPayload::new);
    
    /**
     * Decoding constructor: reads the int that write produced and delegates to the canonical
     * constructor.
     */
    public TimerSyncPayload(FriendlyByteBuf buf) {
        this(buf.readInt());
    }
    
    private void write(FriendlyByteBuf buf) {
        buf.writeInt(this.remainingSeconds);
    }
    
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
