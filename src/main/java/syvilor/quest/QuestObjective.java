/*
 * One quest objective: its type, target id, count to reach, and description translation key.
 */
package syvilor.quest;

import net.minecraft.network.chat.Component;

public record QuestObjective(
        QuestType type,
        String targetId,
        int targetCount,
        String description
) {
    public Component displayDescription() { return Component.translatable(description); }
}
