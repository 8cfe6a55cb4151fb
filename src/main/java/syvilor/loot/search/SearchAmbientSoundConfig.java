/*
 * Chooses the looping sound played while a container is being searched. A fixed enum-keyed table
 * maps each listed container type to a sound, and any type not in the table gets a chain-equip
 * sound. A separate method supplies the sound for loose ground loot, which has no container type.
 * The table is filled once when the class loads and is only read after that.
 */
package syvilor.loot.search;

import syvilor.loot.LootContainerType;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * Which ambient sound plays while searching each container type. Types without
 * an entry fall back to the default sound.
 */
public class SearchAmbientSoundConfig {

    /**
     * Filled only by the static block below. ambientSoundFor is the only reader, so adding a type
     * here is the whole change needed to give it its own sound.
     */
    private static final Map<LootContainerType, SoundEvent> AMBIENT_SOUND = new EnumMap<>(LootContainerType.class);

    /** Used for any container type not listed below. */
    private static final SoundEvent DEFAULT_AMBIENT_SOUND = SoundEvents.ARMOR_EQUIP_CHAIN.value();

    static {
        // ── Player-loaded rigs ──
        AMBIENT_SOUND.put(LootContainerType.JACKET,          SoundEvents.ARMOR_EQUIP_LEATHER.value());
        // The armor-equip sounds are holders, so .value() unwraps them to the SoundEvent the map
        // stores; the other sounds here are used directly.
        AMBIENT_SOUND.put(LootContainerType.SPORTS_BAG,      SoundEvents.ARMOR_EQUIP_LEATHER.value());
        AMBIENT_SOUND.put(LootContainerType.DUFFEL_BAG,      SoundEvents.ARMOR_EQUIP_LEATHER.value());
        AMBIENT_SOUND.put(LootContainerType.MEDBAG_SMU06,    SoundEvents.ARMOR_EQUIP_LEATHER.value());
        // This maps to the same sound as the default, so removing the entry would not change what
        // plays for this type.
        AMBIENT_SOUND.put(LootContainerType.SCAV_BODY,       SoundEvents.ARMOR_EQUIP_CHAIN.value());

        // ── Storage furniture ──
        AMBIENT_SOUND.put(LootContainerType.FILING_CABINET,  SoundEvents.WOODEN_TRAPDOOR_OPEN);

        // ── World containers ──
        AMBIENT_SOUND.put(LootContainerType.WOODEN_CRATE,    SoundEvents.WOOD_HIT);
        AMBIENT_SOUND.put(LootContainerType.WOODEN_TOOLBOX,  SoundEvents.WOOD_HIT);
        AMBIENT_SOUND.put(LootContainerType.WOODEN_AMMO_BOX, SoundEvents.WOOD_HIT);
        AMBIENT_SOUND.put(LootContainerType.GROUND_CACHE,    SoundEvents.WOOD_HIT);
        // Grenade, weapon, supply and safe-style containers share the chain-place sound, while the
        // wooden containers above share the wood-hit sound.
        AMBIENT_SOUND.put(LootContainerType.GRENADE_BOX,     SoundEvents.CHAIN_PLACE);
        AMBIENT_SOUND.put(LootContainerType.WEAPON_CRATE,    SoundEvents.CHAIN_PLACE);
        AMBIENT_SOUND.put(LootContainerType.WEAPON_BOX_4X4,  SoundEvents.CHAIN_PLACE);
        AMBIENT_SOUND.put(LootContainerType.WEAPON_BOX_5X5,  SoundEvents.CHAIN_PLACE);
        AMBIENT_SOUND.put(LootContainerType.WEAPON_BOX_6X3,  SoundEvents.CHAIN_PLACE);
        AMBIENT_SOUND.put(LootContainerType.WEAPON_BOX_5X2,  SoundEvents.CHAIN_PLACE);
        AMBIENT_SOUND.put(LootContainerType.SUPPLY_CRATE,    SoundEvents.CHAIN_PLACE);
        AMBIENT_SOUND.put(LootContainerType.TS_CRATE,        SoundEvents.CHAIN_PLACE);
        AMBIENT_SOUND.put(LootContainerType.MEDICAL_SUPPLY_CRATE, SoundEvents.CHAIN_PLACE);
        AMBIENT_SOUND.put(LootContainerType.TOOL_BOX,        SoundEvents.CHAIN_PLACE);
        AMBIENT_SOUND.put(LootContainerType.MED_CASE,        SoundEvents.CHAIN_PLACE);
        AMBIENT_SOUND.put(LootContainerType.TGSAFE,          SoundEvents.CHAIN_PLACE);
        AMBIENT_SOUND.put(LootContainerType.SAFE,            SoundEvents.CHAIN_PLACE);
        AMBIENT_SOUND.put(LootContainerType.BANK_CASH_REGISTER, SoundEvents.CHAIN_PLACE);
        AMBIENT_SOUND.put(LootContainerType.PC,              SoundEvents.CHAIN_PLACE);
        AMBIENT_SOUND.put(LootContainerType.BURIED_BARREL_CACHE, SoundEvents.CHAIN_PLACE);
    }

    public static SoundEvent ambientSoundFor(LootContainerType type) {
        // For example, FILING_CABINET gives the trapdoor-open sound and WOODEN_CRATE gives
        // wood-hit, while a type with no entry gives the chain-equip default.
        return AMBIENT_SOUND.getOrDefault(type, DEFAULT_AMBIENT_SOUND);
    }

    /** Loose ground loot has no container type — a soft generic shuffle. */
    public static SoundEvent groundContainerAmbientSound() {
        // Used by SearchManager for both ground loot entities and player-held containers, because
        // neither has a LootContainerType to look up.
        return SoundEvents.ARMOR_EQUIP_LEATHER.value();
    }
}
