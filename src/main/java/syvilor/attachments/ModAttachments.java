/*
 * Declares every per-player attachment type in one deferred register, which the mod entry point's
 * constructor binds to the mod event bus. Each holder pairs a default-value supplier with optional
 * persistence. Types with a serializer or codec are written to the player's save data, and
 * copyOnDeath carries the value over to the respawned player. Types with neither start again from
 * their supplier on every new player object.
 */
package syvilor.attachments;

import syvilor.character.CharacterData;
import syvilor.character.CharacterSerializer;
import syvilor.friends.FriendData;
import syvilor.friends.FriendSerializer;
import syvilor.hideout.HideoutData;
import syvilor.hideout.HideoutSerializer;
import syvilor.lean.LeanState;
import syvilor.medical.BodyPartHpData;
import syvilor.quest.QuestProgress;
import syvilor.quest.QuestProgressSerializer;
import syvilor.reputation.ReputationData;
import syvilor.reputation.ReputationSerializer;
import syvilor.skill.SkillData;
import syvilor.stance.StanceType;
import syvilor.stash.StashData;
import syvilor.stash.StashSerializer;
import syvilor.trade.TraderReputationData;
import syvilor.trade.TraderReputationSerializer;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Data attached to players, registered as syvilor:<lower-case field name>. The profile data
 * (character, stash, hideout, quests, reputation, friends, skills) is saved with the player and
 * kept on respawn; body part HP is saved but starts fresh after a death. The rest are live values
 * that are neither saved nor copied.
 */
public class ModAttachments {

    /**
     * The namespace given here turns each registered name into syvilor:<name>; the holders below
     * stay unbound until register(eventBus) has run and the registration event has fired.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "syvilor");

    // ---- Profile: saved, kept on respawn ----

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<CharacterData>> CHARACTER =
            ATTACHMENT_TYPES.register("character", () -> AttachmentType.builder(() -> new CharacterData())
                    .serialize(new CharacterSerializer()).copyOnDeath().build());

    /**
     * The default supplier runs for each player that gets this attachment, so every player owns a
     * separate StashData rather than sharing one.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<StashData>> STASH =
            ATTACHMENT_TYPES.register("stash", () -> AttachmentType.builder(() -> new StashData())
                    .serialize(new StashSerializer()).copyOnDeath().build());

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<HideoutData>> HIDEOUT =
            ATTACHMENT_TYPES.register("hideout", () -> AttachmentType.builder(() -> new HideoutData())
                    .serialize(new HideoutSerializer()).copyOnDeath().build());

    /**
     * Quest progress has its own serializer, so it loads and saves apart from the other profile
     * data.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<QuestProgress>> QUESTS =
            ATTACHMENT_TYPES.register("quests", () -> AttachmentType.builder(() -> new QuestProgress())
                    .serialize(new QuestProgressSerializer()).copyOnDeath().build());

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ReputationData>> REPUTATION =
            ATTACHMENT_TYPES.register("reputation", () -> AttachmentType.builder(() -> new ReputationData())
                    .serialize(new ReputationSerializer()).copyOnDeath().build());

    /**
     * Kept apart from REPUTATION under its own id and serializer, so the two values are read and
     * written independently.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<TraderReputationData>> TRADER_REPUTATION =
            ATTACHMENT_TYPES.register("trader_reputation", () -> AttachmentType.builder(() -> new TraderReputationData())
                    .serialize(new TraderReputationSerializer()).copyOnDeath().build());

    /**
     * Saved through a codec rather than a serializer class; the builder accepts either form.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<FriendData>> FRIEND_DATA =
            ATTACHMENT_TYPES.register("friend_data", () -> AttachmentType.builder(() -> new FriendData())
                    .serialize(FriendSerializer.CODEC).copyOnDeath().build());

    /**
     * The codec is a static field of SkillData itself, not a separate serializer class.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<SkillData>> SKILLS =
            ATTACHMENT_TYPES.register("skills", () -> AttachmentType.builder(() -> new SkillData())
                    .serialize(SkillData.CODEC).copyOnDeath().build());

    // ---- Body: saved, reset by a death ----

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<BodyPartHpData>> BODY_PARTS =
            ATTACHMENT_TYPES.register("body_parts", () -> AttachmentType.builder(() -> new BodyPartHpData())
                    .serialize(BodyPartHpData.CODEC).build());

    // ---- Live values: not saved ----

    /**
     * Maximum stamina is 100, the same start value the client shows.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Float>> STAMINA =
            ATTACHMENT_TYPES.register("stamina", () -> AttachmentType.builder(() -> 100f).build());

    /**
     * Every new player object, including one made by a respawn, starts STANDING, because this
     * value has neither a serializer nor copyOnDeath.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<StanceType>> STANCE =
            ATTACHMENT_TYPES.register("stance", () -> AttachmentType.builder(() -> StanceType.STANDING).build());

    /**
     * Defaults to NONE for the same reason, so a lean is lost on relog and on death.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<LeanState>> LEAN_STATE =
            ATTACHMENT_TYPES.register("lean_state", () -> AttachmentType.builder(() -> LeanState.NONE).build());

    /**
     * 0 means no contusion.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> CONTUSION_TICKS =
            ATTACHMENT_TYPES.register("contusion_ticks", () -> AttachmentType.builder(() -> 0).build());

    /**
     * 0 means not poisoned; Poisoning.UNTIL_TREATED (-1) lasts until cleared.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> POISONING_TICKS =
            ATTACHMENT_TYPES.register("poisoning_ticks", () -> AttachmentType.builder(() -> 0).build());

    /**
     * A tick count that is 0 when no buff is active; like the other live values, it restarts at 0
     * on each new player object.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> AUGMENTIN_BUFF_TICKS =
            ATTACHMENT_TYPES.register("augmentin_buff_ticks", () -> AttachmentType.builder(() -> 0).build());

    /**
     * A plain Integer with no serializer, so it reads 0 on each new player object.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> RUBLES =
            ATTACHMENT_TYPES.register("rubles", () -> AttachmentType.builder(() -> 0).build());

    /**
     * Call once with the mod event bus during mod construction.
     */
    public static void register(IEventBus eventBus) {
        // Must run before any holder above is read with get(), since the holders are unbound until
        // then.
        ATTACHMENT_TYPES.register(eventBus);
    }
}
