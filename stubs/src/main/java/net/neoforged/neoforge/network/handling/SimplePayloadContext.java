// Stand-in helper (no host counterpart): the IPayloadContext the stand-in loopback hands to handlers.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

public class SimplePayloadContext implements IPayloadContext {
    private final Player player;
    private final PacketFlow flow;
    private final Executor mainThread;

    /** Work passed to enqueueWork runs on the given executor (the receiving side's main thread). */
    public SimplePayloadContext(Player player, PacketFlow flow, Executor mainThread) {
        this.player = player;
        this.flow = flow;
        this.mainThread = mainThread;
    }

    /** Work passed to enqueueWork runs at once on the calling thread. */
    public SimplePayloadContext(Player player, PacketFlow flow) { this(player, flow, Runnable::run); }

    @Override public Player player() { return player; }
    @Override public PacketFlow flow() { return flow; }

    @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> f = new CompletableFuture<>();
        mainThread.execute(() -> {
            try { task.run(); f.complete(null); }
            catch (Throwable t) { f.completeExceptionally(t); throw t; }
        });
        return f;
    }
}
