/*
 * Declares the mod's block entity types in one deferred register and binds each type to the blocks
 * that may carry it. A holder's supplier runs only after register(bus) has attached the register
 * to the mod event bus and the block entity registry event fires. That is why the blocks are
 * looked up with get() inside each supplier. The block entity constructors call these holders'
 * get(), so no entity can be created before this registration.
 */
package syvilor.blocks.entity;

import syvilor.blocks.ModBlocks;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static registrations and is never instantiated here.
 */
public class ModBlockEntities {

    /**
     * Every type here registers under the "syvilor" namespace. Nothing is created until
     * register() hooks this into the mod event bus.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "syvilor");

    /**
     * Nine blocks share this one type, and each instance still takes its grid size from the
     * container type that the LootContainerBlockEntity constructor reads off its block.
     * build(null) passes no data fixer type, as block entity types commonly do.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LootContainerBlockEntity>> LOOT_CONTAINER =
            BLOCK_ENTITIES.register("loot_container", () ->
                    BlockEntityType.Builder.of(
                            LootContainerBlockEntity::new,
                            ModBlocks.WEAPON_CRATE.get(),
                            ModBlocks.WOODEN_AMMO_BOX.get(),
                            ModBlocks.GRENADE_BOX.get(),
                            ModBlocks.TGSAFE.get(),
                            ModBlocks.TS_CRATE.get(),
                            ModBlocks.SCAV_BODY.get(),
                            ModBlocks.DUFFEL_BAG.get(),
                            ModBlocks.BANK_CASH_REGISTER.get(),
                            ModBlocks.MEDICAL_SUPPLY_CRATE.get()
                    ).build(null));
    /**
     * From here on, each holder binds a single block to its own GeckoLib-animated subclass, whose
     * constructor passes this holder's type to the shared base.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<JacketBlockEntity>> JACKET_CONTAINER =
            BLOCK_ENTITIES.register("jacket_container", () ->
                    BlockEntityType.Builder.of(
                            JacketBlockEntity::new,
                            ModBlocks.JACKET.get()
                    ).build(null));
    /**
     * The holder name and the block name differ here (MEDBAG_CONTAINER, MEDBAG_SMU06), and the
     * subclass refers to this holder, not to the block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MedBagBlockEntity>> MEDBAG_CONTAINER =
            BLOCK_ENTITIES.register("medbag_container", () ->
                    BlockEntityType.Builder.of(
                            MedBagBlockEntity::new,
                        ModBlocks.MEDBAG_SMU06.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BuriedBarrelBlockEntity>> BURIED_BARREL_CONTAINER =
            BLOCK_ENTITIES.register("buried_barrel_container", () ->
                    BlockEntityType.Builder.of(
                            BuriedBarrelBlockEntity::new,
                            ModBlocks.BURIED_BARREL_CACHE.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FilingCabinetBlockEntity>> FILING_CABINET_CONTAINER =
            BLOCK_ENTITIES.register("filing_cabinet_container", () ->
                    BlockEntityType.Builder.of(
                            FilingCabinetBlockEntity::new,
                            ModBlocks.FILING_CABINET.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GroundCacheBlockEntity>> GROUND_CACHE_CONTAINER =
            BLOCK_ENTITIES.register("ground_cache_container", () ->
                    BlockEntityType.Builder.of(
                            GroundCacheBlockEntity::new,
                            ModBlocks.GROUND_CACHE.get()
                    ).build(null));

    /**
     * Registry names become ids under the syvilor namespace, such as syvilor:pc_container. If one
     * is renamed, block entities saved under the old id no longer match a registered type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PcBlockEntity>> PC_CONTAINER =
            BLOCK_ENTITIES.register("pc_container", () ->
                    BlockEntityType.Builder.of(
                            PcBlockEntity::new,
                            ModBlocks.PC.get()
                    ).build(null));

    /**
     * MED_CASE_CONTAINER is bound to the MEDICAL_CRATE block, while MEDICAL_SUPPLY_CRATE uses the
     * shared LOOT_CONTAINER type above, so the two are separate types.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MedCaseBlockEntity>> MED_CASE_CONTAINER =
            BLOCK_ENTITIES.register("med_case_container", () ->
                    BlockEntityType.Builder.of(
                            MedCaseBlockEntity::new,
                            ModBlocks.MEDICAL_CRATE.get()
                    ).build(null));

    /**
     * The SUPPLY_CRATE block has its own animated type here. The SUPPLY_CRATE fallback in
     * LootContainerBlockEntity is a container type, not this block entity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SupplyCrateBlockEntity>> SUPPLY_CRATE_CONTAINER =
            BLOCK_ENTITIES.register("supply_crate_container", () ->
                    BlockEntityType.Builder.of(
                            SupplyCrateBlockEntity::new,
                            ModBlocks.SUPPLY_CRATE.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SportsBagBlockEntity>> SPORTS_BAG_CONTAINER =
            BLOCK_ENTITIES.register("sports_bag_container", () ->
                    BlockEntityType.Builder.of(
                            SportsBagBlockEntity::new,
                            ModBlocks.SPORTS_BAG.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ToolBoxBlockEntity>> TOOL_BOX_CONTAINER =
            BLOCK_ENTITIES.register("tool_box_container", () ->
                    BlockEntityType.Builder.of(
                            ToolBoxBlockEntity::new,
                            ModBlocks.TOOL_BOX.get()
                    ).build(null));

    /**
     * Adding a type means adding a holder here plus a subclass constructor that passes it to
     * super. A block left out of the builder list is not a valid block for that type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WoodenToolboxBlockEntity>> WOODEN_TOOLBOX_CONTAINER =
            BLOCK_ENTITIES.register("wooden_toolbox_container", () ->
                    BlockEntityType.Builder.of(
                            WoodenToolboxBlockEntity::new,
                            ModBlocks.WOODEN_TOOLBOX.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WoodenCrateBlockEntity>> WOODEN_CRATE_CONTAINER =
            BLOCK_ENTITIES.register("wooden_crate_container", () ->
                BlockEntityType.Builder.of(
                    WoodenCrateBlockEntity::new,
                    ModBlocks.WOODEN_CRATE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SafeBlockEntity>> SAFE_CONTAINER =
            BLOCK_ENTITIES.register("safe_container", () ->
                    BlockEntityType.Builder.of(
                            SafeBlockEntity::new,
                            ModBlocks.SAFE.get()
                    ).build(null));
    /**
     * The four weapon box types differ only in name and block. Their grid sizes come from each
     * block's container type as read by the base constructor, not from these names.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WeaponBox4x4BlockEntity>> WEAPON_BOX_4X4_CONTAINER =
            BLOCK_ENTITIES.register("weapon_box_4x4_container", () ->
                    BlockEntityType.Builder.of(
                            WeaponBox4x4BlockEntity::new,
                            ModBlocks.WEAPON_BOX_4X4.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WeaponBox6x3BlockEntity>> WEAPON_BOX_6X3_CONTAINER =
            BLOCK_ENTITIES.register("weapon_box_6x3_container", () ->
                    BlockEntityType.Builder.of(
                            WeaponBox6x3BlockEntity::new,
                            ModBlocks.WEAPON_BOX_6X3.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WeaponBox5x5BlockEntity>> WEAPON_BOX_5X5_CONTAINER =
            BLOCK_ENTITIES.register("weapon_box_5x5_container", () ->
                    BlockEntityType.Builder.of(
                            WeaponBox5x5BlockEntity::new,
                            ModBlocks.WEAPON_BOX_5X5.get()
                    ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WeaponBox5x2BlockEntity>> WEAPON_BOX_5X2_CONTAINER =
            BLOCK_ENTITIES.register("weapon_box_5x2_container", () ->
                    BlockEntityType.Builder.of(
                            WeaponBox5x2BlockEntity::new,
                            ModBlocks.WEAPON_BOX_5X2.get()
                    ).build(null));

    /**
     * Must be called once with the mod event bus during mod construction. Until then, none of the
     * holders above can be resolved.
     */
    public static void register(IEventBus bus) {
        BLOCK_ENTITIES.register(bus);
    }
}
