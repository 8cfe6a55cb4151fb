/*
 * Defines a Codec that stores FriendData as three required string lists (friends, incoming and
 * outgoing), with each UUID written through toString.
 */
package syvilor.friends;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

public class FriendSerializer {

    public static final Codec<FriendData> CODEC = RecordCodecBuilder.create(inst -> inst.group(

            Codec.list(Codec.STRING).fieldOf("friends")
                    .forGetter(d -> d.getFriends().stream().map(UUID::toString).toList()),

            Codec.list(Codec.STRING).fieldOf("incoming")
                    .forGetter(d -> d.getIncomingRequests().stream().map(UUID::toString).toList()),

            Codec.list(Codec.STRING).fieldOf("outgoing")
                    .forGetter(d -> d.getOutgoingRequests().stream().map(UUID::toString).toList())

    ).apply(inst, (friends, incoming, outgoing) -> {
        // Decoding builds a fresh FriendData. UUID.fromString throws IllegalArgumentException on a
        // malformed string, and duplicate strings end up as one set entry.
        FriendData data = new FriendData();
        friends.forEach(s -> data.addFriend(UUID.fromString(s)));
        incoming.forEach(s -> data.addIncomingRequest(UUID.fromString(s)));
        outgoing.forEach(s -> data.addOutgoingRequest(UUID.fromString(s)));
        return data;
    }));
}
