/*
 * Runs timed item uses: startEating or startEatingFromCorpse checks that the item is there and
 * stores a Session in SESSIONS, one per player. onPlayerTick counts each session down, sends
 * progress every SYNC_INTERVAL ticks, and at zero removes it and calls finish, which looks the
 * item up again and runs apply. apply chooses the effect by ConsumableType, spends uses only when
 * something was treated and then runs the location's save callback. locate and locateOnCorpse
 * return an ItemRef whose save writes an emptied item back out of its inventory and syncs it. The
 * grenade methods reuse the same lookup without a session.
 */
package syvilor.event;

import syvilor.attachments.ModAttachments;
import syvilor.blocks.entity.LootContainerBlockEntity;
import syvilor.character.CharacterData;
import syvilor.entity.CorpseEntity;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.food.AppleJuiceItem;
import syvilor.items.food.AquamariItem;
import syvilor.items.food.DevildogMayoItem;
import syvilor.items.food.FoodItem;
import syvilor.items.food.GrandJuiceItem;
import syvilor.items.food.KvassItem;
import syvilor.items.food.MREItem;
import syvilor.items.food.OatflakesItem;
import syvilor.items.food.PineappleJuiceItem;
import syvilor.items.food.SugarItem;
import syvilor.items.food.VitaJuiceItem;
import syvilor.items.food.WaterBottleItem;
import syvilor.items.medical.AfakMedkitItem;
import syvilor.items.medical.Ai2MedkitItem;
import syvilor.items.medical.AluminumSplintItem;
import syvilor.items.medical.AnalginItem;
import syvilor.items.medical.ArmyBandageItem;
import syvilor.items.medical.AsepticBandageItem;
import syvilor.items.medical.AugmentinItem;
import syvilor.items.medical.CalokBItem;
import syvilor.items.medical.CarFirstAidKitItem;
import syvilor.items.medical.CmsMedkitItem;
import syvilor.items.medical.GoldenStarBalmItem;
import syvilor.items.medical.GrizzlyMedkitItem;
import syvilor.items.medical.HemostatItem;
import syvilor.items.medical.IbuprofenItem;
import syvilor.items.medical.IfakMedkitItem;
import syvilor.items.medical.ItemPills;
import syvilor.items.medical.MedkitItem;
import syvilor.items.medical.SalewaMedkitItem;
import syvilor.items.medical.SplintItem;
import syvilor.items.medical.Surv12Item;
import syvilor.items.medical.TigzresqSplintItem;
import syvilor.items.medical.TourniquetItem;
import syvilor.items.medical.VaselineBalmItem;
import syvilor.loot.search.SearchManager;
import syvilor.medical.BleedLevel;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartHpData;
import syvilor.medical.Contusion;
import syvilor.medical.FreshWound;
import syvilor.network.corpse.CorpseSyncUtil;
import syvilor.network.eating.PlayerEatAnimPayload;
import syvilor.network.eating.SyncEatingPacket;
import syvilor.network.grid.ContainerHostResolver;
import syvilor.network.stash.StashSync;
import syvilor.reputation.ReputationData;
import syvilor.skill.Skill;
import syvilor.skill.SkillEffects;
import syvilor.skill.SkillManager;
import syvilor.skill.SkillXpRules;
import syvilor.stash.StashData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Timed use of food, drinks, medicine and the grenade look-ups. Using an item starts a session
 * that lasts the item's use time; the item is looked up again when it ends, so one moved or
 * taken away in the meantime is not used. The effect (heal, bleed stop, splint, painkiller,
 * energy and hydration) is applied and the item's uses are spent only then. The HUD gets the
 * progress; players nearby see the eating animation.
 */
@EventBusSubscriber(modid = "syvilor")
public class EatingHandler {

    /** What an item does when used, with its base use time in ticks. */
    public enum ConsumableType {
        /**
         * Use times are in ticks, 20 a second: SALEWA takes 60 ticks, 3 seconds.
         */
        SALEWA(60), CAR_KIT(80), AI2(40), IFAK(60), AFAK(60), GRIZZLY(100),
        /**
         * CMS and SURV12 are the surgery kits; totalTicks scales their times by the surgery skill.
         */
        CMS(320), SURV12(400),
        ANALGIN(60), AUGMENTIN(100), IBUPROFEN(100), VASELINE_BALM(120), GOLDENSTAR_BALM(140),
        SPLINT(100), ALUMINUM_SPLINT(50), TIGZRESQ_SPLINT(60),
        BANDAGE(80), ARMY_BANDAGE(40), TOURNIQUET(60), HEMOSTAT(60), CALOK_B(60),
        /**
         * GRENADE is recognised so slots can be classified, but apply does nothing for it and
         * returns false.
         */
        GRENADE(0),
        /** Food or drink, {@code amount} uses of it. Use time comes from the item. */
        FOOD(0),
        /** Food or drink, every use left. */
        FOOD_ALL(0);

        /**
         * For FOOD and FOOD_ALL this is 0; their time comes from useTicks instead.
         */
        public final int durationTicks;

        ConsumableType(int durationTicks) {
            this.durationTicks = durationTicks;
        }

        public boolean isFood() {
            // Both food types share every food path; they differ only in how many uses eat takes.
            return this == FOOD || this == FOOD_ALL;
        }
    }

    /** What the preview shows for food and drink. */
    public record ConsumablePreviewStats(boolean drink, int useTimeSeconds, float energy, float hydration) {}

    /** A located item and how to write it back after it was changed. */
    private record ItemRef(ItemStack stack, Runnable save) {}

    /** A running use. The corpse fields are set only for items used from a corpse. */
    private static final class Session {
        final ConsumableType type;
        final DragSource source;
        /**
         * amount is overloaded: for medical items it indexes BodyPart.values() to choose a part,
         * for FOOD it is the use count, and 99 means neither.
         */
        final int gridX, gridY, pocketSlot, amount;
        final BlockPos containerPos;
        /**
         * corpseId is -1 for sessions outside a corpse.
         */
        final int corpseId;
        /**
         * A non-null corpseZone is what sends finish to the corpse lookup instead of locate.
         */
        final String corpseZone;
        /**
         * The Item captured at the start is compared with the one found at finish.
         */
        final Item item;
        final String label;
        /**
         * totalTicks is fixed when the session starts; skill changes during the use do not alter
         * it.
         */
        final int totalTicks;
        /**
         * The only mutable field, decremented once per tick by onPlayerTick.
         */
        int ticksRemaining;

        Session(ConsumableType type, DragSource source, int gridX, int gridY, int pocketSlot, int amount,
                BlockPos containerPos, int corpseId, String corpseZone, Item item, String label, int totalTicks) {
            this.type = type;
            this.source = source;
            this.gridX = gridX;
            this.gridY = gridY;
            this.pocketSlot = pocketSlot;
            this.amount = amount;
            this.containerPos = containerPos;
            this.corpseId = corpseId;
            this.corpseZone = corpseZone;
            this.item = item;
            this.label = label;
            this.totalTicks = totalTicks;
            this.ticksRemaining = totalTicks;
        }
    }

    /**
     * At most one session per player; a new start is ignored while one exists.
     */
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

    /**
     * Compared with Entity.distanceTo, in blocks, both when starting and when finishing.
     */
    private static final double CORPSE_REACH = 4.0;
    /**
     * Progress goes to the client only every 5 ticks, not every tick.
     */
    private static final int SYNC_INTERVAL = 5;
    /** Medkit healing per use, in HP. */
    private static final float SALEWA_HEAL = 85f, CAR_KIT_HEAL = 30f, AI2_HEAL = 50f,
            IFAK_HEAL = 50f, AFAK_HEAL = 60f, GRIZZLY_HEAL = 175f;
    /** The MRE and the water bottle carry no values of their own: per use. */
    private static final float MRE_ENERGY_PER_USE = 1f;
    private static final float WATER_HYDRATION_PER_USE = 1f;
    /**
     * 140 ticks is 7 seconds.
     */
    private static final int MRE_USE_TICKS = 140;
    private static final int WATER_USE_TICKS = 80;
    /**
     * 300 seconds in ticks, 6000; BodyPartsHandler counts it down one per tick.
     */
    private static final int AUGMENTIN_BUFF_TICKS = 300 * 20;

    // ─── Item classification ──────────────────────────────────────────────────

    public static ConsumableType detectType(ItemStack stack) {
        // Single use: food maps to FOOD, not FOOD_ALL.
        return detectType(stack, false);
    }

    /** The type of a usable stack, or null. {@code useAll} picks FOOD_ALL over FOOD. */
    public static ConsumableType detectType(ItemStack stack, boolean useAll) {
        // Null or empty stacks are never usable.
        if (stack == null || stack.isEmpty()) return null;
        Item item = stack.getItem();
        // The first matching check wins, so the order decides the type of any item that matches
        // more than one.
        if (item instanceof SalewaMedkitItem) return ConsumableType.SALEWA;
        if (item instanceof CarFirstAidKitItem) return ConsumableType.CAR_KIT;
        if (item instanceof Ai2MedkitItem) return ConsumableType.AI2;
        if (item instanceof IfakMedkitItem) return ConsumableType.IFAK;
        if (item instanceof AfakMedkitItem) return ConsumableType.AFAK;
        if (item instanceof GrizzlyMedkitItem) return ConsumableType.GRIZZLY;
        if (item instanceof CmsMedkitItem) return ConsumableType.CMS;
        if (item instanceof Surv12Item) return ConsumableType.SURV12;
        if (item instanceof AnalginItem) return ConsumableType.ANALGIN;
        if (item instanceof AugmentinItem) return ConsumableType.AUGMENTIN;
        if (item instanceof IbuprofenItem) return ConsumableType.IBUPROFEN;
        if (item instanceof VaselineBalmItem) return ConsumableType.VASELINE_BALM;
        if (item instanceof GoldenStarBalmItem) return ConsumableType.GOLDENSTAR_BALM;
        if (item instanceof CalokBItem) return ConsumableType.CALOK_B;
        if (item instanceof SplintItem) return ConsumableType.SPLINT;
        if (item instanceof AluminumSplintItem) return ConsumableType.ALUMINUM_SPLINT;
        if (item instanceof TigzresqSplintItem) return ConsumableType.TIGZRESQ_SPLINT;
        if (item instanceof AsepticBandageItem) return ConsumableType.BANDAGE;
        if (item instanceof ArmyBandageItem) return ConsumableType.ARMY_BANDAGE;
        if (item instanceof TourniquetItem) return ConsumableType.TOURNIQUET;
        if (item instanceof HemostatItem) return ConsumableType.HEMOSTAT;
        // Grenades are checked before food, by item identity rather than by class.
        if (isThrowableGrenade(stack)) return ConsumableType.GRENADE;
        // All three food kinds map to the same type; only useAll decides FOOD versus FOOD_ALL.
        if (item instanceof FoodItem || item instanceof MREItem || item instanceof WaterBottleItem) {
            return useAll ? ConsumableType.FOOD_ALL : ConsumableType.FOOD;
        }
        return null;
    }

    public static boolean isConsumable(ItemStack stack) {
        // Anything detectType can classify, grenades included, counts as consumable.
        return detectType(stack) != null;
    }

    public static boolean isFoodConsumable(ItemStack stack) {
        ConsumableType type = detectType(stack);
        return type != null && type.isFood();
    }

    public static boolean isThrowableGrenade(ItemStack stack) {
        // Only these two grenade items count as throwable.
        return stack.is(ModItems.F1_GRENADE.get()) || stack.is(ModItems.M67_GRENADE.get());
    }

    /** Uses left: the item's counter, 1 for a single-use item, 0 for anything else. */
    public static int getConsumableUses(ItemStack stack) {
        Item item = stack.getItem();
        // MedkitItem is checked first, so any item matching it reads its uses from the kit's own
        // counter.
        if (item instanceof MedkitItem kit) return kit.medkitUses(stack);
        if (item instanceof ItemPills pills) return pills.getUses(stack);
        if (item instanceof CmsMedkitItem) return CmsMedkitItem.getUses(stack);
        if (item instanceof Surv12Item) return Surv12Item.getUses(stack);
        if (item instanceof AluminumSplintItem) return AluminumSplintItem.getUses(stack);
        if (item instanceof TigzresqSplintItem) return TigzresqSplintItem.getUses(stack);
        if (item instanceof ArmyBandageItem) return ArmyBandageItem.getUses(stack);
        if (item instanceof AppleJuiceItem) return AppleJuiceItem.getUses(stack);
        if (item instanceof AquamariItem) return AquamariItem.getUses(stack);
        if (item instanceof DevildogMayoItem) return DevildogMayoItem.getUses(stack);
        if (item instanceof GrandJuiceItem) return GrandJuiceItem.getUses(stack);
        if (item instanceof KvassItem) return KvassItem.getUses(stack);
        if (item instanceof MREItem) return MREItem.getUses(stack);
        if (item instanceof OatflakesItem) return OatflakesItem.getUses(stack);
        if (item instanceof PineappleJuiceItem) return PineappleJuiceItem.getUses(stack);
        if (item instanceof SugarItem) return SugarItem.getUses(stack);
        if (item instanceof VitaJuiceItem) return VitaJuiceItem.getUses(stack);
        if (item instanceof WaterBottleItem) return WaterBottleItem.getUses(stack);
        // Items without a counter report 1 if usable and 0 otherwise.
        return isConsumable(stack) ? 1 : 0;
    }

    public static int getConsumableMaxUses(ItemStack stack) {
        Item item = stack.getItem();
        // Follows the same order as getConsumableUses, so both read the counter of the same item
        // family.
        if (item instanceof MedkitItem kit) return kit.medkitMaxUses();
        if (item instanceof ItemPills pills) return pills.MAX_USES;
        if (item instanceof CmsMedkitItem) return CmsMedkitItem.MAX_USES;
        if (item instanceof Surv12Item) return Surv12Item.MAX_USES;
        if (item instanceof AluminumSplintItem) return AluminumSplintItem.MAX_USES;
        if (item instanceof TigzresqSplintItem) return TigzresqSplintItem.MAX_USES;
        if (item instanceof ArmyBandageItem) return ArmyBandageItem.MAX_USES;
        if (item instanceof AppleJuiceItem) return AppleJuiceItem.MAX_USES;
        if (item instanceof AquamariItem) return AquamariItem.MAX_USES;
        if (item instanceof DevildogMayoItem) return DevildogMayoItem.MAX_USES;
        if (item instanceof GrandJuiceItem) return GrandJuiceItem.MAX_USES;
        if (item instanceof KvassItem) return KvassItem.MAX_USES;
        if (item instanceof MREItem) return MREItem.MAX_USES;
        if (item instanceof OatflakesItem) return OatflakesItem.MAX_USES;
        if (item instanceof PineappleJuiceItem) return PineappleJuiceItem.MAX_USES;
        if (item instanceof SugarItem) return SugarItem.MAX_USES;
        if (item instanceof VitaJuiceItem) return VitaJuiceItem.MAX_USES;
        if (item instanceof WaterBottleItem) return WaterBottleItem.MAX_USES;
        return isConsumable(stack) ? 1 : 0;
    }

    /** Spends one use; the item's own consume empties or shrinks the stack on the last one. */
    private static void consumeOneUse(ItemStack stack) {
        Item item = stack.getItem();
        // Medkits are not in this chain; useMedkit spends them through medkitConsume. Any item not
        // listed here has its stack shrunk by one.
        if (item instanceof ItemPills pills) pills.consumeUse(stack);
        else if (item instanceof CmsMedkitItem) CmsMedkitItem.consumeUse(stack);
        else if (item instanceof Surv12Item) Surv12Item.consumeUse(stack);
        else if (item instanceof AluminumSplintItem) AluminumSplintItem.consumeUse(stack);
        else if (item instanceof TigzresqSplintItem) TigzresqSplintItem.consumeUse(stack);
        else if (item instanceof ArmyBandageItem) ArmyBandageItem.consumeUse(stack);
        else if (item instanceof AppleJuiceItem) AppleJuiceItem.consumeUse(stack);
        else if (item instanceof AquamariItem) AquamariItem.consumeUse(stack);
        else if (item instanceof DevildogMayoItem) DevildogMayoItem.consumeUse(stack);
        else if (item instanceof GrandJuiceItem) GrandJuiceItem.consumeUse(stack);
        else if (item instanceof KvassItem) KvassItem.consumeUse(stack);
        else if (item instanceof MREItem) MREItem.consumeUse(stack);
        else if (item instanceof OatflakesItem) OatflakesItem.consumeUse(stack);
        else if (item instanceof PineappleJuiceItem) PineappleJuiceItem.consumeUse(stack);
        else if (item instanceof SugarItem) SugarItem.consumeUse(stack);
        else if (item instanceof VitaJuiceItem) VitaJuiceItem.consumeUse(stack);
        else if (item instanceof WaterBottleItem) WaterBottleItem.consumeUse(stack);
        else stack.shrink(1);
    }

    /** Energy and hydration of one use of a food or drink. */
    private static float[] foodPerUse(ItemStack stack) {
        Item item = stack.getItem();
        // The MRE and the water bottle give a fixed value per use instead of a share of a total.
        if (item instanceof MREItem) return new float[]{MRE_ENERGY_PER_USE, 0f};
        if (item instanceof WaterBottleItem) return new float[]{0f, WATER_HYDRATION_PER_USE};
        if (item instanceof FoodItem food) {
            // A FoodItem's totals are split over its maximum uses: energy 60 over 4 uses gives 15
            // a use. At least 1, so an item reporting 0 divides by 1.
            int max = Math.max(1, getConsumableMaxUses(stack));
            return new float[]{food.getEnergy() / (float) max, food.getHydration() / (float) max};
        }
        return new float[]{0f, 0f};
    }

    public static ConsumablePreviewStats getConsumablePreviewStats(ItemStack stack) {
        // The preview shows the totals for the uses still left: 15 energy a use with 3 left shows
        // 45.
        float[] perUse = foodPerUse(stack);
        // At least one use is assumed, so an item reporting 0 still previews one use's worth.
        int uses = Math.max(1, getConsumableUses(stack));
        // Seconds are rounded and at least 1: 80 ticks shows 4, and 5 ticks shows 1.
        return new ConsumablePreviewStats(isDrink(stack), Math.max(1, Math.round(useTicks(stack) / 20f)),
                perUse[0] * uses, perUse[1] * uses);
    }

    private static boolean isDrink(ItemStack stack) {
        // A FoodItem decides for itself; otherwise only the water bottle is a drink.
        if (stack.getItem() instanceof FoodItem food) return food.isDrink();
        return stack.getItem() instanceof WaterBottleItem;
    }

    private static int useTicks(ItemStack stack) {
        Item item = stack.getItem();
        // Food kinds take their own times; everything else falls back to its enum duration, and a
        // non-consumable gives 0.
        if (item instanceof FoodItem food) return food.getUseTimeTicks();
        if (item instanceof MREItem) return MRE_USE_TICKS;
        if (item instanceof WaterBottleItem) return WATER_USE_TICKS;
        ConsumableType type = detectType(stack);
        return type != null ? type.durationTicks : 0;
    }

    // ─── Sessions ─────────────────────────────────────────────────────────────

    public static boolean isEating(ServerPlayer player) {
        return SESSIONS.containsKey(player.getUUID());
    }

    /** Starts using the item at a location in the player's own inventories or a loot container. */
    public static void startEating(ServerPlayer player, ConsumableType type, DragSource source,
                                   int gridX, int gridY, int pocketSlot, int amount, BlockPos containerPos) {
        // A second start while a session runs is dropped, not queued.
        if (isEating(player)) return;
        // The location is checked now, so a session never starts on an empty or unreachable cell.
        ItemRef ref = locate(player, source, gridX, gridY, pocketSlot, containerPos);
        if (ref == null || ref.stack().isEmpty()) return;
        // corpseId -1 and a null corpseZone mark the session as not from a corpse.
        begin(player, new Session(type, source, gridX, gridY, pocketSlot, amount, containerPos,
                -1, null, ref.stack().getItem(), labelFor(ref.stack(), type), totalTicks(player, ref.stack(), type)));
    }

    /** Starts using an item lying on a corpse; {@code zone} is EQUIP, POCKET, RIG or BACKPACK. */
    public static void startEatingFromCorpse(ServerPlayer player, ConsumableType type, DragSource uiSource,
                                             int corpseEntityId, String zone, int gridX, int gridY,
                                             int pocketSlot, int amount) {
        if (isEating(player)) return;
        ItemRef ref = locateOnCorpse(player, corpseEntityId, zone, gridX, gridY, pocketSlot);
        if (ref == null || ref.stack().isEmpty()) return;
        // The container position is never read for a corpse session, because finish branches on
        // corpseZone; uiSource only feeds the HUD progress packet.
        begin(player, new Session(type, uiSource, gridX, gridY, pocketSlot, amount, BlockPos.ZERO,
                corpseEntityId, zone, ref.stack().getItem(), labelFor(ref.stack(), type),
                totalTicks(player, ref.stack(), type)));
    }

    public static void cancelEating(ServerPlayer player) {
        // The stop packets go out only when a session was actually removed.
        if (SESSIONS.remove(player.getUUID()) != null) sendStop(player);
    }

    private static void begin(ServerPlayer player, Session session) {
        // The session is stored before any packet, so isEating is true as soon as the client hears
        // of it.
        SESSIONS.put(player.getUUID(), session);
        sendProgress(player, session);
        // Tracking players start the eating animation with the session's label.
        PacketDistributor.sendToPlayersTrackingEntity(player,
                new PlayerEatAnimPayload(player.getId(), true, session.label));
        // Only a FoodItem has a use sound; medicine plays none.
        if (session.item instanceof FoodItem food) {
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    food.getUseSound(), SoundSource.PLAYERS);
        }
    }

    private static int totalTicks(ServerPlayer player, ItemStack stack, ConsumableType type) {
        // Food uses the item's time; everything else its enum duration.
        int ticks = type.isFood() ? useTicks(stack) : type.durationTicks;
        if (type == ConsumableType.CMS || type == ConsumableType.SURV12) {
            // Only the surgery kits scale with the skill: CMS at 320 ticks and a 0.75 multiplier
            // takes 240.
            ticks = Math.round(ticks * SkillEffects.surgeryTicksMultiplier(player));
        }
        // At least 1 tick, so a zero-time type still runs one tick before finishing.
        return Math.max(1, ticks);
    }

    private static String labelFor(ItemStack stack, ConsumableType type) {
        // A FoodItem's own label wins; the water bottle and other food get generic ones, and
        // surgery kits differ from the other medical items.
        if (stack.getItem() instanceof FoodItem food) return food.getUseLabel();
        if (stack.getItem() instanceof WaterBottleItem) return "Drinking...";
        if (type.isFood()) return "Eating...";
        if (type == ConsumableType.CMS || type == ConsumableType.SURV12) return "Surgery...";
        return "Healing...";
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Session session = SESSIONS.get(player.getUUID());
        if (session == null) return;
        // A dying player's session is cancelled and the item is never applied.
        if (player.isDeadOrDying()) {
            cancelEating(player);
            return;
        }
        session.ticksRemaining--;
        // With 80 total ticks progress goes out at 75, 70 and so on down to 5; the tick that
        // reaches 0 sends the stop instead.
        if (session.ticksRemaining > 0) {
            if (session.ticksRemaining % SYNC_INTERVAL == 0) sendProgress(player, session);
            return;
        }
        // Removed before finish, so the player is no longer eating while the effect runs and the
        // session cannot finish twice.
        SESSIONS.remove(player.getUUID());
        finish(player, session);
        // The stop packets follow finish whether or not the item was applied.
        sendStop(player);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // A logout drops the session with no effect applied and no packet sent.
        SESSIONS.remove(event.getEntity().getUUID());
    }

    private static void sendProgress(ServerPlayer player, Session s) {
        // The source name and cell let the client mark which slot is in use.
        PacketDistributor.sendToPlayer(player, new SyncEatingPacket(s.ticksRemaining, s.totalTicks, s.label,
                s.source.name(), s.gridX, s.gridY, s.pocketSlot));
    }

    private static void sendStop(ServerPlayer player) {
        // Zero ticks, empty strings and -1 cells mean no session is running.
        PacketDistributor.sendToPlayer(player, new SyncEatingPacket(0, 0, "", "", -1, -1, -1));
        PacketDistributor.sendToPlayersTrackingEntity(player, new PlayerEatAnimPayload(player.getId(), false, ""));
    }

    /** The use is over: find the item again and apply it if it is still the same one. */
    private static void finish(ServerPlayer player, Session s) {
        // The item is looked up again by the stored location, so anything changed during the use
        // is seen here.
        ItemRef ref = s.corpseZone != null
                ? locateOnCorpse(player, s.corpseId, s.corpseZone, s.gridX, s.gridY, s.pocketSlot)
                : locate(player, s.source, s.gridX, s.gridY, s.pocketSlot, s.containerPos);
        // The check compares Items, not stacks: another stack of the same item in the same cell
        // passes, while a different item or an empty cell ends the use with nothing applied.
        if (ref == null || ref.stack().isEmpty() || ref.stack().getItem() != s.item) return;
        // save runs only when apply did something, so a use that treated nothing leaves the
        // inventory untouched.
        if (apply(player, s.type, ref.stack(), s.amount)) ref.save().run();
    }

    // ─── Effects ──────────────────────────────────────────────────────────────

    /** Applies the item and spends its uses. False when there was nothing to treat. */
    private static boolean apply(ServerPlayer player, ConsumableType type, ItemStack stack, int amount) {
        BodyPartHpData body = player.getData(ModAttachments.BODY_PARTS);
        BodyPart[] parts = BodyPart.values();
        // An amount inside the part range chooses that part; anything else, 99 included, leaves
        // the choice to each treatment.
        BodyPart chosen = amount >= 0 && amount < parts.length ? parts[amount] : null;
        boolean done = switch (type) {
            // A single use sends 99 ("no body part"): one use, not 99.
            case FOOD, FOOD_ALL -> eat(player, stack, type == ConsumableType.FOOD_ALL ? Integer.MAX_VALUE
                    : amount == 99 ? 1 : amount);
            case SALEWA, CAR_KIT, AI2, IFAK, AFAK, GRIZZLY -> useMedkit(player, body, type, stack, chosen);
            case CMS, SURV12 -> surgery(player, body, stack, chosen);
            // Splints clear a fracture; the chosen part must be fractured or nothing is spent.
            case SPLINT, ALUMINUM_SPLINT, TIGZRESQ_SPLINT -> treat(body, stack, chosen, body::isFractured,
                    p -> body.setFractured(p, false));
            case BANDAGE, ARMY_BANDAGE -> treat(body, stack, chosen, p -> body.getBleedLevel(p) == BleedLevel.LIGHT,
                    p -> body.setBleedLevel(p, BleedLevel.NONE));
            // A tourniquet works only on a limb with a heavy bleed; hemostats and CALOK_B take a
            // heavy bleed on any part.
            case TOURNIQUET -> treat(body, stack, chosen, p -> p.isLimb() && body.getBleedLevel(p) == BleedLevel.HEAVY,
                    p -> stopHeavyBleed(body, p));
            case HEMOSTAT, CALOK_B -> treat(body, stack, chosen, p -> body.getBleedLevel(p) == BleedLevel.HEAVY,
                    p -> stopHeavyBleed(body, p));
            case ANALGIN, AUGMENTIN, IBUPROFEN, VASELINE_BALM, GOLDENSTAR_BALM -> takePills(player, type, stack);
            // A grenade returns false, so nothing is saved and no XP is given.
            case GRENADE -> false;
        };
        // Food does not touch the body parts, so only medical uses resync them and run the death
        // check.
        if (done && !type.isFood()) BodyPartsHandler.afterChange(player, body);
        // XP is awarded only on success, after the effect.
        if (done) awardSkillXp(player, type);
        return done;
    }

    /** Eats {@code uses} uses (at least one, at most what is left). */
    private static boolean eat(ServerPlayer player, ItemStack stack, int uses) {
        // At least one use and at most what is left: asking for MAX_VALUE with 3 left eats 3, and
        // an item reporting 0 left still eats 1.
        int count = Math.max(1, Math.min(uses, getConsumableUses(stack)));
        // Read before consuming, because the last use can empty the stack, after which foodPerUse
        // would see no food item.
        float[] perUse = foodPerUse(stack);
        // The loop stops early if the stack empties before the count is reached.
        for (int i = 0; i < count && !stack.isEmpty(); i++) consumeOneUse(stack);
        float positive = SkillEffects.positiveConsumableEffectMultiplier(player);
        // The positive multiplier scales only gains; a zero or negative value is left as it is.
        StaminaEvents.addVitals(player, perUse[0] * count * (perUse[0] > 0 ? positive : 1f),
                perUse[1] * count * (perUse[1] > 0 ? positive : 1f));
        return true;
    }

    /**
     * One medkit use on the chosen part, or on the worst one: a heavy bleed (if the kit stops
     * it), then a light bleed, then a fracture (the Grizzly only), then the most hurt part. The
     * kit pays each treatment from its HP pool, then heals with what the pool allows.
     */
    private static boolean useMedkit(ServerPlayer player, BodyPartHpData body, ConsumableType type,
                                     ItemStack stack, BodyPart chosen) {
        // A non-MedkitItem returns false, so nothing is saved.
        if (!(stack.getItem() instanceof MedkitItem kit)) return false;
        BodyPart part = chosen != null ? chosen : pickMedkitTarget(body, kit);
        if (part == null) return false;
        // The kit's remaining uses are an HP pool: every treatment and every healed point is paid
        // from it.
        int pool = kit.medkitUses(stack);
        int spent = 0;

        BleedLevel bleed = body.getBleedLevel(part);
        // A heavy bleed is treated only if the kit clears it and the pool still covers the cost.
        if (bleed == BleedLevel.HEAVY && kit.medkitClearsHeavyBleed() && pool - spent >= kit.medkitHeavyBleedCost()) {
            spent += kit.medkitHeavyBleedCost();
            stopHeavyBleed(body, part);
            SkillManager.award(player, Skill.VITALITY, SkillXpRules.VITALITY_PER_WOUND_TREATED);
        } else if (bleed == BleedLevel.LIGHT && kit.medkitClearsLightBleed() && pool - spent >= kit.medkitLightBleedCost()) {
            spent += kit.medkitLightBleedCost();
            body.setBleedLevel(part, BleedLevel.NONE);
            SkillManager.award(player, Skill.VITALITY, SkillXpRules.VITALITY_PER_WOUND_TREATED);
        }
        // A negative fracture cost means the kit cannot treat fractures.
        if (kit.medkitFractureCost() >= 0 && body.isFractured(part) && pool - spent >= kit.medkitFractureCost()) {
            spent += kit.medkitFractureCost();
            body.setFractured(part, false);
            SkillManager.award(player, Skill.VITALITY, SkillXpRules.VITALITY_PER_WOUND_TREATED);
        }
        // Clearing a contusion costs nothing from the pool.
        if (kit.medkitClearsConcussion() && player.getData(ModAttachments.CONTUSION_TICKS.get()) > 0) {
            player.setData(ModAttachments.CONTUSION_TICKS.get(), 0);
            Contusion.sync(player);
        }
        // A destroyed part needs surgery; a medkit only tops up a living one.
        float hp = body.get(part);
        // A part at 0 HP or below gets treatments but no healing.
        if (hp > 0f) {
            // Healing is the smallest of the per-use heal, the HP missing and the pool left:
            // SALEWA heals 85, but a part missing 40 takes 40, and with 20 left in the pool only
            // 20.
            float heal = Math.min(Math.min(healPerUse(type), body.getMax(part) - hp), pool - spent);
            if (heal > 0f) {
                body.set(part, hp + heal);
                // Partial HP rounds the cost up: a heal of 12.5 costs 13.
                spent += (int) Math.ceil(heal);
                ReputationData rep = player.getData(ModAttachments.REPUTATION);
                rep.addHpHealed(Math.round(heal));
                SkillManager.award(player, Skill.HEALTH, Math.round(heal) * SkillXpRules.HEALTH_PER_HP_HEALED);
            }
        }
        // Nothing paid means nothing happened for the pool, so the kit is not touched and false is
        // returned.
        if (spent <= 0) return false;
        // The whole cost is spent in one call at the end.
        kit.medkitConsume(stack, spent);
        return true;
    }

    /**
     * The first matching part in BodyPart.values() order is picked at each stage.
     */
    private static BodyPart pickMedkitTarget(BodyPartHpData body, MedkitItem kit) {
        BodyPart[] parts = BodyPart.values();
        // Heavy bleeds are looked for only when the kit can clear them; light bleeds always.
        if (kit.medkitClearsHeavyBleed()) {
            for (BodyPart p : parts) if (body.getBleedLevel(p) == BleedLevel.HEAVY) return p;
        }
        for (BodyPart p : parts) if (body.getBleedLevel(p) == BleedLevel.LIGHT) return p;
        if (kit.medkitFractureCost() >= 0) {
            for (BodyPart p : parts) if (body.isFractured(p)) return p;
        }
        // Among living parts, the one missing the most HP wins; a tie keeps the earlier part, and
        // with none hurt the result is null.
        BodyPart worst = null;
        float worstMissing = 0f;
        for (BodyPart p : parts) {
            float missing = body.getMax(p) - body.get(p);
            if (body.get(p) > 0f && missing > worstMissing) {
                worst = p;
                worstMissing = missing;
            }
        }
        return worst;
    }

    private static float healPerUse(ConsumableType type) {
        // Only the six HP-pool kits heal; every other type gives 0.
        return switch (type) {
            case SALEWA -> SALEWA_HEAL;
            case CAR_KIT -> CAR_KIT_HEAL;
            case AI2 -> AI2_HEAL;
            case IFAK -> IFAK_HEAL;
            case AFAK -> AFAK_HEAL;
            case GRIZZLY -> GRIZZLY_HEAL;
            default -> 0f;
        };
    }

    /** Brings a destroyed limb back to 1 HP at the price of part of its maximum. */
    private static boolean surgery(ServerPlayer player, BodyPartHpData body, ItemStack stack, BodyPart chosen) {
        // Without a chosen part, the first destroyed part other than the head and thorax is
        // picked.
        BodyPart part = chosen != null ? chosen
                : firstMatching(p -> p != BodyPart.HEAD && p != BodyPart.THORAX && body.get(p) <= 0f);
        // The head and thorax are never revived, and a living part needs no surgery.
        if (part == null || part == BodyPart.HEAD || part == BodyPart.THORAX || body.get(part) > 0f) return false;
        // The maximum is cut before HP is set to 1.
        body.reduceMaxHp(part, player.getRandom(), SkillEffects.surgeryHpPenaltyMultiplier(player));
        body.set(part, 1f);
        consumeOneUse(stack);
        return true;
    }

    /** Single-purpose treatment: the chosen part, or the first that needs it. */
    private static boolean treat(BodyPartHpData body, ItemStack stack, BodyPart chosen,
                                 Predicate<BodyPart> needs, java.util.function.Consumer<BodyPart> cure) {
        BodyPart part = chosen != null ? chosen : firstMatching(needs);
        // A chosen part that does not need the treatment returns false and spends nothing.
        if (part == null || !needs.test(part)) return false;
        // cure runs before the use is spent, so the part changes and the item is used in the same
        // call.
        cure.accept(part);
        consumeOneUse(stack);
        return true;
    }

    /** A stopped heavy bleed leaves a fresh wound that can open again. */
    private static void stopHeavyBleed(BodyPartHpData body, BodyPart part) {
        body.setBleedLevel(part, BleedLevel.NONE);
        // The fresh wound lasts FreshWound.DURATION_TICKS and is aged by BodyPartsHandler each
        // second.
        body.setFreshWound(part, FreshWound.DURATION_TICKS);
    }

    private static BodyPart firstMatching(Predicate<BodyPart> test) {
        // The first part in enum order wins; null when none matches.
        for (BodyPart p : BodyPart.values()) if (test.test(p)) return p;
        return null;
    }

    /** Painkillers, with the energy and hydration side effects each one lists. */
    private static boolean takePills(ServerPlayer player, ConsumableType type, ItemStack stack) {
        int seconds;
        float energy = 0f, hydration = 0f;
        switch (type) {
            // Seconds of painkiller; each is turned into ticks below.
            case ANALGIN -> seconds = 95;
            case AUGMENTIN -> {
                seconds = 155;
                energy = 5f;
                hydration = -5f;
                // Augmentin also starts its buff timer at the full 300 seconds, replacing any time
                // left.
                player.setData(ModAttachments.AUGMENTIN_BUFF_TICKS, AUGMENTIN_BUFF_TICKS);
            }
            case IBUPROFEN -> {
                seconds = 290;
                hydration = -17f;
            }
            case VASELINE_BALM -> {
                seconds = 350;
                energy = -9f;
                hydration = -9f;
            }
            // The default branch is the one GOLDENSTAR_BALM reaches; it also clears a running
            // contusion.
            default -> {
                seconds = 370;
                energy = -19f;
                if (player.getData(ModAttachments.CONTUSION_TICKS.get()) > 0) {
                    player.setData(ModAttachments.CONTUSION_TICKS.get(), 0);
                    Contusion.sync(player);
                }
            }
        }
        float negative = SkillEffects.negativeConsumableEffectMultiplier(player);
        float positive = SkillEffects.positiveConsumableEffectMultiplier(player);
        // Seconds become ticks: 95 seconds is 1900.
        StaminaEvents.addPainkiller(player, seconds * 20);
        // Losses scale by the negative multiplier and gains by the positive one: hydration -17
        // with a negative multiplier of 0.8 becomes -13.6.
        StaminaEvents.addVitals(player, energy < 0 ? energy * negative : energy * positive,
                hydration < 0 ? hydration * negative : hydration * positive);
        // One pill use is spent every time; takePills never returns false.
        consumeOneUse(stack);
        return true;
    }

    /** The body skill a finished use trains; a medkit trains its own as it treats and heals. */
    private static void awardSkillXp(ServerPlayer player, ConsumableType type) {
        // Medkits fall into the default branch and get nothing here, because useMedkit awards XP
        // as it treats and heals.
        switch (type) {
            case FOOD, FOOD_ALL -> SkillManager.award(player, Skill.METABOLISM, SkillXpRules.METABOLISM_PER_CONSUMABLE);
            case ANALGIN, AUGMENTIN, IBUPROFEN, VASELINE_BALM, GOLDENSTAR_BALM ->
                    SkillManager.award(player, Skill.IMMUNITY, SkillXpRules.IMMUNITY_PER_MEDICINE);
            case SPLINT, ALUMINUM_SPLINT, TIGZRESQ_SPLINT, BANDAGE, ARMY_BANDAGE, TOURNIQUET, HEMOSTAT, CALOK_B ->
                    SkillManager.award(player, Skill.VITALITY, SkillXpRules.VITALITY_PER_WOUND_TREATED);
            case CMS, SURV12 -> SkillManager.award(player, Skill.SURGERY, SkillXpRules.SURGERY_PER_REVIVE);
            default -> { }
        }
    }

    // ─── Grenades ─────────────────────────────────────────────────────────────

    public static boolean isGrenadeAt(ServerPlayer player, DragSource source, int gridX, int gridY,
                                      int pocketSlot, BlockPos containerPos) {
        // Grenade lookups go through locate, so they cannot reach items on a corpse.
        return !peekGrenadeAt(player, source, gridX, gridY, pocketSlot, containerPos).isEmpty();
    }

    /**
     * A copy of the grenade at the location, or EMPTY when there is none. Being a copy, it still
     * names the grenade after {@link #consumeGrenade} has taken it.
     */
    public static ItemStack peekGrenadeAt(ServerPlayer player, DragSource source, int gridX, int gridY,
                                          int pocketSlot, BlockPos containerPos) {
        // The check runs against the live stack before the copy is made.
        ItemRef ref = locate(player, source, gridX, gridY, pocketSlot, containerPos);
        if (ref == null || !isThrowableGrenade(ref.stack())) return ItemStack.EMPTY;
        return ref.stack().copy();
    }

    /** Takes one grenade from the location. False if none is there. */
    public static boolean consumeGrenade(ServerPlayer player, DragSource source, int gridX, int gridY,
                                         int pocketSlot, BlockPos containerPos) {
        ItemRef ref = locate(player, source, gridX, gridY, pocketSlot, containerPos);
        if (ref == null || !isThrowableGrenade(ref.stack())) return false;
        // The stack is shrunk before save runs, so save sees an emptied stack and removes it.
        ref.stack().shrink(1);
        ref.save().run();
        return true;
    }

    // ─── Item lookup ──────────────────────────────────────────────────────────

    /**
     * Finds the item at a location of the player's own inventories (pockets by slot, grids by
     * cell) or in a reachable, already searched loot container. Saving removes an emptied item
     * and syncs the inventory it came from.
     */
    private static ItemRef locate(ServerPlayer player, DragSource source, int gridX, int gridY,
                                  int pocketSlot, BlockPos containerPos) {
        // A null source finds nothing.
        if (source == null) return null;
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        StashData stash = player.getData(ModAttachments.STASH.get());
        switch (source) {
            case STASH, RIG, BACKPACK, POUCH, POCKET -> {
                // The player's own inventories are resolved by the source's name; an unknown host
                // gives null.
                ContainerHostResolver.Host host = ContainerHostResolver.resolve(player, character, stash, source.name());
                if (host == null) return null;
                boolean pocket = source == DragSource.POCKET;
                // Pockets are addressed by slot on row 0; grids by cell.
                PlacedItem placed = host.inventory().getItemAt(pocket ? pocketSlot : gridX, pocket ? 0 : gridY);
                if (placed == null) return null;
                // The save callback captures this PlacedItem, so it acts on the item found now,
                // not on a later lookup.
                return new ItemRef(placed.getItem().getStack(), () -> {
                    // An emptied stack is taken out of the grid before the host saves.
                    if (placed.getItem().getStack().isEmpty()) host.inventory().removeItem(placed);
                    host.save().run();
                    // Only the stash needs its own sync to the client.
                    if (source == DragSource.STASH) StashSync.send(player, stash);
                });
            }
            case CONTAINER -> {
                // An unloaded position is never read, so a lookup cannot load a chunk.
                if (containerPos == null || !player.level().isLoaded(containerPos)) return null;
                if (!(player.level().getBlockEntity(containerPos) instanceof LootContainerBlockEntity container)) return null;
                // The player must still be close enough to use the container.
                if (!Container.stillValidBlockEntity(container, player)) return null;
                // Only cells the player has already searched can be used.
                if (!SearchManager.isRevealed(containerPos, gridX, gridY)) return null;
                PlacedItem placed = container.getInventory().getItemAt(gridX, gridY);
                if (placed == null) return null;
                return new ItemRef(placed.getItem().getStack(), () -> {
                    if (placed.getItem().getStack().isEmpty()) container.getInventory().removeItem(placed);
                    // setChanged marks the block entity for saving after an item is used or
                    // removed.
                    container.setChanged();
                });
            }
            default -> {
                // Any other source has no lookup here.
                return null;
            }
        }
    }

    /** The same for an item on a corpse within reach; saving re-sends the corpse to viewers. */
    private static ItemRef locateOnCorpse(ServerPlayer player, int corpseId, String zone, int gridX, int gridY,
                                          int pocketSlot) {
        Entity entity = player.level().getEntity(corpseId);
        // Only a corpse within reach counts; anything else found by the id gives null.
        if (!(entity instanceof CorpseEntity corpse) || corpse.distanceTo(player) > CORPSE_REACH) return null;
        // The corpse's snapshot is changed in place, and the broadcast sends it to viewers.
        CharacterData character = corpse.getSnapshot();
        Runnable broadcast = () -> CorpseSyncUtil.broadcast(corpse, player.registryAccess());
        switch (zone) {
            case "EQUIP" -> {
                EquipmentSlotType[] slots = EquipmentSlotType.values();
                // For EQUIP, gridX is an index into EquipmentSlotType.values(); an index outside
                // it gives null.
                if (gridX < 0 || gridX >= slots.length) return null;
                EquipmentSlotData slot = character.getSlot(slots[gridX]);
                if (slot == null || slot.isEmpty()) return null;
                ItemStack stack = slot.getItem().getItem().getStack();
                return new ItemRef(stack, () -> {
                    // An emptied equipment stack clears its slot.
                    if (stack.isEmpty()) slot.clear();
                    broadcast.run();
                });
            }
            case "POCKET" -> {
                PlacedItem placed = character.getPocketInventory().getItem(pocketSlot);
                if (placed == null) return null;
                ItemStack stack = placed.getItem().getStack();
                return new ItemRef(stack, () -> {
                    // An emptied pocket stack is removed by setting its slot to null.
                    if (stack.isEmpty()) character.getPocketInventory().setItem(pocketSlot, null);
                    broadcast.run();
                });
            }
            case "RIG", "BACKPACK" -> {
                boolean rig = "RIG".equals(zone);
                EquipmentSlotData slot = character.getSlot(rig ? EquipmentSlotType.TACTICAL_RIG : EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) return null;
                ItemStack host = slot.getItem().getItem().getStack();
                GridInventory inv;
                if (rig && host.getItem() instanceof RigItem r) {
                    // The rig or backpack grid is read from the host stack with the item's own
                    // grid size.
                    inv = RigUtils.getInventory(host, r.getGridWidth(), r.getGridHeight(), player.registryAccess());
                } else if (!rig && host.getItem() instanceof BackpackItem b) {
                    inv = BackpackUtils.getInventory(host, b.getGridWidth(), b.getGridHeight(), player.registryAccess());
                } else {
                    // A host that does not match the zone's item class yields nothing.
                    return null;
                }
                PlacedItem placed = inv.getItemAt(gridX, gridY);
                if (placed == null) return null;
                ItemStack stack = placed.getItem().getStack();
                return new ItemRef(stack, () -> {
                    if (stack.isEmpty()) inv.removeItem(placed);
                    // The grid is written back into the host stack, so the change is stored on the
                    // corpse's gear.
                    if (rig) RigUtils.saveInventory(host, inv, player.registryAccess());
                    else BackpackUtils.saveInventory(host, inv, player.registryAccess());
                    broadcast.run();
                });
            }
            default -> {
                // Any other zone name finds nothing.
                return null;
            }
        }
    }
}
