/*
 * Two character kinds, persisted by CharacterData as the constant's name and read back with
 * valueOf.
 */
package syvilor.character;

public enum CharacterType {
    PMC,
    SCAV
}
