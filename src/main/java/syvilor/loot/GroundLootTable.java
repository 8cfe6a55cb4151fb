/*
 * Holds fixed ground-loot spawn tables keyed by dimension name, built once when the class
 * initialises. Each key maps to spawn points, and each point pairs a block position with entries
 * that combine a stack-making lambda and a percentage chance. The lambdas run only when a stack is
 * requested, so item registry lookups and random amounts happen at that moment, not when the table
 * is built. Each numbered variant reuses a subset of the positions listed in its base "skadowsky"
 * or "factory" table, with its own entries and chances. Skadowsky points all sit at y 35 and
 * factory points all at y 64.
 */
package syvilor.loot;

import syvilor.items.ModItems;
import syvilor.items.currency.BScoinItem;
import syvilor.items.currency.RublesItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/**
 * Defines all hardcoded ground loot spawn points per dimension.
 */
public class GroundLootTable {

    /**
     * Built once during class initialisation. Keys are matched exactly: "skadowsky" and "factory"
     * have no namespace, while the numbered variants use "syvilor:", so a lookup only finds
     * an entry when its key has the same form.
     */
    public static final Map<String, List<GroundLootSpawnPoint>> TABLES = buildTables();

    /**
     * Fills one HashMap with seven keys: the base skadowsky table plus three numbered variants,
     * and the base factory table plus three numbered variants. Each value is an immutable List.of
     * of spawn points kept in the order written, though the map's own key order is unspecified. A
     * chance is a per-entry percentage that GroundLootEntry.rolls tests as nextInt(100) < chance,
     * so the chances at one spawn point need not total 100. The first skadowsky point lists 70,
     * 45, 5, 8, 10 and 20, which sum to 158. Reusing a key in a later put would silently replace
     * the earlier list.
     */
    private static Map<String, List<GroundLootSpawnPoint>> buildTables() {
        // Random amounts follow the form base + nextInt(n), which gives values from base up to
        // base + n − 1. RublesItem.create(500 + nextInt(3000)) yields 500 to 3499 and
        // BScoinItem.create(1 + nextInt(3)) yields 1 to 3. The 12x70 buckshot stack of 1 +
        // nextInt(6) holds 1 to 6 rounds. Every lambda builds a new Random on each call, so two
        // stacks made from the same entry roll independently and no generator is kept between
        // spawns.
        Map<String, List<GroundLootSpawnPoint>> map = new HashMap<>();

        // =====================================================================
        //  SKADOWSKY
        // =====================================================================

        // SKADOWSKY (base)
        map.put("skadowsky", List.of(
                spawn(new BlockPos(200, 35, 100),
                        entry(() -> RublesItem.create(500 + new Random().nextInt(3000)), 70),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),           45),
                        entry(() -> new ItemStack(ModItems.COMMANDO.get()),               5),
                        entry(() -> new ItemStack(ModItems.SCAVBACKPACK.get()),            8),
                        entry(() -> ContainerLootGenerator.createLootWeapon(ModItems.MP133.get(), new Random()), 10),
                        entry(() -> new ItemStack(ModItems.AMMO_12X70_BUCKSHOT.get(), 1 + new Random().nextInt(6)), 20)
                ),
                spawn(new BlockPos(250, 35, 50),
                        entry(() -> RublesItem.create(1000 + new Random().nextInt(5000)), 60),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),           40),
                        entry(() -> new ItemStack(ModItems.AKM_MAG_30.get()),            25),
                        entry(() -> roll762x39Ammo(3, 10), 30),
                        entry(() -> BScoinItem.create(1 + new Random().nextInt(3)),       10),
                        entry(() -> new ItemStack(ModItems.PACA.get()),                   7)
                ),
                spawn(new BlockPos(300, 35, -100),
                        entry(() -> RublesItem.create(2000 + new Random().nextInt(8000)), 50),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),            50),
                        entry(() -> new ItemStack(ModItems.THUNDERBOLT.get()),             6),
                        entry(() -> new ItemStack(ModItems.BERKUT.get()),                  5),
                        entry(() -> new ItemStack(ModItems.MBSS_UCP.get()),                5)
                ),
                spawn(new BlockPos(350, 35, 0),
                        entry(() -> RublesItem.create(800 + new Random().nextInt(2000)), 65),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),           45),
                        entry(() -> new ItemStack(ModItems.AKM_MAG_30.get()),            20),
                        entry(() -> roll762x39Ammo(3, 8), 25),
                        entry(() -> new ItemStack(ModItems.COMTAC_2.get()),              12),
                        entry(() -> new ItemStack(ModItems.GHOST_BALACLAVA.get()),        8)
                ),
                spawn(new BlockPos(180, 35, -50),
                        entry(() -> RublesItem.create(500 + new Random().nextInt(1500)), 75),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),           35),
                        entry(() -> new ItemStack(ModItems.AFGLASS.get()),               15),
                        entry(() -> BScoinItem.create(1 + new Random().nextInt(2)),       8)
                ),
                spawn(new BlockPos(420, 35, 80),
                        entry(() -> RublesItem.create(3000 + new Random().nextInt(10000)), 40),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),              30),
                        entry(() -> new ItemStack(ModItems.SECURE_CONTAINER_ALPHA.get()),    3),
                        entry(() -> new ItemStack(ModItems.PACA.get()),                     10)
                ),
                spawn(new BlockPos(-200, 35, 150),
                        entry(() -> RublesItem.create(500 + new Random().nextInt(2000)), 70),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),           50),
                        entry(() -> new ItemStack(ModItems.BEAR_CAP_BLK.get()),          20),
                        entry(() -> new ItemStack(ModItems.COMMANDO.get()),               6)
                ),
                spawn(new BlockPos(-300, 35, 80),
                        entry(() -> RublesItem.create(1500 + new Random().nextInt(4000)), 55),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),            45),
                        entry(() -> new ItemStack(ModItems.THUNDERBOLT.get()),             7),
                        entry(() -> roll762x39Ammo(2, 8), 20),
                        entry(() -> BScoinItem.create(1 + new Random().nextInt(4)),       12)
                ),
                spawn(new BlockPos(-350, 35, -20),
                        entry(() -> RublesItem.create(2000 + new Random().nextInt(6000)), 45),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),            40),
                        entry(() -> new ItemStack(ModItems.SCAVBACKPACK.get()),           10),
                        entry(() -> new ItemStack(ModItems.AKM_MAG_30.get()),             22),
                        entry(() -> roll762x39Ammo(3, 10), 28),
                        entry(() -> new ItemStack(ModItems.COMTAC_2.get()),              15)
                ),
                spawn(new BlockPos(-400, 35, 100),
                        entry(() -> RublesItem.create(1000 + new Random().nextInt(3000)), 60),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),            55),
                        entry(() -> new ItemStack(ModItems.BERKUT.get()),                  4),
                        entry(() -> new ItemStack(ModItems.MBSS_UCP.get()),                4),
                        entry(() -> new ItemStack(ModItems.AFGLASS.get()),                12)
                )
        ));

        // SKADOWSKY_1
        map.put("syvilor:skadowsky_1", List.of(
                spawn(new BlockPos(200, 35, 100),
                        entry(() -> RublesItem.create(1000 + new Random().nextInt(5000)), 80),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),           50),
                        entry(() -> new ItemStack(ModItems.COMMANDO.get()),              10),
                        entry(() -> new ItemStack(ModItems.THUNDERBOLT.get()),            8),
                        entry(() -> new ItemStack(ModItems.BERKUT.get()),                 7),
                        entry(() -> new ItemStack(ModItems.MBSS_UCP.get()),               7)
                ),
                spawn(new BlockPos(300, 35, -100),
                        entry(() -> RublesItem.create(1500 + new Random().nextInt(6000)), 60),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),            55),
                        entry(() -> new ItemStack(ModItems.PACA.get()),                   8),
                        entry(() -> BScoinItem.create(1 + new Random().nextInt(4)),       12)
                ),
                spawn(new BlockPos(420, 35, 80),
                        entry(() -> RublesItem.create(2000 + new Random().nextInt(8000)), 45),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),            35),
                        entry(() -> new ItemStack(ModItems.SECURE_CONTAINER_ALPHA.get()),  5),
                        entry(() -> new ItemStack(ModItems.AFGLASS.get()),               15)
                )
        ));

        // SKADOWSKY_2
        map.put("syvilor:skadowsky_2", List.of(
                spawn(new BlockPos(-200, 35, 150),
                        entry(() -> RublesItem.create(500 + new Random().nextInt(2000)), 75),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),           50),
                        entry(() -> new ItemStack(ModItems.COMTAC_2.get()),              15),
                        entry(() -> new ItemStack(ModItems.BEAR_CAP_BLK.get()),          22)
                ),
                spawn(new BlockPos(-350, 35, -20),
                        entry(() -> RublesItem.create(2000 + new Random().nextInt(6000)), 50),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),            40),
                        entry(() -> new ItemStack(ModItems.GHOST_BALACLAVA.get()),        12),
                        entry(() -> new ItemStack(ModItems.PACA.get()),                   8)
                ),
                spawn(new BlockPos(-400, 35, 100),
                        entry(() -> RublesItem.create(800 + new Random().nextInt(2000)), 65),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),           55),
                        entry(() -> new ItemStack(ModItems.SCAVBACKPACK.get()),          10),
                        entry(() -> BScoinItem.create(1 + new Random().nextInt(3)),      10)
                )
        ));

        // SKADOWSKY_3
        map.put("syvilor:skadowsky_3", List.of(
                spawn(new BlockPos(180, 35, -50),
                        entry(() -> RublesItem.create(1500 + new Random().nextInt(4000)), 70),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),            40),
                        entry(() -> new ItemStack(ModItems.AFGLASS.get()),                18),
                        entry(() -> new ItemStack(ModItems.COMMANDO.get()),                8)
                ),
                spawn(new BlockPos(350, 35, 0),
                        entry(() -> RublesItem.create(1000 + new Random().nextInt(3000)), 60),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),            45),
                        entry(() -> new ItemStack(ModItems.COMTAC_2.get()),               14),
                        entry(() -> BScoinItem.create(1 + new Random().nextInt(5)),       15)
                ),
                spawn(new BlockPos(250, 35, 50),
                        entry(() -> RublesItem.create(500 + new Random().nextInt(1500)), 80),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),           45),
                        entry(() -> ContainerLootGenerator.createLootWeapon(ModItems.MP133.get(), new Random()), 12),
                        entry(() -> new ItemStack(ModItems.THUNDERBOLT.get()),             7)
                )
        ));

        // =====================================================================
        //  FACTORY
        // =====================================================================

        map.put("factory", List.of(
                spawn(new BlockPos(-50, 64, 0),
                        entry(() -> RublesItem.create(300 + new Random().nextInt(2000)), 75),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),            50),
                        entry(() -> new ItemStack(ModItems.COMMANDO.get()),                8),
                        entry(() -> roll762x39Ammo(2, 8), 20),
                        entry(() -> BScoinItem.create(1 + new Random().nextInt(2)),        5)
                ),
                spawn(new BlockPos(20, 64, -30),
                        entry(() -> RublesItem.create(500 + new Random().nextInt(3000)), 65),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),            55),
                        entry(() -> new ItemStack(ModItems.AKM_MAG_30.get()),             18),
                        entry(() -> roll762x39Ammo(2, 8), 22),
                        entry(() -> new ItemStack(ModItems.PACA.get()),                    6),
                        entry(() -> new ItemStack(ModItems.COMTAC_2.get()),               10)
                ),
                spawn(new BlockPos(60, 64, 20),
                        entry(() -> RublesItem.create(1000 + new Random().nextInt(4000)), 55),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),             45),
                        entry(() -> new ItemStack(ModItems.THUNDERBOLT.get()),              5),
                        entry(() -> new ItemStack(ModItems.GHOST_BALACLAVA.get()),          8)
                ),
                spawn(new BlockPos(-30, 64, 30),
                        entry(() -> RublesItem.create(200 + new Random().nextInt(1000)), 80),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),            60),
                        entry(() -> new ItemStack(ModItems.AFGLASS.get()),               15),
                        entry(() -> new ItemStack(ModItems.BEAR_CAP_BLK.get()),          18)
                ),
                spawn(new BlockPos(40, 64, -10),
                        entry(() -> RublesItem.create(800 + new Random().nextInt(2500)), 60),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),            50),
                        entry(() -> new ItemStack(ModItems.SCAVBACKPACK.get()),            7),
                        entry(() -> new ItemStack(ModItems.AKM_MAG_30.get()),             20),
                        entry(() -> roll762x39Ammo(3, 8), 25),
                        entry(() -> BScoinItem.create(1 + new Random().nextInt(3)),        8)
                )
        ));

        // FACTORY_1
        map.put("syvilor:factory_1", List.of(
                spawn(new BlockPos(-50, 64, 0),
                        entry(() -> RublesItem.create(800 + new Random().nextInt(3000)), 80),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),           55),
                        entry(() -> new ItemStack(ModItems.THUNDERBOLT.get()),            8),
                        entry(() -> new ItemStack(ModItems.BERKUT.get()),                 6),
                        entry(() -> new ItemStack(ModItems.MBSS_UCP.get()),               6)
                ),
                spawn(new BlockPos(60, 64, 20),
                        entry(() -> RublesItem.create(1000 + new Random().nextInt(5000)), 60),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),            50),
                        entry(() -> new ItemStack(ModItems.PACA.get()),                   8),
                        entry(() -> BScoinItem.create(1 + new Random().nextInt(3)),       10)
                ),
                spawn(new BlockPos(40, 64, -10),
                        entry(() -> RublesItem.create(500 + new Random().nextInt(2000)), 70),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),           55),
                        entry(() -> new ItemStack(ModItems.SCAVBACKPACK.get()),          10),
                        entry(() -> new ItemStack(ModItems.AFGLASS.get()),               18)
                )
        ));

        // FACTORY_2
        map.put("syvilor:factory_2", List.of(
                spawn(new BlockPos(20, 64, -30),
                        entry(() -> RublesItem.create(500 + new Random().nextInt(3000)), 70),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),           55),
                        entry(() -> new ItemStack(ModItems.COMTAC_2.get()),              12),
                        entry(() -> new ItemStack(ModItems.COMMANDO.get()),               8)
                ),
                spawn(new BlockPos(-30, 64, 30),
                        entry(() -> RublesItem.create(300 + new Random().nextInt(1500)), 80),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),           60),
                        entry(() -> new ItemStack(ModItems.BEAR_CAP_BLK.get()),          20),
                        entry(() -> new ItemStack(ModItems.GHOST_BALACLAVA.get()),       10)
                )
        ));

        // FACTORY_3
        map.put("syvilor:factory_3", List.of(
                spawn(new BlockPos(40, 64, -10),
                        entry(() -> RublesItem.create(1200 + new Random().nextInt(5000)), 65),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),             50),
                        entry(() -> new ItemStack(ModItems.THUNDERBOLT.get()),              7),
                        entry(() -> new ItemStack(ModItems.SCAVBACKPACK.get()),             9),
                        entry(() -> BScoinItem.create(1 + new Random().nextInt(4)),        12)
                ),
                spawn(new BlockPos(-50, 64, 0),
                        entry(() -> RublesItem.create(500 + new Random().nextInt(2000)), 75),
                        entry(() -> new ItemStack(ModItems.M9A3_MAG_17.get()),           50),
                        entry(() -> new ItemStack(ModItems.PACA.get()),                   7),
                        entry(() -> new ItemStack(ModItems.COMTAC_2.get()),              12)
                )
        ));

        // The returned map becomes TABLES. Building it runs none of the suppliers: it only creates
        // records and lambdas, and does not call ModItems getters or the currency factories until
        // a stack is made. The MP133 entries call ContainerLootGenerator.createLootWeapon with a
        // fresh Random at that later point, and the 7.62x39 entries reach LootValueTier through
        // roll762x39Ammo in the same deferred way.
        return map;
    }

    // ── Builder helpers ───────────────────────────────────────────────────────

    private static GroundLootSpawnPoint spawn(BlockPos pos, GroundLootEntry... entries) {
        // Copies the varargs array into an immutable List.of, keeping entry order as written.
        // List.of throws a NullPointerException on a null element, so every entry passed here must
        // be non-null. A call with no entries yields a spawn point with an empty list, and the
        // BlockPos is stored exactly as given.
        return new GroundLootSpawnPoint(pos, List.of(entries));
    }

    /**
     * Wraps the lambda and chance without checking the range. Because rolls compares nextInt(100)
     * < chance, a chance of 0 or less never rolls and 100 or more always rolls. A chance of 5
     * succeeds only when the draw is 0 to 4, which is five draws in a hundred.
     */
    private static GroundLootEntry entry(Supplier<ItemStack> item, int chance) {
        // The record keeps this supplier itself, so createStack re-invokes the same lambda on
        // every call, and each call can produce a different amount.
        return new GroundLootEntry(item, chance);
    }

    /**
     * Delegates 7.62x39 stack creation to LootValueTier with a fresh Random, passing minCount and
     * extraCount unchanged; the resulting count is decided there. It is called only from inside
     * entry lambdas, so each stack creation rolls anew. For example, the base skadowsky points use
     * (3, 10) and (3, 8), while several factory points use (2, 8).
     */
    private static ItemStack roll762x39Ammo(int minCount, int extraCount) {
        return LootValueTier.roll762x39Ammo(new Random(), minCount, extraCount);
    }
}
