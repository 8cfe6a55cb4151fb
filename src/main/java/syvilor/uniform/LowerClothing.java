/*
 * Enum of four lower-clothing constants; DEFAULT is declared first, so its ordinal is zero.
 */
package syvilor.uniform;

public enum LowerClothing {
    DEFAULT, URBAN, SRVV, BOREAS
}
