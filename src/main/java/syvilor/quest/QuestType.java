package syvilor.quest;

public enum QuestType {
    /**
     * Both kill types are credited one per kill through QuestEvents.onKill.
     */
    KILL_SCAV,
    KILL_PMC,
    /** Gather an item into the stash. Only Found-in-Raid items count. */
    FIND_ITEM,
    /** Hand an item over — it is removed from the stash once the quest is turned in. */
    HANDOVER_ITEM,
    EARN_XP
}
