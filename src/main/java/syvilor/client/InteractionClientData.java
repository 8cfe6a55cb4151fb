package syvilor.client;

import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * At most one target is set: an entity id with a null block position, or a block position with id
 * -1.
 */
public class InteractionClientData {
    /** Entity id being hovered, or -1 when a block is targeted / nothing is targeted. */
    public static int hoveredEntityId = -1;
    /** Block position being hovered, or {@code null} when an entity is targeted / nothing. */
    public static BlockPos hoveredBlockPos = null;
    public static String title = "";
    public static List<String> actions = List.of();
    public static int selectedIndex = 0;
    /** True when the hovered entity is a player corpse. */
    public static boolean isCorpse = false;

    public static void clear() {
        hoveredEntityId = -1;
        hoveredBlockPos = null;
        title = "";
        actions = List.of();
        selectedIndex = 0;
        isCorpse = false;
    }

    /** Set/refresh the current entity target. Resets selection when the target changes. */
    public static void setTarget(int entityId, String title, List<String> actions) {
        setTarget(entityId, title, actions, false);
    }

    public static void setTarget(int entityId, String title, List<String> actions, boolean isCorpse) {
        // Selection resets when the entity changes or when switching away from a block target.
        if (hoveredEntityId != entityId || hoveredBlockPos != null) selectedIndex = 0;
        hoveredEntityId = entityId;
        hoveredBlockPos = null;
        InteractionClientData.title = title;
        InteractionClientData.actions = actions;
        InteractionClientData.isCorpse = isCorpse;
        // Pulls the index back to 0 if the new action list is shorter; with an empty list
        // selectedAction returns null.
        if (selectedIndex >= actions.size()) selectedIndex = 0;
    }

    /** Set/refresh the current block target. Resets selection when the target changes. */
    public static void setBlockTarget(BlockPos pos, String title, List<String> actions) {
        // Calling equals on the new position also covers a previous null target.
        if (!pos.equals(hoveredBlockPos)) selectedIndex = 0;
        hoveredEntityId = -1;
        hoveredBlockPos = pos;
        InteractionClientData.title = title;
        InteractionClientData.actions = actions;
        isCorpse = false;
        if (selectedIndex >= actions.size()) selectedIndex = 0;
    }

    /** True when something (entity or block) is currently being hovered. */
    public static boolean hasTarget() {
        return hoveredEntityId != -1 || hoveredBlockPos != null;
    }

    /** Cycle the selected action (wraps around). */
    public static void scroll(int direction) {
        if (actions.isEmpty()) return;
        int size = actions.size();
        // The double modulo keeps negative steps in range: index 0, direction -1, size 3 gives
        // ((-1 % 3) + 3) % 3 = 2.
        selectedIndex = (((selectedIndex + direction) % size) + size) % size;
    }

    /** The action currently selected by the player, or null if none. */
    public static String selectedAction() {
        return selectedIndex >= 0 && selectedIndex < actions.size() ? actions.get(selectedIndex) : null;
    }
}
