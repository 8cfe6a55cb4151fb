/*
 * Declares the data component types the mod stores on item stacks and registers them all through
 * one DeferredRegister under the syvilor namespace. Each field is a deferred holder made by the
 * private generic register helper, which pairs a Codec for saving with a StreamCodec for the
 * network. The holders resolve to real types only after register(IEventBus) has attached
 * DATA_COMPONENTS to the bus and the registry event has fired. Item code then reads and writes
 * values on stacks through these holders.
 */
package syvilor.component;

import syvilor.items.weaponmod.InstalledMod;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Item stack data components, registered as syvilor:<lower-case field name>. Every type is both
 * persistent and network-synchronized, since stacks are saved and sent as NBT. Some item
 * constructors call .get() on these holders, so this register must be attached before ModItems.
 */
public class ModDataComponents {

    /**
     * The single register that collects every component type below. Its entries can be used only
     * once the registry event has run after it is attached.
     */
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "syvilor");

    // Uses counters of medical items; each item reads a missing component as its MAX_USES.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> AFAK_USES =
            register("afak_uses", Codec.INT, ByteBufCodecs.INT);
    /**
     * Like the other counters here, a plain int. The component type enforces no range; the stored
     * value is whatever count the owning item writes.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> AI2_USES =
            register("ai2_uses", Codec.INT, ByteBufCodecs.INT);
    /**
     * The registered id is syvilor:aluminum_splint_uses. Changing the name string changes the id,
     * and values saved under the old id would no longer load into this component.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> ALUMINUM_SPLINT_USES =
            register("aluminum_splint_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> ANALGIN_USES =
            register("analgin_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> ARMY_BANDAGE_USES =
            register("army_bandage_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> AUGMENTIN_USES =
            register("augmentin_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> CALOK_B_USES =
            register("calok_b_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> CAR_KIT_USES =
            register("car_kit_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> CMS_USES =
            register("cms_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> GOLDENSTAR_USES =
            register("goldenstar_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> GRIZZLY_USES =
            register("grizzly_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> IBUPROFEN_USES =
            register("ibuprofen_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> IFAK_USES =
            register("ifak_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> SALEWA_USES =
            register("salewa_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> SURV12_USES =
            register("surv12_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> TIGZRESQ_SPLINT_USES =
            register("tigzresq_splint_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> VASELINE_USES =
            register("vaseline_uses", Codec.INT, ByteBufCodecs.INT);

    // Uses counters of food and drink items.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> APPLE_JUICE_USES =
            register("apple_juice_uses", Codec.INT, ByteBufCodecs.INT);
    /**
     * Food and drink counters use the same Integer type as the medical ones. Only the owning item
     * decides how many uses a fresh stack starts with.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> AQUAMARI_USES =
            register("aquamari_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> DEVILDOG_MAYO_USES =
            register("devildog_mayo_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> GRAND_JUICE_USES =
            register("grand_juice_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> KVASS_USES =
            register("kvass_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> MRE_USES =
            register("mre_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> OATFLAKES_USES =
            register("oatflakes_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> PINEAPPLE_JUICE_USES =
            register("pineapple_juice_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> SUGAR_USES =
            register("sugar_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> VITA_JUICE_USES =
            register("vita_juice_uses", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> WATER_BOTTLE_USES =
            register("water_bottle_uses", Codec.INT, ByteBufCodecs.INT);

    // Amounts held by one currency stack.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> RUB_AMOUNT =
            register("rub_amount", Codec.INT, ByteBufCodecs.INT);
    /**
     * A stack-level integer, independent of the stack's item count. The component itself does not
     * cap it.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> USD_AMOUNT =
            register("usd_amount", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> EUR_AMOUNT =
            register("eur_amount", Codec.INT, ByteBufCodecs.INT);
    /**
     * Written with ByteBufCodecs.INT, a fixed four-byte int on the wire, like the other amounts.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> BS_COIN_AMOUNT =
            register("bs_coin_amount", Codec.INT, ByteBufCodecs.INT);

    // Dogtag details, written when the tag is taken from a body.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> DOGTAG_NAME =
            register("dogtag_name", Codec.STRING, ByteBufCodecs.STRING_UTF8);
    /**
     * Text fields use Codec.STRING on disk and STRING_UTF8 on the wire. STRING_UTF8 with no size
     * argument applies the library's default maximum length.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> DOGTAG_FACTION =
            register("dogtag_faction", Codec.STRING, ByteBufCodecs.STRING_UTF8);
    /**
     * The level is kept as an int rather than text, unlike the name, faction and killer fields.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> DOGTAG_LEVEL =
            register("dogtag_level", Codec.INT, ByteBufCodecs.INT);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> DOGTAG_KILLER =
            register("dogtag_killer", Codec.STRING, ByteBufCodecs.STRING_UTF8);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> DOGTAG_WEAPON =
            register("dogtag_weapon", Codec.STRING, ByteBufCodecs.STRING_UTF8);
    /**
     * Stored as text rather than a number, so the component does no parsing or time handling. The
     * writer's format is kept as is.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> DOGTAG_DATE =
            register("dogtag_date", Codec.STRING, ByteBufCodecs.STRING_UTF8);
    /**
     * An int whose unit is set by the code that fills in the dogtag.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> DOGTAG_TIME_SURVIVED =
            register("dogtag_time_survived", Codec.INT, ByteBufCodecs.INT);

    // Wear. DURABILITY is the equipment's points; the two floats run from 0 to 1.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> DURABILITY =
            register("durability", Codec.INT, ByteBufCodecs.INT);
    /**
     * A float kept separate from the integer DURABILITY, so firearms use this fractional scale
     * while other equipment uses points.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Float>> WEAPON_DURABILITY =
            register("weapon_durability", Codec.FLOAT, ByteBufCodecs.FLOAT);
    /**
     * Also a 0..1 float. It is stored apart from WEAPON_DURABILITY, so the two values can differ
     * on one stack.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Float>> DURABILITY_CEILING =
            register("durability_ceiling", Codec.FLOAT, ByteBufCodecs.FLOAT);

    // Firearm state. The ammo and magazine ids are item registry ids.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> MAGAZINE_AMMO =
            register("magazine_ammo", Codec.INT, ByteBufCodecs.INT);
    /**
     * A boolean kept apart from MAGAZINE_AMMO, so the count and the loaded state are two separate
     * values.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> MAGAZINE_LOADED =
            register("magazine_loaded", Codec.BOOL, ByteBufCodecs.BOOL);
    /**
     * Ids are held as strings, not item references, so a saved id loads even if it no longer names
     * a registered item. Resolving the id is left to the code that reads it.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> LOADED_MAGAZINE_ITEM =
            register("loaded_magazine_item", Codec.STRING, ByteBufCodecs.STRING_UTF8);
    /**
     * Also an item id string, as for LOADED_MAGAZINE_ITEM.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> CHAMBERED_ROUND =
            register("chambered_round", Codec.STRING, ByteBufCodecs.STRING_UTF8);
    /**
     * Stored as an index, so the component holds no mode names. The weapon's own list of fire
     * modes gives the index its meaning.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> FIRE_MODE_INDEX =
            register("fire_mode_index", Codec.INT, ByteBufCodecs.INT);
    /**
     * These flags are plain booleans; nothing in the component type ties RELOADING, SLIDE_LOCKED
     * and WEAPON_JAMMED together.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> RELOADING =
            register("reloading", Codec.BOOL, ByteBufCodecs.BOOL);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> SLIDE_LOCKED =
            register("slide_locked", Codec.BOOL, ByteBufCodecs.BOOL);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> WEAPON_JAMMED =
            register("weapon_jammed", Codec.BOOL, ByteBufCodecs.BOOL);
    /**
     * Another independent boolean, saved and synced like the others.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> REPEAT_MALFUNCTION_PROTECTION =
            register("repeat_malfunction_protection", Codec.BOOL, ByteBufCodecs.BOOL);
    /**
     * An int counter; the component type sets no upper or lower bound.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> WEAPON_HEAT =
            register("weapon_heat", Codec.INT, ByteBufCodecs.INT);
    /**
     * A long. On the wire it uses VAR_LONG, which takes fewer bytes for small values and up to ten
     * for large ones; Codec.LONG stores it in full on disk.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> LAST_SHOT_TICK =
            register("last_shot_tick", Codec.LONG, ByteBufCodecs.VAR_LONG);
    /**
     * Rounds loaded in a magazine, as ammo item ids, in loading order.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<String>>> MAGAZINE_ROUNDS =
            register("magazine_rounds", Codec.STRING.listOf(), ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()));

    /**
     * Mods installed on a weapon, in slot order.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<InstalledMod>>> WEAPON_MODS =
            register("weapon_mods", InstalledMod.CODEC.listOf(), InstalledMod.STREAM_CODEC.apply(ByteBufCodecs.list()));

    /**
     * Set on items found during a raid.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> IN_RAID =
            register("in_raid", Codec.BOOL, ByteBufCodecs.BOOL);

    /**
     * Builds each type inside the supplier, so DataComponentType.builder runs when the registry
     * event fires rather than at class load. The bound on streamCodec accepts plain buffer codecs
     * such as ByteBufCodecs.INT as well as registry-aware ones.
     */
    private static <T> DeferredHolder<DataComponentType<?>, DataComponentType<T>> register(
            String name, Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        // The name becomes the path of the registry id. A repeated name makes DeferredRegister
        // throw while the class initialises.
        return DATA_COMPONENTS.register(name,
                () -> DataComponentType.<T>builder().persistent(codec).networkSynchronized(streamCodec).build());
    }

    /**
     * Call once with the mod event bus during mod construction, before ModItems.register.
     */
    public static void register(IEventBus eventBus) {
        // Must run exactly once, because DeferredRegister refuses to be attached to a second event
        // bus.
        DATA_COMPONENTS.register(eventBus);
    }
}
