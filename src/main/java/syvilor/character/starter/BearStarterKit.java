/*
 * Gives a character a fixed loadout. apply credits rubles to the stash, then adds item entries one
 * addItem call at a time, each built from a fresh ItemStack wrapped in a GridItem. It finally puts
 * two items straight into the character's POUCH and SCABBARD slots and sets the upper clothing.
 * Nothing here clears the stash or inspects what it already holds, so the kit adds on top of
 * existing contents.
 */
package syvilor.character.starter;

import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.stash.StashData;
import syvilor.uniform.UpperClothing;

import net.minecraft.world.item.ItemStack;

public class BearStarterKit implements StarterKit{

    /**
     * Both arguments are dereferenced without checks, so neither may be null. getSlot finds POUCH
     * and SCABBARD because CharacterData creates a slot for every EquipmentSlotType when
     * constructed.
     */
    @Override
    public void apply(CharacterData character, StashData stash) {

        // The underscores are Java digit separators, so the amount is 1500000.
        stash.getStash().addRubles(1_500_000);

        // === Headwear ===
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BEAR_CAP_BLK.get()), 1, 1));
        // Each repeat constructs its own ItemStack and GridItem, so the stash receives distinct
        // objects; reusing one instance would add the same object several times. With the call
        // above, this makes three entries.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BEAR_CAP_BLK.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BEAR_CAP_BLK.get()), 1, 1));

        // Three entries for each of these constants, each a stack of count 1, since the
        // single-argument ItemStack constructor gives a count of 1.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BERKUT.get()), 4, 5));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BERKUT.get()), 4, 5));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BERKUT.get()), 4, 5));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.PACA.get()), 3, 3));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.PACA.get()), 3, 3));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.PACA.get()), 3, 3));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.COMMANDO.get()), 4, 3));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.COMMANDO.get()), 4, 3));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.COMMANDO.get()), 4, 3));

        // Three separate entries, matching the count used for every constant in this group.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.COMTAC_2.get()), 2, 2));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.COMTAC_2.get()), 2, 2));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.COMTAC_2.get()), 2, 2));

        // === Food ===
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.MRE.get()), 1, 2));
        // With the call above, this makes three single-count entries of this item.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.MRE.get()), 1, 2));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.MRE.get()), 1, 2));

        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.WATER_BOTTLE.get()), 1, 2));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.WATER_BOTTLE.get()), 1, 2));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.WATER_BOTTLE.get()), 1, 2));

        // === Medical ===
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.ANALGIN.get()), 1, 1));
        // With the call above, this makes three entries of this constant; the next two constants
        // get one entry each.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.ANALGIN.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.ANALGIN.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AUGMENTIN.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.IBUPROFEN.get()), 1, 1));

        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.VASELINE_BALM.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.GOLDENSTAR_BALM.get()), 1, 1));

        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.SPLINT.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.SPLINT.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.SPLINT.get()), 1, 1));

        // Four entries here and in each of the next three groups, against three for most other
        // items in the kit.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.CAR_FIRST_AID_KIT.get()), 2, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.CAR_FIRST_AID_KIT.get()), 2, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.CAR_FIRST_AID_KIT.get()), 2, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.CAR_FIRST_AID_KIT.get()), 2, 1));

        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BANDAGE.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BANDAGE.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BANDAGE.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.BANDAGE.get()), 1, 1));

        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.TOURNIQUET.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.TOURNIQUET.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.TOURNIQUET.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.TOURNIQUET.get()), 1, 1));

        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AI2.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AI2.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AI2.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AI2.get()), 1, 1));

        // === Weapons ===
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.M9A3.get()), 2, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.M9A3.get()), 2, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.M9A3.get()), 2, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.M9A3_MAG_17.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.M9A3_MAG_17.get()), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.M9A3_MAG_17.get()), 1, 1));
        // The two-argument ItemStack constructor sets the count, so each of these three entries
        // holds 99 items, 297 in total.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_9X19_PST.get(), 99), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_9X19_PST.get(), 99), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_9X19_PST.get(), 99), 1, 1));

        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.MP5.get()), 4, 2));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.MP5.get()), 4, 2));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.MP5.get()), 4, 2));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.MP5_MAG_30.get()), 1, 2));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.MP5_MAG_30.get()), 1, 2));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.MP5_MAG_30.get()), 1, 2));


        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AK74M.get()), 5, 2));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AK74M.get()), 5, 2));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AK74M.get()), 5, 2));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AK74_6L23_MAG_30.get()), 1, 2));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AK74_6L23_MAG_30.get()), 1, 2));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AK74_6L23_MAG_30.get()), 1, 2));
        // Five stacks of count 60, 300 items in all, the only group in the kit with five entries.
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_5_45X39_SP.get(), 60), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_5_45X39_SP.get(), 60), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_5_45X39_SP.get(), 60), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_5_45X39_SP.get(), 60), 1, 1));
        stash.getStash().addItem(new GridItem(new ItemStack(ModItems.AMMO_5_45X39_SP.get(), 60), 1, 1));


        // Placed directly into the slot as a PlacedItem rather than added to the stash, so the
        // character starts with it in that slot.
        character.getSlot(EquipmentSlotType.POUCH).setItem(
                new PlacedItem(new GridItem(new ItemStack(ModItems.SECURE_CONTAINER_ALPHA.get()), 2, 2)
                ));
        character.getSlot(EquipmentSlotType.SCABBARD).setItem(
                new PlacedItem(new GridItem(new ItemStack(ModItems.SIX_KH5_BAYONET.get()), 2, 1)
                ));
        // Overwrites any earlier upper clothing choice with DEFAULT, while lower clothing is left
        // as it was.
        character.setUpperClothing(UpperClothing.DEFAULT);
    }
}
