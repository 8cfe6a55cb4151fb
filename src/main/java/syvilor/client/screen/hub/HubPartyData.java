/*
 * Keeps the client's party as one static five-slot array shared by every caller.
 * refreshLocalPlayer rebuilds it from scratch with only the local player at index 2, or empties it
 * when there is no player. Readers see nulls for empty slots.
 */
package syvilor.client.screen.hub;

import syvilor.character.data.ClientPlayerData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;

public final class HubPartyData {

    public static final int MAX_SIZE = 5;
    public static final int LOCAL_SLOT_INDEX = 2;
    public static final int FRIEND_SLOT_INDEX = 4;

    private static final HubPartyEntry[] SLOTS = new HubPartyEntry[MAX_SIZE];

    private HubPartyData() {}

    public static void refreshLocalPlayer() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            clear();
            return;
        }

        String faction = "";
        // Faction stays empty unless the character has been created, and the party bar skips the
        // faction line for an empty value.
        if (ClientPlayerData.getCharacter().isCreated()) {
            faction = ClientPlayerData.getCharacter().getSide().name();
        }

        for (int i = 0; i < MAX_SIZE; i++) SLOTS[i] = null;
        SLOTS[LOCAL_SLOT_INDEX] = new HubPartyEntry(
                mc.player.getUUID(),
                mc.player.getName().getString(),
                mc.player.experienceLevel,
                faction,
                true);
    }

    public static void clear() {
        for (int i = 0; i < MAX_SIZE; i++) SLOTS[i] = null;
    }

    public static int getOccupiedCount() {
        int count = 0;
        for (HubPartyEntry entry : SLOTS) {
            if (entry != null) count++;
        }
        return count;
    }

    public static HubPartyEntry getEntry(int slotIndex) {
        // Out-of-range indices return null, the same as an empty slot.
        if (slotIndex < 0 || slotIndex >= MAX_SIZE) return null;
        return SLOTS[slotIndex];
    }

    public static List<HubPartyEntry> orderedSlots() {
        // Returns a new list of all five slots, nulls included, so index i still matches slot i
        // and callers can't alter SLOTS through it.
        List<HubPartyEntry> slots = new ArrayList<>(MAX_SIZE);
        Collections.addAll(slots, SLOTS);
        return slots;
    }
}
