/*
 * Builds the trader catalogue from fixed tables and caches it. buildBase fills one Table per
 * trader in that trader's currency and turns each into a Trader. getAll passes the whole list once
 * through TraderOfferManager.applyOverrides and keeps the result in a static field. refresh clears
 * that field and two price caches, so the next getAll rebuilds from the tables and the current
 * overrides. Order carries meaning: trader order sets the tab order, and row order within sells
 * sets the offer index a purchase sends.
 */
package syvilor.gui.trade;

import syvilor.items.ModItems;
import syvilor.items.tool.DogtagItem;
import syvilor.repair.RepairSystem;
import syvilor.trade.TraderOfferManager;
import syvilor.trade.TraderPriceIndex;
import syvilor.trade.TraderReputationData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The traders and their base offer tables, with the live overrides of
 * {@link TraderOfferManager} applied on top. Used on both sides.
 *
 * <pre>
 * sells : what the trader sells to the player (price = unit price, minLevel = trader loyalty level)
 * buys  : what the trader buys from the player (the first offer for an item sets the price)
 * levelReq[i] : player level for loyalty level i + 2
 * repReq[i]   : trader reputation for loyalty level i + 2
 * </pre>
 *
 * Peacekeeper trades in USD; everyone else in roubles.
 */
public final class TraderData {

    /**
     * Every Offer carries one; the screen prints its name next to each price.
     */
    public enum Currency {
        RUB,
        USD,
        EUR
    }

    /**
     * One row of a trader table. priceRubles is the unit price in the offer's own currency,
     * despite the name.
     */
    public record Offer(Supplier<Item> item, int priceRubles, int minLevel, Currency currency) {
        /** A single unit of the offered item. */
        public ItemStack createStack() {
            // The supplier is resolved on every call, so the item is looked up only when a stack
            // is made.
            return new ItemStack(item.get());
        }
    }

    /**
     * sells and buys arrive as List.copyOf snapshots from Table.build, while levelReq and repReq
     * are kept as the arrays passed in; entry i of each belongs to loyalty level i + 2.
     */
    public record Trader(
            String id,
            String name,
            int maxLevel,
            String description,
            String faction,
            List<Offer> sells,
            List<Offer> buys,
            int[] levelReq,
            float[] repReq
    ) {}

    /** Null until the first getAll, and again after refresh. */
    private static List<Trader> traders;

    /**
     * Static members only.
     */
    private TraderData() {}

    /** All traders with overrides applied; built on first use and kept until {@link #refresh()}. */
    public static List<Trader> getAll() {
        // The field is read once into a local, so the method returns the list it checked or built
        // even if refresh nulls the field in between.
        List<Trader> list = traders;
        if (list == null) {
            // Overrides always apply to a freshly built base list, so each rebuild starts from the
            // tables below rather than from an earlier overridden list.
            list = TraderOfferManager.applyOverrides(buildBase());
            traders = list;
        }
        return list;
    }

    /**
     * Rebuilds the trader list on next use (after overrides change) and drops the price caches
     * built from it.
     */
    public static void refresh() {
        // The two caches are dropped at once, while the trader list is rebuilt lazily on the next
        // getAll.
        traders = null;
        TraderPriceIndex.invalidate();
        RepairSystem.invalidatePriceCache();
    }

    // ====================================================================
    // Base tables
    // ====================================================================

    private static List<Trader> buildBase() {
        // Traders are appended in tab order, and each table's sell rows keep the order written
        // here.
        List<Trader> list = new ArrayList<>();

        // ── Prapor: weapons, magazines, ammo, grenades ──
        Table prapor = new Table(Currency.RUB);
        // A sell row is item, unit price and minimum loyalty level: the MP133 costs 22000 from
        // level 1, and the AK74M needs level 4.
        prapor.sell(ModItems.MP133, 22000, 1);
        prapor.sell(ModItems.VPO_136, 28000, 1);
        prapor.sell(ModItems.AKM, 45000, 2);
        prapor.sell(ModItems.AK74, 42000, 2);
        prapor.sell(ModItems.SAIGA12K, 52000, 3);
        prapor.sell(ModItems.AK74M, 60000, 4);
        prapor.sell(ModItems.AKM_MAG_30, 3500, 1);
        prapor.sell(ModItems.AK74_MAG_30, 3200, 1);
        prapor.sell(ModItems.SAIGA12_MAG_5, 2500, 2);
        prapor.sell(ModItems.AMMO_12X70_BUCKSHOT, 60, 1);
        prapor.sell(ModItems.AMMO_7_62X39_FMJ, 90, 1);
        prapor.sell(ModItems.AMMO_7_62X39_PS, 150, 2);
        prapor.sell(ModItems.AMMO_5_45X39_FMJ, 85, 1);
        prapor.sell(ModItems.AMMO_5_45X39_PS, 140, 2);
        prapor.sell(ModItems.AMMO_7_62X39_BP, 420, 4);
        prapor.sell(ModItems.F1_GRENADE, 9500, 2);
        // Buy-back prices sit well below sell prices: the AKM sells at 45000 and is bought back at
        // 18000.
        prapor.buy(ModItems.AKM, 18000);
        prapor.buy(ModItems.AK74, 16000);
        prapor.buy(ModItems.MP133, 8000);
        prapor.buy(ModItems.AKM_MAG_30, 1200);
        prapor.buy(ModItems.AK74_MAG_30, 1100);
        prapor.buy(ModItems.F1_GRENADE, 3500);
        // Both dogtag kinds are bought at the same per-level rouble constant.
        prapor.buy(ModItems.BEAR_DOGTAG, DogtagItem.SELL_PRICE_PER_LEVEL_RUB);
        prapor.buy(ModItems.USEC_DOGTAG, DogtagItem.SELL_PRICE_PER_LEVEL_RUB);
        // By player level, Prapor reaches loyalty 2 at 15, 3 at 26 and 4 at 36, each still capped
        // by the level REP_PRAPOR gives for the player's reputation.
        list.add(prapor.build("prapor", "Prapor", "Supplies weapons, ammunition and grenades.", "BEAR",
                new int[] { 15, 26, 36 }, TraderReputationData.REP_PRAPOR));

        // ── Therapist: medicine and provisions ──
        Table therapist = new Table(Currency.RUB);
        // The medical rows are all level 1 here, and price and level rise together further down
        // the table.
        therapist.sell(ModItems.BANDAGE, 1200, 1);
        therapist.sell(ModItems.ANALGIN, 2500, 1);
        therapist.sell(ModItems.AI2, 3000, 1);
        therapist.sell(ModItems.SPLINT, 1800, 1);
        therapist.sell(ModItems.ARMY_BANDAGE, 1600, 1);
        therapist.sell(ModItems.TOURNIQUET, 2000, 1);
        therapist.sell(ModItems.CAR_FIRST_AID_KIT, 7000, 2);
        therapist.sell(ModItems.IBUPROFEN, 8000, 2);
        therapist.sell(ModItems.SALEWA, 14000, 2);
        therapist.sell(ModItems.IFAK, 16000, 3);
        therapist.sell(ModItems.AFAK, 22000, 3);
        therapist.sell(ModItems.SURV12, 45000, 4);
        therapist.sell(ModItems.GRIZZLY, 48000, 4);
        therapist.sell(ModItems.WATER_BOTTLE, 1500, 1);
        therapist.sell(ModItems.ARMY_CRACKERS, 1200, 1);
        therapist.sell(ModItems.CANNED_BEEF_STEW_SMALL, 3000, 1);
        therapist.sell(ModItems.MRE, 9000, 2);
        therapist.buy(ModItems.BANDAGE, 500);
        therapist.buy(ModItems.ANALGIN, 1000);
        therapist.buy(ModItems.AI2, 1200);
        therapist.buy(ModItems.IFAK, 6500);
        therapist.buy(ModItems.SALEWA, 6000);
        therapist.buy(ModItems.GRIZZLY, 20000);
        // Many buy rows have no matching sell row, so these items can only be sold to this trader,
        // not bought from it.
        therapist.buy(ModItems.PILE_OF_MEDS, 9000);
        therapist.buy(ModItems.MEDICAL_TOOLS, 7000);
        therapist.buy(ModItems.DISPOSABLE_SYRINGE, 3000);
        therapist.buy(ModItems.SALINE_SOLUTION, 6000);
        therapist.buy(ModItems.OPHTHALMOSCOPE, 30000);
        // The highest buy price in all the tables.
        therapist.buy(ModItems.LEDX_SKIN_TRANSILLUMINATOR, 250000);
        therapist.buy(ModItems.WATER_BOTTLE, 600);
        therapist.buy(ModItems.MRE, 4000);
        therapist.buy(ModItems.CONDENSED_MILK, 5000);
        // Therapist's thresholds of 13, 24 and 35 are the lowest first step of any trader.
        list.add(therapist.build("therapist", "Therapist", "Medicine, provisions and medical supplies.", "NEUTRAL",
                new int[] { 13, 24, 35 }, TraderReputationData.REP_THERAPIST));

        // ── Skier: electronics, valuables, pistols ──
        Table skier = new Table(Currency.RUB);
        skier.sell(ModItems.GLOCK17, 24000, 1);
        skier.sell(ModItems.GLOCK17_MAG_17, 2400, 1);
        // Ammo rows price a single round; the screen multiplies by the chosen quantity, so 100
        // rounds at 70 cost 7000.
        skier.sell(ModItems.AMMO_9X19_PST, 70, 1);
        skier.sell(ModItems.SAIGA9, 30000, 2);
        skier.sell(ModItems.AKS_74U, 38000, 2);
        skier.sell(ModItems.AKS74U_B11_HANDGUARD, 6000, 2);
        skier.sell(ModItems.VITYAZ, 48000, 3);
        skier.sell(ModItems.VITYAZ_MAG_30, 3600, 3);
        skier.buy(ModItems.PRINTED_CIRCUIT_BOARD, 9000);
        skier.buy(ModItems.BUNDLE_OF_WIRES, 4500);
        skier.buy(ModItems.CAPACITORS, 5500);
        skier.buy(ModItems.PC_CPU, 11000);
        skier.buy(ModItems.SSD_DRIVE, 14000);
        skier.buy(ModItems.DAMAGED_HARD_DRIVE, 5000);
        skier.buy(ModItems.DVD_DRIVE, 7000);
        skier.buy(ModItems.MILITARY_FLASH_DRIVE, 40000);
        skier.buy(ModItems.SECURE_FLASH_DRIVE, 22000);
        skier.buy(ModItems.GOLDEN_NECK_CHAIN, 16000);
        skier.buy(ModItems.CHAINLET, 6000);
        skier.buy(ModItems.ROLER_SUBMARINER_WATCH, 22000);
        skier.buy(ModItems.BRONZE_LION_FIGURINE, 45000);
        skier.buy(ModItems.GOLDEN_ROOSTER_FIGURINE, 38000);
        skier.buy(ModItems.CAT_FIGURINE, 50000);
        skier.buy(ModItems.HORSE_FIGURINE, 12000);
        skier.buy(ModItems.ANTIQUE_TEAPOT, 16000);
        skier.buy(ModItems.GOLD_SKULL_RING, 20000);
        // Skier buys the GLOCK17 back at 9000 against its 24000 sell price.
        skier.buy(ModItems.GLOCK17, 9000);
        list.add(skier.build("skier", "Skier", "Deals in electronics, valuables and compact weapons.", "NEUTRAL",
                new int[] { 15, 28, 38 }, TraderReputationData.REP_SKIER));

        // ── Peacekeeper: western gear, paid in dollars ──
        Table peacekeeper = new Table(Currency.USD);
        // Every Peacekeeper row is a dollar amount, which is why the numbers are small: one
        // AMMO_9X19_M882 round costs 1.
        peacekeeper.sell(ModItems.M9A3, 180, 1);
        peacekeeper.sell(ModItems.M9A3_MAG_17, 20, 1);
        peacekeeper.sell(ModItems.AMMO_9X19_M882, 1, 1);
        peacekeeper.sell(ModItems.MP5, 350, 2);
        peacekeeper.sell(ModItems.MP5_MAG_30, 30, 2);
        peacekeeper.sell(ModItems.AMMO_5_56X45_M855, 2, 2);
        peacekeeper.sell(ModItems.EOTECH_XPS3_2, 450, 3);
        peacekeeper.sell(ModItems.MFI_HK_MOUNT, 40, 3);
        peacekeeper.sell(ModItems.M67_GRENADE, 90, 3);
        peacekeeper.sell(ModItems.VPO_101, 420, 3);
        peacekeeper.sell(ModItems.VPO101_MAG_5, 25, 3);
        peacekeeper.sell(ModItems.AMMO_7_62X51_M80, 3, 3);
        peacekeeper.sell(ModItems.AMMO_7_62X51_M61, 8, 4);
        // The dogtag rows here use the USD constant, listed in the opposite order to Prapor's;
        // each item has only one row per trader, so the first-match rule gives the same result
        // either way.
        peacekeeper.buy(ModItems.USEC_DOGTAG, DogtagItem.SELL_PRICE_PER_LEVEL_USD);
        peacekeeper.buy(ModItems.BEAR_DOGTAG, DogtagItem.SELL_PRICE_PER_LEVEL_USD);
        peacekeeper.buy(ModItems.MILITARY_COFDM_TRANSMITTER, 300);
        peacekeeper.buy(ModItems.MILITARY_GYROTACHOMETER, 220);
        peacekeeper.buy(ModItems.VIRTEX_PROGRAMMABLE_PROCESSOR, 400);
        peacekeeper.buy(ModItems.INTELLIGENCE_FOLDER, 350);
        peacekeeper.buy(ModItems.TOPOGRAPHIC_SURVEY_MAPS, 200);
        // The faction is plain text stored on the Trader; nothing in these files reads it.
        list.add(peacekeeper.build("peacekeeper", "Peacekeeper", "Western weapons and gear, paid in dollars.", "USEC",
                new int[] { 14, 23, 37 }, TraderReputationData.REP_PEACEKEEPER));

        // ── Ragman: clothing, armor, rigs, backpacks ──
        Table ragman = new Table(Currency.RUB);
        ragman.sell(ModItems.SCAV_VEST, 6000, 1);
        ragman.sell(ModItems.SCAVBACKPACK, 7000, 1);
        ragman.sell(ModItems.GHOST_BALACLAVA, 4500, 1);
        ragman.sell(ModItems.BEAR_CAP_BLK, 3000, 1);
        ragman.sell(ModItems.USEC_CAP_COYOTE, 3000, 1);
        ragman.sell(ModItems.PACA, 22000, 1);
        ragman.sell(ModItems.POYAS_RIG, 9000, 1);
        ragman.sell(ModItems.MBSS_UCP, 14000, 2);
        ragman.sell(ModItems.UMKA, 26000, 2);
        ragman.sell(ModItems.KOLPAK_1S_RIOT_HELMET, 12000, 2);
        ragman.sell(ModItems.PILGRIM, 45000, 3);
        ragman.sell(ModItems.UNTAR_HELMET, 28000, 3);
        ragman.sell(ModItems.MF_UNTAR, 42000, 3);
        ragman.sell(ModItems.BERKUT, 24000, 3);
        ragman.sell(ModItems.COMMANDO, 33000, 3);
        // The most expensive sell row in the tables, gated at loyalty level 4.
        ragman.sell(ModItems.HEXGRID_PLATE_CARRIER, 160000, 4);
        ragman.sell(ModItems.SIX_SH_118, 80000, 4);
        ragman.buy(ModItems.PACA, 9000);
        ragman.buy(ModItems.SCAV_VEST, 2400);
        ragman.buy(ModItems.SCAVBACKPACK, 2800);
        ragman.buy(ModItems.MBSS_UCP, 5500);
        ragman.buy(ModItems.PILGRIM, 18000);
        ragman.buy(ModItems.BERKUT, 9500);
        ragman.buy(ModItems.UMKA, 10000);
        ragman.buy(ModItems.COMMANDO, 13000);
        ragman.buy(ModItems.THUNDERBOLT, 12000);
        ragman.buy(ModItems.SECURITY, 5000);
        ragman.buy(ModItems.UNTAR_HELMET, 11000);
        ragman.buy(ModItems.ARMOR_6B23_1, 25000);
        ragman.buy(ModItems.FLEECE_FABRIC, 9000);
        ragman.buy(ModItems.RIPSTOP_FABRIC, 12000);
        ragman.buy(ModItems.ARAMID_FIBER_FABRIC, 11000);
        ragman.buy(ModItems.CORDURA_POLYAMIDE_FABRIC, 10000);
        ragman.buy(ModItems.PARACORD, 7000);
        ragman.buy(ModItems.SEWING_KIT, 6000);
        // Ragman's first threshold, 17, is higher than every other trader's except Mechanic's 20.
        list.add(ragman.build("ragman", "Ragman", "Clothing, body armor, rigs and backpacks.", "NEUTRAL",
                new int[] { 17, 32, 42 }, TraderReputationData.REP_RAGMAN));

        // ── Mechanic: weapon parts, mods, tools ──
        Table mechanic = new Table(Currency.RUB);
        mechanic.sell(ModItems.GLOCK17_SLIDE, 8000, 1);
        mechanic.sell(ModItems.AKS74U_WOODEN_HANDGUARD, 3500, 1);
        mechanic.sell(ModItems.OP_SKS_DOVETAIL_MOUNT, 5000, 2);
        mechanic.sell(ModItems.OP_SKS, 30000, 2);
        mechanic.sell(ModItems.VPO_209, 36000, 2);
        mechanic.sell(ModItems.AMMO_366_TKM_FMJ, 110, 2);
        mechanic.sell(ModItems.AMMO_366_TKM_AP_M, 380, 4);
        mechanic.sell(ModItems.AK74_6L23_MAG_30, 4200, 3);
        mechanic.sell(ModItems.WD40, 6000, 1);
        mechanic.sell(ModItems.TOOLSET, 15000, 2);
        mechanic.sell(ModItems.BODY_ARMOR_REPAIR_KIT, 40000, 3);
        mechanic.buy(ModItems.WEAPON_PARTS, 12000);
        mechanic.buy(ModItems.METAL_SPARE_PARTS, 5000);
        mechanic.buy(ModItems.BOLTS, 4000);
        mechanic.buy(ModItems.SCREW_NUTS, 3000);
        mechanic.buy(ModItems.PACK_OF_SCREWS, 3500);
        mechanic.buy(ModItems.PACK_OF_NAILS, 2500);
        mechanic.buy(ModItems.DUCT_TAPE, 4000);
        mechanic.buy(ModItems.INSULATING_TAPE, 5000);
        mechanic.buy(ModItems.WD40, 3000);
        mechanic.buy(ModItems.WRENCH, 6000);
        mechanic.buy(ModItems.PLIERS_ELITE, 20000);
        mechanic.buy(ModItems.ELECTRIC_MOTOR, 25000);
        mechanic.buy(ModItems.ELECTRIC_DRILL, 15000);
        mechanic.buy(ModItems.GUNPOWDER_KITE, 12000);
        mechanic.buy(ModItems.FIREKLEAN_GUN_LUBE, 9000);
        mechanic.buy(ModItems.SIX_KH5_BAYONET, 3000);
        // A buy row can cover an item another trader sells: Prapor sells the SAIGA12K at 52000 and
        // Mechanic buys it at 20000.
        mechanic.buy(ModItems.SAIGA12K, 20000);
        mechanic.buy(ModItems.VPO_136, 11000);
        // Mechanic needs player levels 20, 30 and 40, the highest first step of any trader.
        list.add(mechanic.build("mechanic", "Mechanic", "Weapon parts, modifications and tools.", "NEUTRAL",
                new int[] { 20, 30, 40 }, TraderReputationData.REP_MECHANIC));

        // ── Jaeger: hunting weapons and survival supplies ──
        Table jaeger = new Table(Currency.RUB);
        jaeger.sell(ModItems.MOSIN, 26000, 1);
        // Row order does not follow level: a level-2 ammo row sits between two level-1 rifles, and
        // the list shows them in exactly this order.
        jaeger.sell(ModItems.AMMO_7_62X54R_LPS, 250, 2);
        jaeger.sell(ModItems.SKS, 32000, 1);
        jaeger.sell(ModItems.PU_SCOPE_3_5X, 12000, 2);
        jaeger.sell(ModItems.PU_SCOPE_RING_MOUNT, 4000, 2);
        jaeger.sell(ModItems.MOSIN_KOCHETOV_MOUNT, 6000, 2);
        jaeger.sell(ModItems.AMMO_12X70_LEAD_SLUG, 120, 2);
        jaeger.sell(ModItems.EMERGENCY_WATER_RATION, 5000, 1);
        jaeger.sell(ModItems.ISKRA_RATION, 11000, 2);
        jaeger.sell(ModItems.HUNTING_MATCHES, 3500, 1);
        jaeger.buy(ModItems.MOSIN, 9000);
        jaeger.buy(ModItems.SKS, 11000);
        jaeger.buy(ModItems.CANNED_BEEF_STEW_LARGE, 6000);
        jaeger.buy(ModItems.CANNED_SPRATS, 2500);
        jaeger.buy(ModItems.INSTANT_NOODLES, 1200);
        jaeger.buy(ModItems.DRY_FUEL, 8000);
        jaeger.buy(ModItems.HUNTING_MATCHES, 1500);
        jaeger.buy(ModItems.CLASSIC_MATCHES, 1000);
        jaeger.buy(ModItems.CRICKENT_LIGHTER, 1500);
        jaeger.buy(ModItems.ZIBBO_LIGHTER, 5000);
        jaeger.buy(ModItems.WATER_FILTER, 18000);
        jaeger.buy(ModItems.VODKA, 9000);
        jaeger.buy(ModItems.WHISKEY, 11000);
        list.add(jaeger.build("jaeger", "Jaeger", "Hunting weapons and survival supplies.", "NEUTRAL",
                new int[] { 15, 22, 33 }, TraderReputationData.REP_JAEGER));

        return list;
    }

    /** Collects one trader's sell and buy rows in a single currency. */
    private static final class Table {
        /**
         * One currency per table, stamped onto every row it creates.
         */
        private final Currency currency;
        private final List<Offer> sells = new ArrayList<>();
        private final List<Offer> buys = new ArrayList<>();

        Table(Currency currency) {
            this.currency = currency;
        }

        void sell(Supplier<? extends Item> item, int price, int minLevel) {
            // item::get adapts the Supplier<? extends Item> to the Supplier<Item> that Offer
            // takes, and keeps the item lookup deferred until get is called.
            sells.add(new Offer(item::get, price, minLevel, currency));
        }

        /** Buy rows carry no level gate, so minLevel is 1. */
        void buy(Supplier<? extends Item> item, int price) {
            // Buy rows are never level-gated.
            buys.add(new Offer(item::get, price, 1, currency));
        }

        /** Every trader has 4 loyalty levels. */
        Trader build(String id, String name, String description, String faction,
                     int[] levelReq, float[] repReq) {
            // maxLevel is fixed at 4, so TradeScreen's loop reads at most the first three levelReq
            // entries. List.copyOf makes the Trader's row lists unmodifiable.
            return new Trader(id, name, 4, description, faction,
                    List.copyOf(sells), List.copyOf(buys), levelReq, repReq);
        }
    }
}
