package syvilor.loot;

/**
 * Title and grid size shown for a loot container.
 */
public interface ContainerTypeInfo {
    /**
     * Implemented by LootContainerType and GroundContainerTypeInfo.
     */
    String getTitle();
    int getGridWidth();
    int getGridHeight();
}
