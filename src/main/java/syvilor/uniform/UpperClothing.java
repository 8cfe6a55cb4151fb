/*
 * Enum of four upper-clothing constants; DEFAULT is declared first, so its ordinal is zero.
 */
package syvilor.uniform;

public enum UpperClothing {
    DEFAULT, COMMANDO, PREDATOR, GORKA
}
