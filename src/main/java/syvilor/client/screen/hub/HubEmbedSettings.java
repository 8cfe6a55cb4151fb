/*
 * Vertical offset, content height and a flag to hide the embedded screen's own header.
 */
package syvilor.client.screen.hub;

public record HubEmbedSettings(int offsetY, int contentH, boolean hideOwnHeader) {}
