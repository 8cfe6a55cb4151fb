/*
 * Runs on the server when a use-item request arrives. It finds the named stack in the player's
 * stash, equipped rig, backpack, pouch or pocket, or in a nearby loot container, and classifies it
 * with EatingHandler.detectType. The request is then refused unless the player's body state fits
 * the consumable. The medical checks read the packet's amount as an index into BodyPart.values(),
 * and an out-of-range index means any part that qualifies. Grenades go to GrenadeCookingHandler;
 * any other type first gets its reputation stat recorded and then goes to
 * EatingHandler.startEating with the packet's location fields. Each refusal is a silent return.
 */
package syvilor.network.context;

import syvilor.attachments.ModAttachments;
import syvilor.blocks.entity.LootContainerBlockEntity;
import syvilor.character.CharacterData;
import syvilor.event.EatingHandler;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.category.ItemCategoryRegistry;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.loot.search.SearchManager;
import syvilor.medical.BleedLevel;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartHpData;
import syvilor.network.grenade.GrenadeCookingHandler;
import syvilor.network.reputation.SyncPlayerStatsPayload;
import syvilor.network.stash.RaidStashGuard;
import syvilor.stash.StashData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handler for UseItemPacket.
 * Finds the item from the logical container and delegates to EatingHandler.
 */
public class UseItemPacketHandler {

    public static void handle(UseItemPacket pkt, IPayloadContext context) {
        // Only serverbound packets are processed. The rest runs through enqueueWork on the main
        // thread, because it reads and changes player attachments and world block entities.
        if (context.flow().isClientbound()) return;

        context.enqueueWork(() -> {
            Player player = context.player();
            // The lookups below need a ServerPlayer; any other player ends the request.
            if (!(player instanceof ServerPlayer serverPlayer)) return;

            // RaidStashGuard decides from the player and the source whether the request is
            // refused; if it is, nothing is looked up.
            if (RaidStashGuard.blocks(serverPlayer, pkt.source())) return;

            // Find the item stack from the logical container
            ItemStack stack = findItem(pkt, serverPlayer);
            // findItem returns ItemStack.EMPTY for a missing slot, a wrong item class, an
            // unreachable container or an empty cell. The null test guards a null stack from
            // getStack.
            if (stack == null || stack.isEmpty()) return;


            // Detect consumable type
            EatingHandler.ConsumableType type = EatingHandler.detectType(stack, pkt.useAll());
            // A null type means detectType found no use for this stack, so the request ends.
            // useAll is passed so the detection can depend on it.
            if (type == null) return;

            // For SALEWA/CAR_KIT/AI2: the selected limb (or any limb if none selected) must be damaged but alive
            if (type == EatingHandler.ConsumableType.SALEWA ||
                type == EatingHandler.ConsumableType.CAR_KIT || type == EatingHandler.ConsumableType.AI2) {
                BodyPartHpData bodyParts = serverPlayer.getData(ModAttachments.BODY_PARTS);
                BodyPart[] limbs = BodyPart.values();
                // amount holds the selected body part index. Example: a part at 35 of 60 HP
                // passes, while 0 (destroyed) or 60 (full) is refused. An index of -1 falls to the
                // else branch, which accepts if any part is damaged but alive.
                int limb = pkt.amount();
                if (limb >= 0 && limb < limbs.length) {
                    BodyPart target = limbs[limb];
                    float hp = bodyParts.get(target);
                    if (hp <= 0 || hp >= bodyParts.getMax(target)) return;
                } else {
                    boolean hasDamaged = false;
                    for (BodyPart l : limbs) {
                        if (bodyParts.get(l) > 0 && bodyParts.get(l) < bodyParts.getMax(l)) { hasDamaged = true; break; }
                    }
                    if (!hasDamaged) return;
                }
            }

            // For CMS: body part must be destroyed (HP = 0)
            if (type == EatingHandler.ConsumableType.CMS) {
                BodyPartHpData bodyParts = serverPlayer.getData(ModAttachments.BODY_PARTS);
                BodyPart[] limbs = BodyPart.values();
                int limb = pkt.amount();
                if (limb >= 0 && limb < limbs.length) {
                    BodyPart target = limbs[limb];
                    // Head and thorax are always refused. A part qualifies only at 0 HP or below,
                    // and the fallback scan skips head and thorax as well.
                    if (target == BodyPart.HEAD || target == BodyPart.THORAX) return; // cannot use on head or thorax
                    if (bodyParts.get(target) > 0) return; // limb is alive
                } else {
                    boolean hasDestroyed = false;
                    for (BodyPart l : limbs) {
                        if (l == BodyPart.HEAD || l == BodyPart.THORAX) continue;
                        if (bodyParts.get(l) <= 0) { hasDestroyed = true; break; }
                    }
                    if (!hasDestroyed) return;
                }
            }

            // For SPLINT: the body part must be fractured
            if (type == EatingHandler.ConsumableType.SPLINT ||
                type == EatingHandler.ConsumableType.ALUMINUM_SPLINT ||
                type == EatingHandler.ConsumableType.TIGZRESQ_SPLINT) {
                BodyPartHpData bodyParts = serverPlayer.getData(ModAttachments.BODY_PARTS);
                BodyPart[] limbs = BodyPart.values();
                int limb = pkt.amount();
                if (limb >= 0 && limb < limbs.length) {
                    // Only the fracture flag counts here, and it is checked for every body part,
                    // head and thorax included.
                    if (!bodyParts.isFractured(limbs[limb])) return;
                } else {
                    boolean anyFractured = false;
                    for (BodyPart l : limbs) {
                        if (bodyParts.isFractured(l)) { anyFractured = true; break; }
                    }
                    if (!anyFractured) return;
                }
            }

            // For BANDAGE/ARMY_BANDAGE: the selected body part must have a light bleed
            if (type == EatingHandler.ConsumableType.BANDAGE ||
                type == EatingHandler.ConsumableType.ARMY_BANDAGE) {
                BodyPartHpData bodyParts = serverPlayer.getData(ModAttachments.BODY_PARTS);
                BodyPart[] allParts = BodyPart.values();
                int limb = pkt.amount();
                if (limb >= 0 && limb < allParts.length) {
                    // Only LIGHT passes. A HEAVY bleed refuses the bandage, because the test is
                    // equality and not a minimum.
                    if (bodyParts.getBleedLevel(allParts[limb]) != BleedLevel.LIGHT) return;
                } else {
                    boolean anyLight = false;
                    for (BodyPart p : allParts) {
                        if (bodyParts.getBleedLevel(p) == BleedLevel.LIGHT) { anyLight = true; break; }
                    }
                    if (!anyLight) return;
                }
            }

            // For TOURNIQUET: the selected limb must have a heavy bleed
            if (type == EatingHandler.ConsumableType.TOURNIQUET) {
                BodyPartHpData bodyParts = serverPlayer.getData(ModAttachments.BODY_PARTS);
                BodyPart[] allParts = BodyPart.values();
                int limb = pkt.amount();
                if (limb >= 0 && limb < allParts.length) {
                    BodyPart target = allParts[limb];
                    // isLimb limits this to the four arms and legs. A heavy bleed on the head or
                    // thorax refuses the tourniquet, while the hemostat below would accept it.
                    if (!isLimb(target) || bodyParts.getBleedLevel(target) != BleedLevel.HEAVY) return;
                } else {
                    boolean anyHeavyLimb = false;
                    for (BodyPart p : allParts) {
                        if (isLimb(p) && bodyParts.getBleedLevel(p) == BleedLevel.HEAVY) { anyHeavyLimb = true; break; }
                    }
                    if (!anyHeavyLimb) return;
                }
            }

            // For HEMOSTAT: the selected body part must have a heavy bleed
            if (type == EatingHandler.ConsumableType.HEMOSTAT) {
                BodyPartHpData bodyParts = serverPlayer.getData(ModAttachments.BODY_PARTS);
                BodyPart[] allParts = BodyPart.values();
                int target = pkt.amount();
                if (target >= 0 && target < allParts.length) {
                    // Unlike the tourniquet, any body part with a HEAVY bleed qualifies.
                    if (bodyParts.getBleedLevel(allParts[target]) != BleedLevel.HEAVY) return;
                } else {
                    boolean anyHeavy = false;
                    for (BodyPart p : allParts) {
                        if (bodyParts.getBleedLevel(p) == BleedLevel.HEAVY) { anyHeavy = true; break; }
                    }
                    if (!anyHeavy) return;
                }
            }

            // For SURV12: same requirement as CMS, a destroyed limb other than head or thorax
            if (type == EatingHandler.ConsumableType.SURV12) {
                BodyPartHpData bodyParts = serverPlayer.getData(ModAttachments.BODY_PARTS);
                BodyPart[] allParts = BodyPart.values();
                int limb = pkt.amount();
                if (limb >= 0 && limb < allParts.length) {
                    BodyPart target = allParts[limb];
                    if (target == BodyPart.HEAD || target == BodyPart.THORAX) return;
                    if (bodyParts.get(target) > 0) return; // must be destroyed
                } else {
                    boolean hasDestroyed = false;
                    for (BodyPart l : allParts) {
                        if (l == BodyPart.HEAD || l == BodyPart.THORAX) continue;
                        if (bodyParts.get(l) <= 0) { hasDestroyed = true; break; }
                    }
                    if (!hasDestroyed) return;
                }
            }

            // For CALOK_B: the selected body part must have a heavy bleed
            if (type == EatingHandler.ConsumableType.CALOK_B) {
                BodyPartHpData bodyParts = serverPlayer.getData(ModAttachments.BODY_PARTS);
                BodyPart[] allParts = BodyPart.values();
                int target = pkt.amount();
                if (target >= 0 && target < allParts.length) {
                    if (bodyParts.getBleedLevel(allParts[target]) != BleedLevel.HEAVY) return;
                } else {
                    boolean anyHeavy = false;
                    for (BodyPart p : allParts) {
                        if (bodyParts.getBleedLevel(p) == BleedLevel.HEAVY) { anyHeavy = true; break; }
                    }
                    if (!anyHeavy) return;
                }
            }

            // Grenades are routed to GrenadeCookingHandler instead of the generic consume handling
            if (type == EatingHandler.ConsumableType.GRENADE) {
                // Grenades skip recordConsumption and startEating. GrenadeCookingHandler gets the
                // whole packet instead of the stack found here.
                GrenadeCookingHandler.handleUse(pkt, serverPlayer);
                return;
            }

            // The stat comes from the stack found above and is recorded before startEating is
            // called, so whatever startEating then does cannot undo the count.
            recordConsumption(serverPlayer, stack);
            // Delegate to EatingHandler with the resolved type
            EatingHandler.startEating(serverPlayer, type,
                    pkt.source(), pkt.gridX(), pkt.gridY(), pkt.pocketSlot(),
                    pkt.amount(), pkt.containerPos());
        });
    }

    /**
     * True only for the four arms and legs. The TOURNIQUET check uses it to exclude the head, the
     * thorax and any other part.
     */
    private static boolean isLimb(BodyPart p) {
        return p == BodyPart.LEFT_ARM || p == BodyPart.RIGHT_ARM
            || p == BodyPart.LEFT_LEG || p == BodyPart.RIGHT_LEG;
    }

    /**
     * Finds the stack at the packet's location without removing it. Grid sources use gridX and
     * gridY, POCKET uses pocketSlot, and CONTAINER also needs containerPos.
     */
    private static ItemStack findItem(UseItemPacket pkt, ServerPlayer player) {
        CharacterData chara = player.getData(ModAttachments.CHARACTER.get());
        StashData stashData = player.getData(ModAttachments.STASH.get());

        return switch (pkt.source()) {
            case STASH -> {
                // The stash grid is read from the STASH attachment at the packet's cell.
                PlacedItem placed = stashData.getStash().getItemAt(pkt.gridX(), pkt.gridY());
                yield placed != null ? placed.getItem().getStack() : ItemStack.EMPTY;
            }
            case RIG -> {
                EquipmentSlotData rigSlot = chara.getSlot(EquipmentSlotType.TACTICAL_RIG);
                // Rig, backpack and pouch follow the same steps. The equipment slot must hold an
                // item of the matching class, and that item's grid width and height are used to
                // build its inventory from the stack.
                if (rigSlot == null || rigSlot.isEmpty()) yield ItemStack.EMPTY;
                ItemStack rigStack = rigSlot.getItem().getItem().getStack();
                if (!(rigStack.getItem() instanceof RigItem rigItem)) yield ItemStack.EMPTY;
                GridInventory inv = RigUtils.getInventory(rigStack,
                        rigItem.getGridWidth(), rigItem.getGridHeight(), player.registryAccess());
                PlacedItem placed = inv.getItemAt(pkt.gridX(), pkt.gridY());
                yield placed != null ? placed.getItem().getStack() : ItemStack.EMPTY;
            }
            case BACKPACK -> {
                EquipmentSlotData bpSlot = chara.getSlot(EquipmentSlotType.BACKPACK);
                if (bpSlot == null || bpSlot.isEmpty()) yield ItemStack.EMPTY;
                ItemStack bpStack = bpSlot.getItem().getItem().getStack();
                if (!(bpStack.getItem() instanceof BackpackItem bpItem)) yield ItemStack.EMPTY;
                GridInventory inv = BackpackUtils.getInventory(bpStack,
                        bpItem.getGridWidth(), bpItem.getGridHeight(), player.registryAccess());
                PlacedItem placed = inv.getItemAt(pkt.gridX(), pkt.gridY());
                yield placed != null ? placed.getItem().getStack() : ItemStack.EMPTY;
            }
            case POUCH -> {
                EquipmentSlotData pouchSlot = chara.getSlot(EquipmentSlotType.POUCH);
                if (pouchSlot == null || pouchSlot.isEmpty()) yield ItemStack.EMPTY;
                ItemStack pouchStack = pouchSlot.getItem().getItem().getStack();
                if (!(pouchStack.getItem() instanceof PouchItem pouchItem)) yield ItemStack.EMPTY;
                GridInventory inv = PouchUtils.getInventory(pouchStack,
                        pouchItem.getGridWidth(), pouchItem.getGridHeight(), player.registryAccess());
                PlacedItem placed = inv.getItemAt(pkt.gridX(), pkt.gridY());
                yield placed != null ? placed.getItem().getStack() : ItemStack.EMPTY;
            }
            case CONTAINER -> {
                // The container must be loaded and be a LootContainerBlockEntity. It must also
                // still pass Container.stillValidBlockEntity for this player, which includes a
                // distance check.
                if (!player.level().isLoaded(pkt.containerPos()))
                    yield ItemStack.EMPTY;
                var be = player.level().getBlockEntity(pkt.containerPos());
                if (!(be instanceof LootContainerBlockEntity container))
                    yield ItemStack.EMPTY;
                if (!Container.stillValidBlockEntity(container, player))
                    yield ItemStack.EMPTY;
                // Cells that SearchManager has not revealed at this position cannot be used, even
                // if an item sits there.
                if (!SearchManager.isRevealed(pkt.containerPos(), pkt.gridX(), pkt.gridY()))
                    yield ItemStack.EMPTY;
                PlacedItem placed = container.getInventory().getItemAt(pkt.gridX(), pkt.gridY());
                yield placed != null ? placed.getItem().getStack() : ItemStack.EMPTY;
            }
            case POCKET -> {
                // Pockets are a flat list indexed by pocketSlot, and the grid coordinates are
                // ignored.
                PlacedItem placed = chara.getPocketInventory().getItem(pkt.pocketSlot());
                yield placed != null ? placed.getItem().getStack() : ItemStack.EMPTY;
            }
            // Any other DragSource gives EMPTY, which handle treats as nothing to use.
            default -> ItemStack.EMPTY;
        };
    }

    /**
     * The reputation stats depend on the item's category. Pills count as both painkillers_used and
     * medicine_used, and Medkit and Injury_treatment count only as medicine_used. Categories not
     * listed return early, so SyncPlayerStatsPayload is sent only when a stat was added.
     */
    private static void recordConsumption(ServerPlayer player, ItemStack stack) {
        var rep = player.getData(ModAttachments.REPUTATION.get());
        if (rep == null) return;
        switch (ItemCategoryRegistry.getCategory(stack.getItem())) {
            case FOOD -> rep.addStat("food_consumed", 1L);
            case DRINK -> rep.addStat("drinks_consumed", 1L);
            case Pills -> {
                rep.addStat("painkillers_used", 1L);
                rep.addStat("medicine_used", 1L);
            }
            case Medkit, Injury_treatment -> rep.addStat("medicine_used", 1L);
            default -> {
                return;
            }
        }
        // Sent once per counted use, after all of that use's stats have been added.
        SyncPlayerStatsPayload.send(player);
    }
}
