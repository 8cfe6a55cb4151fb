/*
 * Holds one player's friend list and pending friend requests as three UUID sets, and converts them
 * to and from a CompoundTag. Callers change the sets through the add and remove methods, or
 * directly through the getters, which return the live sets themselves. saveNBT writes each set as
 * a list of UUID tags under its own key. loadNBT empties all three sets and then refills from
 * whichever keys are present, so a load fully replaces the earlier state.
 */
package syvilor.friends;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;

public class FriendData {

    private final Set<UUID> friends          = new HashSet<>();
    private final Set<UUID> incomingRequests = new HashSet<>();
    private final Set<UUID> outgoingRequests = new HashSet<>();

    private static final String TAG_FRIENDS  = "friends";
    private static final String TAG_INCOMING = "incoming";
    private static final String TAG_OUTGOING = "outgoing";

    public Set<UUID> getFriends()                 { return friends; }
    public boolean   isFriend(UUID uuid)          { return friends.contains(uuid); }
    public void      addFriend(UUID uuid)         { friends.add(uuid); }
    /**
     * Removing a friend also drops any pending request in either direction for that UUID, so no
     * stale request outlives the removal.
     */
    public void      removeFriend(UUID uuid)      { friends.remove(uuid); incomingRequests.remove(uuid); outgoingRequests.remove(uuid); }

    public Set<UUID> getIncomingRequests()        { return incomingRequests; }
    public boolean   hasIncomingRequest(UUID u)   { return incomingRequests.contains(u); }
    public void      addIncomingRequest(UUID u)   { incomingRequests.add(u); }
    public void      removeIncomingRequest(UUID u){ incomingRequests.remove(u); }

    public Set<UUID> getOutgoingRequests()        { return outgoingRequests; }
    public boolean   hasOutgoingRequest(UUID u)   { return outgoingRequests.contains(u); }
    public void      addOutgoingRequest(UUID u)   { outgoingRequests.add(u); }
    public void      removeOutgoingRequest(UUID u){ outgoingRequests.remove(u); }

    public CompoundTag saveNBT() {
        CompoundTag tag = new CompoundTag();
        tag.put(TAG_FRIENDS,  uuidSetToList(friends));
        tag.put(TAG_INCOMING, uuidSetToList(incomingRequests));
        tag.put(TAG_OUTGOING, uuidSetToList(outgoingRequests));
        return tag;
    }

    public void loadNBT(CompoundTag tag) {
        // Clearing first means a key absent from the tag leaves its set empty instead of keeping
        // old entries.
        friends.clear();
        incomingRequests.clear();
        outgoingRequests.clear();
        if (tag.contains(TAG_FRIENDS, Tag.TAG_LIST)) {
            listToUuidSet(tag.getList(TAG_FRIENDS, Tag.TAG_INT_ARRAY), friends);
        }
        if (tag.contains(TAG_INCOMING, Tag.TAG_LIST)) {
            listToUuidSet(tag.getList(TAG_INCOMING, Tag.TAG_INT_ARRAY), incomingRequests);
        }
        if (tag.contains(TAG_OUTGOING, Tag.TAG_LIST)) {
            listToUuidSet(tag.getList(TAG_OUTGOING, Tag.TAG_INT_ARRAY), outgoingRequests);
        }
    }

    private static ListTag uuidSetToList(Set<UUID> uuids) {
        ListTag list = new ListTag();
        // HashSet iteration order is unspecified, so two saves of the same data can list the UUIDs
        // in different orders.
        for (UUID uuid : uuids) list.add(NbtUtils.createUUID(uuid));
        return list;
    }

    private static void listToUuidSet(ListTag list, Set<UUID> target) {
        for (int i = 0; i < list.size(); i++) {
            // Adding into a set turns duplicate UUIDs in the stored list into a single entry.
            target.add(NbtUtils.loadUUID(list.get(i)));
        }
    }
}
