package syvilor.loot.search;

/**
 * Per-container search state.
 * <pre>
 *   NOT_SEARCHED  --start search-->  SEARCHING
 *   SEARCHING     --finish-->        SEARCHED
 *   SEARCHING     --cancel-->        NOT_SEARCHED  (after persisting progress)
 * </pre>
 */
public enum ContainerSearchState {
    NOT_SEARCHED,
    SEARCHING,
    SEARCHED,
    /**
     * LOOTED and EMPTY have no transitions in the diagram above.
     */
    LOOTED,
    EMPTY
}
