/*
 * Contract for a loadout that apply writes into a character and its stash in one call.
 */
package syvilor.character.starter;

import syvilor.character.CharacterData;
import syvilor.stash.StashData;

public interface StarterKit {

    void apply(CharacterData character, StashData stash);

}
