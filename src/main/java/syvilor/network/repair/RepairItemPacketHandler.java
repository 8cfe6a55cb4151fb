/*
 * Server-side repair: handle runs on the main thread, refuses in raid dimensions, turns the
 * packet's location back into a live stack through resolve, checks and deducts the rouble price
 * from the stash, applies the repair and awards skill XP. Target ties the stack to the grid
 * inventory and host item it came from, and persist uses them to write container contents back
 * into rigs, backpacks and pouches. syncSource then refreshes the touched character slot, and the
 * stash is always resent because roubles left it.
 */
package syvilor.network.repair;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.event.RaidGameplayEvents;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.StashCostUtil;
import syvilor.items.currency.RublesItem;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.FirearmItem;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.stash.SyncStashPacket;
import syvilor.repair.RepairSystem;
import syvilor.skill.Skill;
import syvilor.skill.SkillManager;
import syvilor.stash.StashData;
import syvilor.util.ArmorUtil;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Handles item repair requests. The client names the item by its physical
 * location; the server re-resolves it, charges a rouble cost from the stash,
 * and applies the repair.
 */
public class RepairItemPacketHandler {

    /**
     * Only static methods; not meant to be instantiated.
     */
    private RepairItemPacketHandler() {}

    /**
     * inventory and host are set only by containerTarget; stash, equipment and pocket targets
     * leave both null, which makes persist a no-op for them.
     */
    private record Target(ItemStack stack, GridInventory inventory, ItemStack host) {
        Target(ItemStack stack) { this(stack, null, null); }
    }

    public static void handle(RepairItemPacket packet, IPayloadContext context) {
        // Requests arriving on the client side are ignored; only the server performs repairs.
        if (context.flow().isClientbound()) {
            return;
        }

        // enqueueWork moves the body onto the main server thread, so reads and writes of player
        // data happen in step with the game tick.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            // The message goes to the action bar, because the second argument is true.
            if (RaidGameplayEvents.isRaidDimension(player.level())) {
                player.displayClientMessage(Component.literal("Cannot repair gear during a raid."), true);
                return;
            }

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());
            if (character == null || stashData == null) {
                return;
            }
            GridInventory stash = stashData.getStash();
            if (stash == null) {
                return;
            }

            // The stack is looked up server-side from the location; null means the location was
            // empty, the container was missing or the source was not handled.
            Target target = resolve(packet, player, character, stash);
            if (target == null || !RepairSystem.canRepair(target.stack())) {
                return;
            }

            int cost = RepairSystem.repairCost(target.stack());

            // The price is expressed as one rouble stack of size cost so the stash cost helpers
            // can match and remove it.
            List<ItemStack> price = List.of(RublesItem.create(cost));
            // Affordability is checked first so the player gets a reason; a deduction that still
            // fails afterwards returns silently.
            if (!StashCostUtil.canAfford(stash, price, player.registryAccess())) {
                player.displayClientMessage(Component.literal("Not enough roubles to repair (" + cost + ")."), true);
                return;
            }
            if (!StashCostUtil.deductItems(stash, price, player.registryAccess())) {
                return;
            }

            // Measured before applyRepair, because the amount is computed from the stack's current
            // durability, which the repair changes.
            int repairedDurability = repairedDurabilityAmount(target.stack());
            if (!RepairSystem.applyRepair(target.stack(), player)) {
                return;
            }
            awardRepairXp(player, target.stack(), repairedDurability);

            // Order: write container contents back into the host stack, sync the source slot, then
            // send the whole stash.
            persist(packet, player, target);
            syncSource(packet, player, character);
            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.saveNBT(player.registryAccess())));
        });
    }

    private static Target resolve(
            RepairItemPacket p,
            ServerPlayer player,
            CharacterData character,
            GridInventory stash
    ) {
        return switch (p.source()) {
            case STASH -> {
                ItemStack stack = fromGrid(stash, p.gridX(), p.gridY());
                yield stack == null ? null : new Target(stack);
            }
            case EQUIPMENT -> {
                // An EQUIPMENT request without a slot cannot be resolved.
                if (p.equipmentSlot() == null) yield null;
                ItemStack stack = equippedStack(character, p.equipmentSlot());
                yield stack == null ? null : new Target(stack);
            }
            case POCKET -> {
                PlacedItem item = character.getPocketInventory().getItem(p.pocketSlot());
                yield item == null ? null : new Target(item.getItem().getStack());
            }
            // Container sources read grid coordinates inside the grid of whatever is equipped in
            // the matching slot.
            case RIG -> containerTarget(player, character, EquipmentSlotType.TACTICAL_RIG, p.gridX(), p.gridY());
            case BACKPACK -> containerTarget(player, character, EquipmentSlotType.BACKPACK, p.gridX(), p.gridY());
            case POUCH -> containerTarget(player, character, EquipmentSlotType.POUCH, p.gridX(), p.gridY());
            default -> null;
        };
    }

    private static Target containerTarget(
            ServerPlayer player,
            CharacterData character,
            EquipmentSlotType slotType,
            int x,
            int y
    ) {
        // An empty slot gives a null host, which containerInventory turns into a null inventory
        // and so a null target.
        ItemStack host = equippedStack(character, slotType);
        GridInventory inv = containerInventory(player, host);
        if (inv == null) return null;
        ItemStack stack = fromGrid(inv, x, y);
        return stack == null ? null : new Target(stack, inv, host);
    }

    private static void persist(RepairItemPacket p, ServerPlayer player, Target target) {
        if (target.inventory() == null || target.host() == null) {
            return;
        }
        // Each container type has its own save helper; the one used must match the item type that
        // containerInventory built the grid from.
        switch (p.source()) {
            case RIG -> RigUtils.saveInventory(target.host(), target.inventory(), player.registryAccess());
            case BACKPACK -> BackpackUtils.saveInventory(target.host(), target.inventory(), player.registryAccess());
            case POUCH -> PouchUtils.saveInventory(target.host(), target.inventory(), player.registryAccess());
            default -> {}
        }
    }

    /**
     * STASH falls to default here since the stash is resent in full at the end of handle.
     */
    private static void syncSource(RepairItemPacket p, ServerPlayer player, CharacterData character) {
        switch (p.source()) {
            case EQUIPMENT -> CharacterSyncUtil.syncSlot(player, character, p.equipmentSlot());
            case POCKET -> CharacterSyncUtil.syncPockets(player, character);
            case RIG -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
            case BACKPACK -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
            case POUCH -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);
            default -> {}
        }
    }

    /**
     * Returns null for a missing or empty slot, never an empty stack.
     */
    private static ItemStack equippedStack(CharacterData character, EquipmentSlotType slotType) {
        EquipmentSlotData slot = character.getSlot(slotType);
        if (slot == null || slot.isEmpty()) {
            return null;
        }
        return slot.getItem().getItem().getStack();
    }

    /** Durability a repair will give back to {@code stack}. */
    private static int repairedDurabilityAmount(ItemStack stack) {
        // Firearm durability is a float, so the gap to the ceiling is scaled by 100: current 0.62
        // and ceiling 0.90 give round(28.0) = 28. A stack already at or above the ceiling gives 0.
        if (stack.getItem() instanceof FirearmItem gun) {
            float current = gun.getWeaponDurability(stack);
            float target = RepairSystem.ceiling(stack);
            return Math.max(0, Math.round((target - current) * 100.0f));
        }
        if (stack.getItem() instanceof EquipmentBaseItem equipment) {
            int current = equipment.getCurrentDurability(stack);
            // The ceiling scales max durability: max 80 and ceiling 0.75 give target 60, and with
            // current 45 the result is 15.
            int target = Math.round(equipment.getMaxDurability() * RepairSystem.ceiling(stack));
            return Math.max(0, target - current);
        }
        // Any other item counts as restoring nothing, so no XP is awarded.
        return 0;
    }

    /** Awards maintenance/vest XP for the durability restored by {@code RepairSystem.applyRepair}. */
    private static void awardRepairXp(ServerPlayer player, ItemStack stack, int repairedDurability) {
        if (repairedDurability <= 0) {
            return;
        }
        if (stack.getItem() instanceof FirearmItem) {
            // XP is 40% of the restored amount, at least 1: 28 gives round(11.2) = 11, while 1
            // gives round(0.4) = 0, raised to 1.
            int xp = Math.max(1, Math.round(repairedDurability * 0.4f));
            SkillManager.award(player, Skill.WEAPON_MAINTENANCE, xp);
            return;
        }
        if (stack.getItem() instanceof EquipmentBaseItem equipment) {
            // Armor material decides which vest skill receives the XP.
            Skill skill = ArmorUtil.isHeavyMaterial(equipment.getArmorMaterial())
                    ? Skill.HEAVY_VESTS
                    : Skill.LIGHT_VESTS;
            int xp = Math.max(1, Math.round(repairedDurability * 0.4f));
            SkillManager.award(player, skill, xp);
        }
    }

    /**
     * Host types are tested in the order rig, backpack, pouch; the grid is built with the host
     * item's own width and height.
     */
    private static GridInventory containerInventory(ServerPlayer player, ItemStack host) {
        if (host == null) {
            return null;
        }
        if (host.getItem() instanceof RigItem rig) {
            return RigUtils.getInventory(host, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
        }
        if (host.getItem() instanceof BackpackItem backpack) {
            return BackpackUtils.getInventory(host, backpack.getGridWidth(), backpack.getGridHeight(), player.registryAccess());
        }
        if (host.getItem() instanceof PouchItem pouch) {
            return PouchUtils.getInventory(host, pouch.getGridWidth(), pouch.getGridHeight(), player.registryAccess());
        }
        return null;
    }

    private static ItemStack fromGrid(GridInventory inventory, int x, int y) {
        if (inventory == null) {
            return null;
        }
        // Null when no item occupies the cell at (x, y).
        PlacedItem item = inventory.getItemAt(x, y);
        return item == null ? null : item.getItem().getStack();
    }
}
