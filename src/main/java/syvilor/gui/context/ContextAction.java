package syvilor.gui.context;

/**
 * All possible actions that can appear in the right-click context menu.
 */
public enum ContextAction {
    /**
     * ContextActionBuilder adds these in its own order, independent of the order declared here.
     */
    OPEN,
    USE,
    USE_SINGLE,
    EQUIP,
    INSPECT,
    SPLIT,
    DROP,
    DISCARD,
    UNLOAD,
    FOLD,
    LOAD_MAG,
    RELOAD,
    DETACH_MAG,
    REMOVE,
    INSTALL,
    REPAIR,
    SELL
}
