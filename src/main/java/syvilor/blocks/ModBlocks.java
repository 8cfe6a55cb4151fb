/*
 * Declares every block the mod adds and the item that places it, held in two NeoForge deferred
 * registers that fill the block and item registries once register hands them to the mod event bus.
 * Two patterns are used: registerBlock pairs a block with a plain BlockItem, while the other
 * entries register the block directly and then, in a static block placed right after the field, a
 * custom item class wrapping it. Most blocks are LootContainerBlocks that differ only in their
 * LootContainerType, hardness, sound and whether they occlude neighbouring faces.
 */
package syvilor.blocks;

import syvilor.blocks.loot.LootContainerBlock;
import syvilor.items.BuriedBarrelItem;
import syvilor.items.FilingCabinetItem;
import syvilor.items.GroundCacheItem;
import syvilor.items.JacketItem;
import syvilor.items.MedBagItem;
import syvilor.items.MedCaseItem;
import syvilor.items.PcItem;
import syvilor.items.SafeItem;
import syvilor.items.SportsBagItem;
import syvilor.items.SupplyCrateItem;
import syvilor.items.ToolBoxItem;
import syvilor.items.WeaponBox4x4Item;
import syvilor.items.WeaponBox5x2Item;
import syvilor.items.WeaponBox5x5Item;
import syvilor.items.WeaponBox6x3Item;
import syvilor.items.WoodenCrateItem;
import syvilor.items.WoodenToolboxItem;
import syvilor.loot.LootContainerType;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Deferred registers for every block and its item. Each block and its item share the same id under
 * the "syvilor" namespace.
 */
public class ModBlocks {

    /**
     * Entries are only queued here; the returned holders resolve to real Block objects after the
     * block registry event has run, so calling get on them at class load would throw.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "syvilor");
    /**
     * Holds both the plain BlockItems from registerBlock and the custom item subclasses registered
     * in the static blocks.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "syvilor");

    // Jacket — block + custom item
    public static final java.util.function.Supplier<Block> JACKET = BLOCKS.register("jacket",
            () -> new LootContainerBlock(LootContainerType.JACKET,
                    BlockBehaviour.Properties.of().strength(0.5F).sound(SoundType.WOOL).noOcclusion()));
    static {
        // This static block must come after the JACKET field because static initialisers run in
        // source order; the lambda only calls JACKET.get when the item registry fires, which
        // happens after blocks are registered.
        ITEMS.register("jacket", () -> new JacketItem(JACKET.get(), new Item.Properties()));
    }

    /**
     * Uses registerBlock, so its item is a plain BlockItem. requiresCorrectToolForDrops makes it
     * drop only when mined with the correct tool; strength 2.5 sets both hardness and blast
     * resistance.
     */
    public static final java.util.function.Supplier<Block> STASH_BLOCK =
            registerBlock("stash_block", () -> new StashBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.5f)
                            .sound(SoundType.WOOD)
                            .requiresCorrectToolForDrops()
            ));

    /**
     * Not a LootContainerBlock; its behaviour lives in RaidInBlock. Strength 3.5 makes it harder
     * to break than every loot container here except the two safes.
     */
    public static final java.util.function.Supplier<Block> RAID_IN_BLOCK =
            registerBlock("raid_in_block", () -> new RaidInBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.5f)
                            .sound(SoundType.METAL)
            ));

    /**
     * The registerBlock containers omit noOcclusion, so they are treated as full cubes that hide
     * the faces of adjacent blocks.
     */
    public static final java.util.function.Supplier<Block> WEAPON_CRATE =
            registerBlock("weapon_crate", () -> new LootContainerBlock(LootContainerType.WEAPON_CRATE, BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.METAL)));

    /**
     * Registry id is "ammo_box", not the field name; anything that looks the block up by id must
     * use that string.
     */
    public static final java.util.function.Supplier<Block> WOODEN_AMMO_BOX =
            registerBlock("ammo_box", () -> new LootContainerBlock(LootContainerType.WOODEN_AMMO_BOX, BlockBehaviour.Properties.of().strength(1.5f).sound(SoundType.METAL)));

    /**
     * Same hardness and sound as the weapon crate; only the LootContainerType tells them apart.
     */
    public static final java.util.function.Supplier<Block> GRENADE_BOX =
            registerBlock("grenade_box", () -> new LootContainerBlock(LootContainerType.GRENADE_BOX, BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.METAL)));

    /**
     * Field MEDICAL_CRATE registers under id "med_case" with type MED_CASE; it is separate from
     * MEDICAL_SUPPLY_CRATE at the end of the file, which has its own type and a plain item.
     */
    public static final java.util.function.Supplier<Block> MEDICAL_CRATE = BLOCKS.register("med_case",
            () -> new LootContainerBlock(LootContainerType.MED_CASE, BlockBehaviour.Properties.of().strength(1.5f).sound(SoundType.METAL).noOcclusion()));
    static {
        // MedCaseItem wraps the block through MEDICAL_CRATE.get, deferred inside the lambda for
        // the same ordering reason as the jacket.
        ITEMS.register("med_case", () -> new MedCaseItem(MEDICAL_CRATE.get(), new Item.Properties()));
    }

    /**
     * noOcclusion, set on every entry with a custom item class and on none made by registerBlock,
     * stops the block from culling the faces of blocks beside it.
     */
    public static final java.util.function.Supplier<Block> SUPPLY_CRATE = BLOCKS.register("supply_crate",
            () -> new LootContainerBlock(LootContainerType.SUPPLY_CRATE, BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.WOOD).noOcclusion()));
    static {
        ITEMS.register("supply_crate", () -> new SupplyCrateItem(SUPPLY_CRATE.get(), new Item.Properties()));
    }

    // Tool Box
    public static final java.util.function.Supplier<Block> TOOL_BOX = BLOCKS.register("tool_box",
            () -> new LootContainerBlock(LootContainerType.TOOL_BOX, BlockBehaviour.Properties.of().strength(1.5f).sound(SoundType.METAL).noOcclusion()));
    static {
        ITEMS.register("tool_box", () -> new ToolBoxItem(TOOL_BOX.get(), new Item.Properties()));
    }

    // Safe
    public static final java.util.function.Supplier<Block> SAFE = BLOCKS.register("safe",
            () -> new LootContainerBlock(LootContainerType.SAFE, BlockBehaviour.Properties.of().strength(4.0f).sound(SoundType.METAL).noOcclusion()));
    static {
        // Strength 4.0 makes the safe the second hardest block here, after the tgsafe at 5.0.
        ITEMS.register("safe", () -> new SafeItem(SAFE.get(), new Item.Properties()));
    }

    // Filing Cabinet
    public static final java.util.function.Supplier<Block> FILING_CABINET = BLOCKS.register("filing_cabinet",
            () -> new LootContainerBlock(LootContainerType.FILING_CABINET, BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.METAL).noOcclusion()));
    static {
        ITEMS.register("filing_cabinet", () -> new FilingCabinetItem(FILING_CABINET.get(), new Item.Properties()));
    }

    /**
     * Wool sound and strength 0.5 match the jacket and sports bag, but as a registerBlock entry it
     * gets a plain item and full occlusion.
     */
    public static final java.util.function.Supplier<Block> DUFFEL_BAG =
            registerBlock("duffel_bag", () -> new LootContainerBlock(LootContainerType.DUFFEL_BAG, BlockBehaviour.Properties.of().strength(0.5f).sound(SoundType.WOOL)));

    // Weapon Boxes
    public static final java.util.function.Supplier<Block> WEAPON_BOX_6X3 = BLOCKS.register("weapon_box_6x3",
            () -> new LootContainerBlock(LootContainerType.WEAPON_BOX_6X3, BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.METAL).noOcclusion()));
    static {
        // The four weapon boxes share hardness 2.0, metal sound and noOcclusion, and differ only
        // in LootContainerType and item class.
        ITEMS.register("weapon_box_6x3", () -> new WeaponBox6x3Item(WEAPON_BOX_6X3.get(), new Item.Properties()));
    }
    public static final java.util.function.Supplier<Block> WEAPON_BOX_5X5 = BLOCKS.register("weapon_box_5x5",
            () -> new LootContainerBlock(LootContainerType.WEAPON_BOX_5X5, BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.METAL).noOcclusion()));
    static {
        ITEMS.register("weapon_box_5x5", () -> new WeaponBox5x5Item(WEAPON_BOX_5X5.get(), new Item.Properties()));
    }
    public static final java.util.function.Supplier<Block> WEAPON_BOX_5X2 = BLOCKS.register("weapon_box_5x2",
            () -> new LootContainerBlock(LootContainerType.WEAPON_BOX_5X2, BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.METAL).noOcclusion()));
    static {
        ITEMS.register("weapon_box_5x2", () -> new WeaponBox5x2Item(WEAPON_BOX_5X2.get(), new Item.Properties()));
    }
    public static final java.util.function.Supplier<Block> WEAPON_BOX_4X4 = BLOCKS.register("weapon_box_4x4",
            () -> new LootContainerBlock(LootContainerType.WEAPON_BOX_4X4, BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.METAL).noOcclusion()));
    static {
        ITEMS.register("weapon_box_4x4", () -> new WeaponBox4x4Item(WEAPON_BOX_4X4.get(), new Item.Properties()));
    }

    // Wooden Toolbox
    public static final java.util.function.Supplier<Block> WOODEN_TOOLBOX = BLOCKS.register("wooden_toolbox",
            () -> new LootContainerBlock(LootContainerType.WOODEN_TOOLBOX, BlockBehaviour.Properties.of().strength(1.5f).sound(SoundType.WOOD).noOcclusion()));
    static {
        ITEMS.register("wooden_toolbox", () -> new WoodenToolboxItem(WOODEN_TOOLBOX.get(), new Item.Properties()));
    }

    // TGSafe
    public static final java.util.function.Supplier<Block> TGSAFE =
            registerBlock("tgsafe", () -> new LootContainerBlock(LootContainerType.TGSAFE, BlockBehaviour.Properties.of().strength(5.0f).sound(SoundType.METAL)));

    // TS Crate
    public static final java.util.function.Supplier<Block> TS_CRATE =
            registerBlock("ts_crate", () -> new LootContainerBlock(LootContainerType.TS_CRATE, BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.WOOD)));

    // Sports Bag
    public static final java.util.function.Supplier<Block> SPORTS_BAG = BLOCKS.register("sports_bag",
            () -> new LootContainerBlock(LootContainerType.SPORTS_BAG, BlockBehaviour.Properties.of().strength(0.5f).sound(SoundType.WOOL).noOcclusion()));
    static {
        ITEMS.register("sports_bag", () -> new SportsBagItem(SPORTS_BAG.get(), new Item.Properties()));
    }

    // Scav Body
    public static final java.util.function.Supplier<Block> SCAV_BODY =
            registerBlock("scav_body", () -> new LootContainerBlock(LootContainerType.SCAV_BODY, BlockBehaviour.Properties.of().strength(0.3f).sound(SoundType.WOOL)));

    // Bank Cash Register
    public static final java.util.function.Supplier<Block> BANK_CASH_REGISTER =
            registerBlock("bank_cash_register", () -> new LootContainerBlock(LootContainerType.BANK_CASH_REGISTER, BlockBehaviour.Properties.of().strength(3.0f).sound(SoundType.METAL)));

    // Med Bag SMU-06
    public static final java.util.function.Supplier<Block> MEDBAG_SMU06 = BLOCKS.register("medbag_smu06",
            () -> new LootContainerBlock(LootContainerType.MEDBAG_SMU06, BlockBehaviour.Properties.of().strength(0.5f).sound(SoundType.WOOL).noOcclusion()));
    static {
        ITEMS.register("medbag_smu06", () -> new MedBagItem(MEDBAG_SMU06.get(), new Item.Properties()));
    }

    // Wooden Crate
    public static final java.util.function.Supplier<Block> WOODEN_CRATE = BLOCKS.register("wooden_crate",
            () -> new LootContainerBlock(LootContainerType.WOODEN_CRATE, BlockBehaviour.Properties.of().strength(1.5f).sound(SoundType.WOOD).noOcclusion()));
    static {
        ITEMS.register("wooden_crate", () -> new WoodenCrateItem(WOODEN_CRATE.get(), new Item.Properties()));
    }

    // Ground Cache
    public static final java.util.function.Supplier<Block> GROUND_CACHE = BLOCKS.register("ground_cache",
            () -> new LootContainerBlock(LootContainerType.GROUND_CACHE, BlockBehaviour.Properties.of().strength(1.0f).sound(SoundType.GRAVEL).noOcclusion()));
    static {
        // Ground cache is the only block using gravel sound, with strength 1.0.
        ITEMS.register("ground_cache", () -> new GroundCacheItem(GROUND_CACHE.get(), new Item.Properties()));
    }

    // PC
    public static final java.util.function.Supplier<Block> PC = BLOCKS.register("pc",
            () -> new LootContainerBlock(LootContainerType.PC, BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.METAL).noOcclusion()));
    static {
        ITEMS.register("pc", () -> new PcItem(PC.get(), new Item.Properties()));
    }

    // Buried Barrel Cache
    public static final java.util.function.Supplier<Block> BURIED_BARREL_CACHE = BLOCKS.register("buried_barrel_cache",
            () -> new LootContainerBlock(LootContainerType.BURIED_BARREL_CACHE, BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.METAL).noOcclusion()));
    static {
        ITEMS.register("buried_barrel_cache", () -> new BuriedBarrelItem(BURIED_BARREL_CACHE.get(), new Item.Properties()));
    }

    /**
     * Like tgsafe, ts_crate, scav_body and bank_cash_register above, this goes through
     * registerBlock and so gets a plain BlockItem. Scav body, at 0.3, is the softest block in the
     * file.
     */
    public static final java.util.function.Supplier<Block> MEDICAL_SUPPLY_CRATE =
            registerBlock("medical_supply_crate", () -> new LootContainerBlock(LootContainerType.MEDICAL_SUPPLY_CRATE, BlockBehaviour.Properties.of().strength(1.5f).sound(SoundType.WOOD)));

    /**
     * Registers the block, then an item under the same name whose supplier resolves toReturn only
     * when the item registry runs; the returned holder is the block one, so callers never see the
     * item holder.
     */
    private static <T extends Block> java.util.function.Supplier<T> registerBlock(String name, java.util.function.Supplier<T> block) {
        java.util.function.Supplier<T> toReturn = BLOCKS.register(name, block);
        // Item.Properties are left at defaults, so the item stacks to 64.
        ITEMS.register(name, () -> new BlockItem(toReturn.get(), new Item.Properties()));
        return toReturn;
    }

    /**
     * Must be called once with the mod event bus during mod construction; if it is skipped, none
     * of the queued blocks or items exist and every holder above throws on get.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
        // The order of these two calls does not matter, since the game fires the block registry
        // before the item registry.
        ITEMS.register(eventBus);
    }
}
