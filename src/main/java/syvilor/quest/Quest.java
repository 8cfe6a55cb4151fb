/*
 * Immutable quest definition holding the owning trader, name and description translation keys,
 * ordered objectives, reward, minimum player level and refresh cycle; the seven-argument
 * constructor defaults the cycle to STORY.
 */
package syvilor.quest;

import java.util.List;

import net.minecraft.network.chat.Component;

public record Quest(
        String id,
        String traderId,
        String name,
        String description,
        List<QuestObjective> objectives,
        QuestReward reward,
        int requiredPlayerLevel,
        QuestCycle cycle
) {
    public Quest(String id, String traderId, String name, String description,
                 List<QuestObjective> objectives, QuestReward reward, int requiredPlayerLevel) {
        this(id, traderId, name, description, objectives, reward, requiredPlayerLevel, QuestCycle.STORY);
    }

    /**
     * Name and description are translation keys, not literal text.
     */
    public Component displayName() { return Component.translatable(name); }
    public Component displayDescription() { return Component.translatable(description); }
}
