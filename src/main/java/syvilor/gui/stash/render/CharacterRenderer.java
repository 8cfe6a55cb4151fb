/*
 * An empty renderer class with no fields or methods.
 */
package syvilor.gui.stash.render;

public class CharacterRenderer {
}
