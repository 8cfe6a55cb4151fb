/*
 * Keeps each player's grenade phase, as reported by server packets, in a map keyed by UUID. DRAWN,
 * ARMED and throw phases create the entry if absent, set its flags, and rebuild its stack from the
 * packet's item id; CLOSED deletes the entry. Queries on a missing entry give false, EMPTY or
 * Long.MAX_VALUE, and throw timing is measured on the shared animation clock.
 */
package syvilor.client.grenade;

import syvilor.client.ClientAnimClock;
import syvilor.network.grenade.GrenadeTppStatePacket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Client-side grenade phase per player, as reported by the server. */
public final class GrenadeTppClientState {
    private GrenadeTppClientState() {}

    private static final class Entry {
        boolean drawn;
        boolean armed;
        /**
         * -1000 keeps a fresh entry from looking just thrown, since on a non-negative clock its
         * age is at least 1000 ticks, well past the 15-tick window.
         */
        long throwTick = -1000L;
        ItemStack stack = ItemStack.EMPTY;
    }

    private static final Map<UUID, Entry> STATES = new HashMap<>();

    public static void onState(UUID playerId, GrenadeTppStatePacket packet) {
        switch (packet.phase()) {
            case DRAWN -> {
                Entry e = STATES.computeIfAbsent(playerId, k -> new Entry());
                e.drawn = true; e.armed = false; e.stack = stackFor(packet);
            }
            case ARMED -> {
                Entry e = STATES.computeIfAbsent(playerId, k -> new Entry());
                e.drawn = true; e.armed = true; e.stack = stackFor(packet);
            }
            case THROW_LEFT, THROW_RIGHT -> {
                Entry e = STATES.computeIfAbsent(playerId, k -> new Entry());
                // A throw clears drawn but keeps the entry, so isHoldingGrenade and throwAge can
                // still measure from throwTick.
                e.throwTick = ClientAnimClock.tick; e.drawn = false; e.armed = false; e.stack = stackFor(packet);
            }
            case CLOSED -> STATES.remove(playerId);
        }
    }

    public static boolean isHoldingGrenade(UUID playerId) {
        Entry e = STATES.get(playerId);
        if (e == null) return false;
        // Still counts as holding for a short while after the throw.
        return e.drawn || ClientAnimClock.tick - e.throwTick < 15L;
    }

    public static boolean isArmed(UUID playerId) {
        Entry e = STATES.get(playerId); return e != null && e.armed;
    }

    public static long throwAge(UUID playerId) {
        Entry e = STATES.get(playerId);
        // Unknown players report the largest age, so any "thrown recently" comparison fails for
        // them.
        return e == null ? Long.MAX_VALUE : ClientAnimClock.tick - e.throwTick;
    }

    public static ItemStack stack(UUID playerId) {
        Entry e = STATES.get(playerId);
        return e == null || e.stack.isEmpty() ? ItemStack.EMPTY : e.stack;
    }

    private static ItemStack stackFor(GrenadeTppStatePacket packet) {
        Item item = BuiltInRegistries.ITEM.get(packet.itemId());
        // A null lookup gives EMPTY, which stack() then reports as no grenade.
        if (item == null) return ItemStack.EMPTY;
        return new ItemStack(item);
    }
}
