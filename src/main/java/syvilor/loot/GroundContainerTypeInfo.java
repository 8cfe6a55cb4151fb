/*
 * Immutable holder whose record accessors supply a ground container's title and grid dimensions.
 */
package syvilor.loot;

public record GroundContainerTypeInfo(
        String getTitle,
        int getGridWidth,
        int getGridHeight
) implements ContainerTypeInfo {}
