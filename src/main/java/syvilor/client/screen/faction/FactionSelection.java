/*
 * Holds one selected faction, starting at USEC, and exposes a setter and an equality check for
 * each of USEC and BEAR instead of taking a side argument.
 */
package syvilor.client.screen.faction;

import syvilor.character.CharacterSide;

/**
 * Manages the currently selected faction.
 */
public class FactionSelection {

    private CharacterSide selectedSide = CharacterSide.USEC;

    public CharacterSide getSelectedSide() {
        return selectedSide;
    }

    public void selectUsec() {
        this.selectedSide = CharacterSide.USEC;
    }

    public void selectBear() {
        this.selectedSide = CharacterSide.BEAR;
    }

    public boolean isUsecSelected() {
        return selectedSide == CharacterSide.USEC;
    }

    public boolean isBearSelected() {
        return selectedSide == CharacterSide.BEAR;
    }
}
