package syvilor.network.friends;

/**
 * Status of a friend in the social system.
 */
public enum FriendStatus {
    /**
     * Status travels as its ordinal, so reordering or inserting constants changes what clients
     * decode.
     */
    OFFLINE,
    ONLINE,
    IN_LOBBY,
    IN_RAID
}
