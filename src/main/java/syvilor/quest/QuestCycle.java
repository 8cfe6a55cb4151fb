package syvilor.quest;

import net.minecraft.network.chat.Component;

/**
 * How a quest is refreshed. STORY quests are one-time progression;
 * DAILY and WEEKLY quests rotate — a fixed number of quests from the
 * cycle pool is picked fresh every day / every week.
 */
public enum QuestCycle {
    STORY,
    DAILY,
    WEEKLY;

    /** Translation key for the label of this cycle. */
    public String translationKey() {
        // This switch covers every constant, so a new cycle will not compile until it has a
        // translation key here.
        return switch (this) {
            case STORY  -> "gui.syvilor.tasks.cycle.story";
            case DAILY  -> "gui.syvilor.tasks.cycle.daily";
            case WEEKLY -> "gui.syvilor.tasks.cycle.weekly";
        };
    }

    public Component displayName() {
        return Component.translatable(translationKey());
    }
}
