package syvilor.quest;

public record QuestReward(
        float reputationGain,
        int xpGain,
        /** Roubles granted into the stash wallet when the quest completes. */
        int rublesGain
) {
    /**
     * A reward that grants nothing. Completing such a quest still sends both reputation syncs.
     */
    public static final QuestReward NONE = new QuestReward(0, 0, 0);
}
