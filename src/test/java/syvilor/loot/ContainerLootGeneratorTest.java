/*
 * Builds a loot SAIGA12K item through ContainerLootGenerator.createLootWeapon and checks the
 * rounds it comes loaded with: every magazine round plus the chambered one must carry a 12x70
 * shell id.
 */
package syvilor.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import syvilor.TestHost;
import syvilor.items.ModItems;
import syvilor.items.firearm.FirearmItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

import net.minecraft.world.item.ItemStack;

/** The weapons the loot generator builds for containers and the ground, loaded as found. */
class ContainerLootGeneratorTest {

    @Test
    void aLootSaiga12kIsLoadedWithShotgunShells() {
        // Magazine and chamber hold 12x70 shells, not the pistol-round fallback.
        TestHost.get();
        // A fixed seed makes the generated loadout the same on every run.
        ItemStack gun = ContainerLootGenerator.createLootWeapon(ModItems.SAIGA12K.get(), new Random(7));
        FirearmItem saiga = (FirearmItem) gun.getItem();
        List<String> rounds = new ArrayList<>(saiga.getMagazineRounds(gun));
        // A null here fails the check below just as a wrong caliber would.
        rounds.add(saiga.getChamberedRound(gun));
        // Comparing the non-matching rounds to an empty list makes a failure print exactly which
        // rounds were wrong.
        assertEquals(List.of(), rounds.stream().filter(r -> r == null || !r.startsWith("syvilor:12x70_")).toList());
    }
}
