/*
 * Keeps the local player's character and stash as single static instances shared by every caller.
 * resolveFor maps a player to character data: null for a null player, the static CHARACTER when
 * the UUID matches the local player's, and otherwise whatever RemoteCharacterCache returns for
 * that UUID.
 */
package syvilor.character.data;

import syvilor.character.CharacterData;
import syvilor.stash.StashData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;

public class ClientPlayerData {

    private static final CharacterData CHARACTER = new CharacterData();
    private static final StashData STASH = new StashData();

    public static CharacterData getCharacter() {
        return CHARACTER;
    }

    public static StashData getStash() {
        return STASH;
    }

    public static CharacterData resolveFor(AbstractClientPlayer player) {
        Minecraft mc = Minecraft.getInstance();

        if (player == null) return null;

        if (mc.player != null && player.getUUID().equals(mc.player.getUUID())) {
            return CHARACTER;
        }

        return RemoteCharacterCache.get(player.getUUID());
    }

}
