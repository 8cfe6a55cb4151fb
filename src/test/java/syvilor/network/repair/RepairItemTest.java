/*
 * Tests repairs through RepairItemPacket for gear in the stash, in an equipment slot and inside a
 * worn backpack, all paid from stash roubles. From the numbers checked, the price is base price ×
 * gap × 0.6, where the gap is the stored ceiling (1 when absent) minus the current condition.
 * Condition is restored only up to that ceiling, and then the ceiling drops by a fifth of the gap,
 * down to a floor of 0.2. Each test uses its own player and reads the changed stacks back through
 * the same objects or slots.
 */
package syvilor.network.repair;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.attachments.ModAttachments;
import syvilor.component.ModDataComponents;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.firearm.FirearmItem;
import syvilor.money.StashWallet;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Repairing worn gear for stash roubles: the price, the ceiling each repair lowers, and the refusals. */
class RepairItemTest {

    /**
     * Only makes player names unique across tests.
     */
    private static final AtomicInteger PLAYERS = new AtomicInteger();

    /** Items are built before any player joins, so the host boots first. */
    @BeforeAll
    static void boot() {
        TestHost.get();
    }

    private static ServerPlayer freshPlayer() {
        return TestHost.join("Repairer" + PLAYERS.incrementAndGet());
    }

    private static GridInventory stash(ServerPlayer player) {
        return player.getData(ModAttachments.STASH).getStash();
    }

    /** An AKM (base price 45000) at this condition, placed in the stash at 0,10 clear of the roubles. */
    private static ItemStack wornAkmInStash(ServerPlayer player, float condition) {
        ItemStack gun = ModItems.AKM.get().getDefaultInstance();
        // The condition is stored as a float component, so a value like 0.5 means half of full
        // condition.
        gun.set(ModDataComponents.WEAPON_DURABILITY.get(), condition);
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(gun.getItem());
        assertTrue(stash(player).placeItem(new PlacedItem(new GridItem(gun, size.width(), size.height()), 0, 10)));
        return gun;
    }

    private static void repairInStash(ServerPlayer player) {
        // 0, 10 is the cell where wornAkmInStash placed the gun; the equipment slot is null
        // because the source is the stash.
        TestHost.sendAs(player, new RepairItemPacket(DragSource.STASH, 0, 10, 0, null));
    }

    private static float condition(ItemStack gun) {
        // The cast assumes the stack is a FirearmItem, which holds for the AKM used in every test
        // here.
        return ((FirearmItem) gun.getItem()).getWeaponDurability(gun);
    }

    private static float ceiling(ItemStack stack) {
        // A missing DURABILITY_CEILING reads as 1, so a never-repaired item has a full ceiling.
        return stack.getOrDefault(ModDataComponents.DURABILITY_CEILING.get(), 1f);
    }

    private static List<String> sentDuring(Runnable action) {
        // Same snapshot technique as elsewhere: only lines added while the action runs are
        // returned, copied off the growing OUTPUT list.
        int before = TestHost.OUTPUT.size();
        action.run();
        return List.copyOf(TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size()));
    }

    @Test
    void aWornGunInTheStashIsRepairedForRoublesAndItsCeilingDrops() {
        ServerPlayer player = freshPlayer();
        stash(player).addRubles(20000);
        ItemStack gun = wornAkmInStash(player, 0.5f);

        List<String> sent = sentDuring(() -> repairInStash(player));
        // 45000 × gap 0.5 × 0.6; the ceiling loses a fifth of the gap.
        assertEquals(20000 - 13500, StashWallet.count(stash(player)));
        // The test reads the very stack it placed, so the repair is expected to change that stack
        // in place.
        assertEquals(1.0f, condition(gun), 1e-4);
        assertEquals(0.9f, ceiling(gun), 1e-4);
        assertTrue(sent.stream().anyMatch(l -> l.startsWith("[payload] syvilor:sync_stash ")), sent.toString());
    }

    @Test
    void aRepairStopsAtTheLoweredCeilingWhichNeverFallsBelowTheFloor() {
        ServerPlayer player = freshPlayer();
        stash(player).addRubles(20000);
        ItemStack gun = wornAkmInStash(player, 0.6f);
        gun.set(ModDataComponents.DURABILITY_CEILING.get(), 0.9f);

        repairInStash(player);
        // Only the 0.3 up to the ceiling is paid for and given back.
        assertEquals(20000 - 8100, StashWallet.count(stash(player)));
        assertEquals(0.9f, condition(gun), 1e-4);
        assertEquals(0.84f, ceiling(gun), 1e-4);

        gun.set(ModDataComponents.WEAPON_DURABILITY.get(), 0f);
        gun.set(ModDataComponents.DURABILITY_CEILING.get(), 0.21f);
        // Gap 0.21 would lower the ceiling to 0.21 − 0.042 = 0.168, so the floor holds it at 0.2;
        // the price of 5670 fits in the 11900 left.
        repairInStash(player);
        assertEquals(0.21f, condition(gun), 1e-4);
        assertEquals(0.2f, ceiling(gun), 1e-4);
    }

    @Test
    void aRepairIsRefusedWithoutEnoughRoublesAtFullConditionAndInARaid() {
        ServerPlayer player = freshPlayer();
        stash(player).addRubles(13499);
        ItemStack gun = wornAkmInStash(player, 0.5f);

        List<String> sent = sentDuring(() -> repairInStash(player));
        // The refusal quotes the full price, 13500, one rouble above the balance of 13499.
        assertTrue(sent.contains("[chat] Not enough roubles to repair (13500)."), sent.toString());
        assertEquals(13499, StashWallet.count(stash(player)));
        assertEquals(0.5f, condition(gun), 1e-4);
        assertEquals(1f, ceiling(gun), 1e-4);

        // Nothing to mend: nothing is charged and the ceiling stays.
        gun.set(ModDataComponents.WEAPON_DURABILITY.get(), 0.995f);
        // At 0.995 the expected result is no charge and an unchanged ceiling, even though 45000 ×
        // 0.005 × 0.6 = 135 would be affordable.
        repairInStash(player);
        assertEquals(13499, StashWallet.count(stash(player)));
        assertEquals(1f, ceiling(gun), 1e-4);

        gun.set(ModDataComponents.WEAPON_DURABILITY.get(), 0.9f);
        // A newly created dimension level is used, and being there is expected to count as a raid,
        // as the chat line checked below shows.
        ServerLevel raid = TestHost.get().server.createLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("syvilor", "skadowsky_repairtest")));
        player.teleportTo(raid, 0, 64, 0, 0f, 0f);
        sent = sentDuring(() -> repairInStash(player));
        assertTrue(sent.contains("[chat] Cannot repair gear during a raid."), sent.toString());
        assertEquals(13499, StashWallet.count(stash(player)));
        assertEquals(0.9f, condition(gun), 1e-4);
    }

    @Test
    void wornArmourIsRepairedWhereItIsWornAndInsideAWornBackpack() {
        ServerPlayer player = freshPlayer();
        stash(player).addRubles(20000);
        EquipmentBaseItem paca = (EquipmentBaseItem) ModItems.PACA.get();
        // Half of getMaxDurability, with max / 2 using integer division, leaves a gap to restore.
        int max = paca.getMaxDurability();

        ItemStack worn = new ItemStack(paca);
        paca.setCurrentDurability(worn, max / 2);
        var character = player.getData(ModAttachments.CHARACTER);
        // The armour is placed directly into the slot without grid coordinates, and the repair
        // packet names that slot with zeros for the cell.
        character.getSlot(EquipmentSlotType.BODY_ARMOR).setItem(new PlacedItem(new GridItem(worn, 1, 1)));
        TestHost.sendAs(player, new RepairItemPacket(DragSource.EQUIPMENT, 0, 0, 0, EquipmentSlotType.BODY_ARMOR));
        // The stack is read back from the slot rather than through worn, so the check holds
        // whether the repair edits the stack or replaces it.
        assertEquals(max, paca.getCurrentDurability(
                character.getEquippedItem(EquipmentSlotType.BODY_ARMOR).getItem().getStack()));

        // In a backpack the armour is saved back into the backpack.
        ItemStack backpack = new ItemStack(ModItems.PILGRIM.get());
        BackpackItem bag = (BackpackItem) backpack.getItem();
        ItemStack packed = new ItemStack(paca);
        paca.setCurrentDurability(packed, max / 2);
        // The armour lives only in the backpack stack's saved data: it is placed in a separate
        // grid and written back with saveInventory.
        GridInventory inside = new GridInventory(bag.getGridWidth(), bag.getGridHeight());
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(paca);
        assertTrue(inside.placeItem(new PlacedItem(new GridItem(packed, size.width(), size.height()), 0, 0)));
        BackpackUtils.saveInventory(backpack, inside, player.registryAccess());
        character.getSlot(EquipmentSlotType.BACKPACK).setItem(new PlacedItem(new GridItem(backpack, 1, 1)));
        long before = StashWallet.count(stash(player));

        TestHost.sendAs(player, new RepairItemPacket(DragSource.BACKPACK, 0, 0, 0, null));
        // The backpack stack is re-read from its slot and its inventory decoded again, since the
        // repaired armour is only visible once it is saved back into that stack.
        ItemStack held = character.getEquippedItem(EquipmentSlotType.BACKPACK).getItem().getStack();
        ItemStack saved = BackpackUtils.getInventory(held, bag.getGridWidth(), bag.getGridHeight(),
                player.registryAccess()).getItemAt(0, 0).getItem().getStack();
        assertEquals(max, paca.getCurrentDurability(saved));
        // Only a strictly lower balance is required here, not an exact price for the armour.
        assertTrue(StashWallet.count(stash(player)) < before, "the second repair is paid for too");
    }
}
