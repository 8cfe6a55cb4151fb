/*
 * Declares an empty class with no fields, methods or event handlers.
 */
package syvilor.client.overlay;

public class ReputationOverlay {
}
