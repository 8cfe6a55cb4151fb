/*
 * Holds one character's saved state: a created flag, type, side, two clothing choices, one
 * EquipmentSlotData per EquipmentSlotType, the selected weapon slot and a pocket grid. save writes
 * everything into a CompoundTag keyed by enum names, and load reads such a tag back onto the same
 * instance, so a fresh object followed by load rebuilds a saved character. The slot map gets an
 * entry for every enum constant in the constructor and again at the start of load, so getSlot
 * returns a slot for any non-null constant.
 */
package syvilor.character;

import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.uniform.LowerClothing;
import syvilor.uniform.UpperClothing;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public class CharacterData {

    /**
     * Starts false. load sets it from the tag every time, and a tag without the key reads as
     * false.
     */
    private boolean created = false;
    /**
     * These defaults survive load whenever the tag lacks the matching key, because load only
     * overwrites the fields it finds.
     */
    private CharacterType type = CharacterType.PMC;
    private CharacterSide side = CharacterSide.USEC;

    private UpperClothing upperClothing = UpperClothing.DEFAULT;
    private LowerClothing lowerClothing = LowerClothing.DEFAULT;

    /**
     * EnumMap iterates in enum declaration order, so save writes slot entries in that order, and
     * looking up a null key returns null instead of throwing.
     */
    private final Map<EquipmentSlotType, EquipmentSlotData> slots =
            new EnumMap<>(EquipmentSlotType.class);

    private EquipmentSlotType activeWeaponSlot = EquipmentSlotType.HOLSTER;
    private final PocketInventory pocketInventory = new PocketInventory();

    public CharacterData() {
        for (EquipmentSlotType type : EquipmentSlotType.values()) {
            slots.put(type, new EquipmentSlotData(type));
        }
    }

    public boolean isCreated() {
        return created;
    }

    public void setCreated(boolean created) {
        this.created = created;
    }

    public CharacterType getType() {
        return type;
    }

    public void setType(CharacterType type) {
        this.type = type;
    }

    public CharacterSide getSide() {
        return side;
    }

    public void setSide(CharacterSide side) {
        this.side = side;
    }

    public UpperClothing getUpperClothing() {
        return upperClothing;
    }

    public void setUpperClothing(UpperClothing upperClothing) {
        this.upperClothing = upperClothing;
    }

    public LowerClothing getLowerClothing() {
        return lowerClothing;
    }

    public void setLowerClothing(LowerClothing lowerClothing) {
        this.lowerClothing = lowerClothing;
    }

    public EquipmentSlotData getSlot(EquipmentSlotType id) {
        return slots.get(id);
    }

    public EquipmentSlotType getActiveWeaponSlot() { return activeWeaponSlot; }

    /**
     * Only slots in the WEAPON category are accepted; any other slot is ignored without error, and
     * a null slot throws on getCategory.
     */
    public void setActiveWeaponSlot(EquipmentSlotType slot) {
        if (slot.getCategory() == EquipmentSlotType.Category.WEAPON) {
            this.activeWeaponSlot = slot;
        }
    }

    public PocketInventory getPocketInventory() {
        return pocketInventory;
    }


    /**
     * The stored strings are enum name() values that load passes to valueOf, so renaming a
     * constant makes older tags fail to load with IllegalArgumentException.
     */
    public void save(CompoundTag tag, HolderLookup.Provider provider) {
        CompoundTag slotsTag = new CompoundTag();
        for (Map.Entry<EquipmentSlotType, EquipmentSlotData> entry : slots.entrySet()) {
            CompoundTag slotTag = new CompoundTag();
            entry.getValue().save(slotTag, provider);
            slotsTag.put(entry.getKey().name(), slotTag);
        }
        tag.put("slots", slotsTag);
        tag.put("pockets", pocketInventory.saveNBT(provider));
        tag.putBoolean("created", created);
        tag.putString("type", type.name());
        tag.putString("side", side.name());
        tag.putString("upperClothing", upperClothing.name());
        tag.putString("lowerClothing", lowerClothing.name());
        tag.putString("activeWeaponSlot", activeWeaponSlot.name());
    }

    public CompoundTag saveNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        save(tag, provider);
        return tag;
    }

    public void load(CompoundTag tag, HolderLookup.Provider provider) {
        for (EquipmentSlotType type : EquipmentSlotType.values()) {
            // Makes sure the slots.get below finds an entry for any type named in the tag.
            slots.computeIfAbsent(type, EquipmentSlotData::new);
        }

        // getCompound yields an empty compound when the key is absent, so a tag without slots
        // leads the loop below to clear every slot.
        CompoundTag slotsTag = tag.getCompound("slots");
        Set<EquipmentSlotType> seen = EnumSet.noneOf(EquipmentSlotType.class);

        for (String key : slotsTag.getAllKeys()) {
            EquipmentSlotType type = EquipmentSlotType.valueOf(key);
            EquipmentSlotData slot = slots.get(type);
            slot.load(slotsTag.getCompound(key), provider);
            seen.add(type);
        }

        // Slots not named in the tag are cleared so items from the instance's previous state don't
        // survive a reload. For example, if POUCH held an item and the tag lists only HOLSTER,
        // POUCH ends up empty.
        for (Map.Entry<EquipmentSlotType, EquipmentSlotData> entry : slots.entrySet()) {
            if (!seen.contains(entry.getKey())) {
                entry.getValue().clear();
            }
        }

        // Without a pockets entry the pocket grid keeps whatever it already held.
        if (tag.contains("pockets")) {
            pocketInventory.loadNBT(tag.getCompound("pockets"), provider);
        }

        this.created = tag.getBoolean("created");

        if (tag.contains("type")) {
            this.type = CharacterType.valueOf(tag.getString("type"));
        }

        if (tag.contains("side")) {
            this.side = CharacterSide.valueOf(tag.getString("side"));
        }


        if (tag.contains("upperClothing")) {
            this.upperClothing = UpperClothing.valueOf(tag.getString("upperClothing"));
        }

        if (tag.contains("lowerClothing")) {
            this.lowerClothing = LowerClothing.valueOf(tag.getString("lowerClothing"));
        }

        if (tag.contains("activeWeaponSlot")) {
            this.activeWeaponSlot = EquipmentSlotType.valueOf(tag.getString("activeWeaponSlot"));
        }
    }

    public PlacedItem getEquippedItem(EquipmentSlotType type) {
        EquipmentSlotData slot = slots.get(type);
        return slot == null ? null : slot.getItem();
    }

    public boolean hasItem(EquipmentSlotType type) {
        EquipmentSlotData slot = slots.get(type);
        return slot != null && !slot.isEmpty();
    }
}
