/*
 * A block class shared by all loot containers, with each instance built for one LootContainerType.
 * That type decides which block entity class the block creates, and the block entity reads it back
 * through getContainerType to size its grid. Apart from creating the entity, the block adds no
 * behaviour; it only pairs a type with block properties.
 */
package syvilor.blocks.loot;

import syvilor.blocks.entity.BuriedBarrelBlockEntity;
import syvilor.blocks.entity.FilingCabinetBlockEntity;
import syvilor.blocks.entity.GroundCacheBlockEntity;
import syvilor.blocks.entity.JacketBlockEntity;
import syvilor.blocks.entity.LootContainerBlockEntity;
import syvilor.blocks.entity.MedBagBlockEntity;
import syvilor.blocks.entity.MedCaseBlockEntity;
import syvilor.blocks.entity.PcBlockEntity;
import syvilor.blocks.entity.SafeBlockEntity;
import syvilor.blocks.entity.SportsBagBlockEntity;
import syvilor.blocks.entity.SupplyCrateBlockEntity;
import syvilor.blocks.entity.ToolBoxBlockEntity;
import syvilor.blocks.entity.WeaponBox4x4BlockEntity;
import syvilor.blocks.entity.WeaponBox5x2BlockEntity;
import syvilor.blocks.entity.WeaponBox5x5BlockEntity;
import syvilor.blocks.entity.WeaponBox6x3BlockEntity;
import syvilor.blocks.entity.WoodenCrateBlockEntity;
import syvilor.blocks.entity.WoodenToolboxBlockEntity;
import syvilor.loot.LootContainerType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A placed loot container. The block entity reads the container type from this block to size its
 * grid. Like StashBlock it has no interaction of its own: opening goes through
 * OpenLootContainerBlockPacket.
 */
public class LootContainerBlock extends Block implements EntityBlock {

    /**
     * Final and set once in the constructor, so a block never changes its container type after it
     * is built.
     */
    private final LootContainerType containerType;

    public LootContainerBlock(LootContainerType containerType, BlockBehaviour.Properties properties) {
        super(properties);
        this.containerType = containerType;
    }

    /**
     * Always returns the type given to the constructor.
     */
    public LootContainerType getContainerType() {
        return containerType;
    }

    /**
     * Creates the block entity whose type ModBlockEntities binds to this block. Types with their
     * own GeckoLib model get their own class; the rest share LOOT_CONTAINER.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The switch maps each listed type to one class. For example, TOOL_BOX gives
        // ToolBoxBlockEntity, whose constructor asks ModBlockEntities for TOOL_BOX_CONTAINER, so
        // that type must already be registered when a block is placed.
        return switch (containerType) {
            case JACKET -> new JacketBlockEntity(pos, state);
            case MEDBAG_SMU06 -> new MedBagBlockEntity(pos, state);
            case BURIED_BARREL_CACHE -> new BuriedBarrelBlockEntity(pos, state);
            case FILING_CABINET -> new FilingCabinetBlockEntity(pos, state);
            case GROUND_CACHE -> new GroundCacheBlockEntity(pos, state);
            case PC -> new PcBlockEntity(pos, state);
            case MED_CASE -> new MedCaseBlockEntity(pos, state);
            case SUPPLY_CRATE -> new SupplyCrateBlockEntity(pos, state);
            case SPORTS_BAG -> new SportsBagBlockEntity(pos, state);
            case TOOL_BOX -> new ToolBoxBlockEntity(pos, state);
            case WOODEN_TOOLBOX -> new WoodenToolboxBlockEntity(pos, state);
            case WOODEN_CRATE -> new WoodenCrateBlockEntity(pos, state);
            case SAFE -> new SafeBlockEntity(pos, state);
            case WEAPON_BOX_4X4 -> new WeaponBox4x4BlockEntity(pos, state);
            case WEAPON_BOX_6X3 -> new WeaponBox6x3BlockEntity(pos, state);
            case WEAPON_BOX_5X5 -> new WeaponBox5x5BlockEntity(pos, state);
            case WEAPON_BOX_5X2 -> new WeaponBox5x2BlockEntity(pos, state);
            // Every type not listed above gets the plain LootContainerBlockEntity. A type that
            // gains its own entity class needs its own case here as well, or it keeps landing in
            // this branch.
            default -> new LootContainerBlockEntity(pos, state);
        };
    }
}
