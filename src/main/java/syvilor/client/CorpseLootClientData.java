package syvilor.client;

import syvilor.character.CharacterData;

/**
 * State of the corpse whose loot is open; openCorpseEntityId is -1 when none is open.
 */
public class CorpseLootClientData {
    public static int openCorpseEntityId = -1;
    public static String corpseLabel = "";
    /**
     * Starts as an empty CharacterData so readers never see null before the first corpse opens.
     */
    public static CharacterData snapshot = new CharacterData();
}
