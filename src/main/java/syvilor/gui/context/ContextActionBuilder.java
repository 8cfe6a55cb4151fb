/*
 * Builds the context-menu action list for an item from its type, the zone it sits in, and two
 * caller flags for drop and discard. Each rule appends its actions in a fixed sequence, so
 * insertion order is the order of the returned list. Several rules read client-side state: whether
 * the local player is in a raid dimension, the player's level, and the flea market rules. With no
 * local player, the item counts as outside a raid and cannot be sold.
 */
package syvilor.gui.context;

import syvilor.client.ExtractionClientData;
import syvilor.event.EatingHandler;
import syvilor.event.RaidGameplayEvents;
import syvilor.flea.FleaMarketRules;
import syvilor.gui.stash.drag.DragSource;
import syvilor.items.ModItems;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.firearm.MP133Item;
import syvilor.items.firearm.MosinItem;
import syvilor.items.firearm.SKSItem;
import syvilor.items.food.WaterBottleItem;
import syvilor.items.tool.StashContainerItem;
import syvilor.items.weaponmod.WeaponModItem;
import syvilor.repair.RepairSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Builds the list of actions to display in the context menu based on the item
 * type and which slot it currently occupies.
 */
public class ContextActionBuilder {

    public static List<ContextAction> build(ItemStack stack, DragSource source, boolean allowDrop, boolean allowDiscard) {
        List<ContextAction> actions = new ArrayList<>();
        boolean isEquipment = stack.getItem() instanceof EquipmentItem;

        // ── Container open ───────────────────────────────────────────────
        // A case opens from the stash; a worn container (rig, backpack, pouch) from its slot.
        if (stack.getItem() instanceof StashContainerItem && source == DragSource.STASH
                || source == DragSource.EQUIPMENT && GroundContainerUtil.isContainer(stack)) {
            // && binds tighter than ||, so OPEN appears either for a stash case in the stash or
            // for any container in an equipment slot.
            actions.add(ContextAction.OPEN);
        }

        // ── Firearm ──────────────────────────────────────────────────────
        if (stack.getItem() instanceof FirearmItem gun) {
            // RELOAD is offered if the magazine has room or the chamber is empty, so a full
            // magazine with an empty chamber still gets it.
            if (!gun.isMagazineFull(stack) || !gun.hasChamberRound(stack)) {
                actions.add(ContextAction.RELOAD);
            }

            if (gun.hasMagazineLoaded(stack)) {
                actions.add(ContextAction.DETACH_MAG);
            }

            // This UNLOAD applies only to the three internal-magazine weapon types, and only while
            // they hold rounds.
            if (isInternalMagazineWeapon(stack) && gun.getMagazineAmmo(stack) > 0) {
                actions.add(ContextAction.UNLOAD);
            }
        }

        // ── Loose M9A3 magazine ──────────────────────────────────────────
        if (stack.getItem() instanceof M9A3Mag17Item stackMagItem) {
            // A partly filled magazine gets both LOAD_MAG and UNLOAD, an empty one gets only
            // LOAD_MAG, and a full one gets only UNLOAD.
            if (M9A3Mag17Item.getAmmo(stack) < stackMagItem.getCapacity()) {
                actions.add(ContextAction.LOAD_MAG);
            }
            if (M9A3Mag17Item.getAmmo(stack) > 0) {
                actions.add(ContextAction.UNLOAD);
            }
        }

        // ── Consume: single use and/or full use ──────────────────────────
        int consumableUses = EatingHandler.getConsumableUses(stack);
        // The following chain is exclusive, so the first matching branch decides. A water bottle
        // always gets both uses, and food with more than one use also gets both. Other food and
        // the listed medical items get only USE_SINGLE, and any remaining consumable gets only
        // USE.
        boolean multiUseFood = EatingHandler.isFoodConsumable(stack) && consumableUses > 1;
        if (stack.getItem() instanceof WaterBottleItem) {
            actions.add(ContextAction.USE_SINGLE);
            actions.add(ContextAction.USE);
        } else if (multiUseFood) {
            actions.add(ContextAction.USE_SINGLE);
            actions.add(ContextAction.USE);
        } else if (EatingHandler.isFoodConsumable(stack)) {
            actions.add(ContextAction.USE_SINGLE);
        } else if (stack.is(ModItems.SALEWA.get()) || stack.is(ModItems.IFAK.get()) || stack.is(ModItems.AFAK.get())
                || stack.is(ModItems.GRIZZLY.get()) || stack.is(ModItems.CAR_FIRST_AID_KIT.get()) || stack.is(ModItems.AI2.get())
                || stack.is(ModItems.CMS.get()) || stack.is(ModItems.SURV12.get()) || stack.is(ModItems.ANALGIN.get())
                || stack.is(ModItems.AUGMENTIN.get()) || stack.is(ModItems.IBUPROFEN.get())
                || stack.is(ModItems.VASELINE_BALM.get()) || stack.is(ModItems.GOLDENSTAR_BALM.get())
                || stack.is(ModItems.SPLINT.get()) || stack.is(ModItems.ALUMINUM_SPLINT.get())
                || stack.is(ModItems.TIGZRESQ_SPLINT.get()) || stack.is(ModItems.BANDAGE.get())
                || stack.is(ModItems.ARMY_BANDAGE.get()) || stack.is(ModItems.TOURNIQUET.get())
                || stack.is(ModItems.HEMOSTAT.get()) || stack.is(ModItems.CALOK_B.get())) {
            actions.add(ContextAction.USE_SINGLE);
        } else if (EatingHandler.isConsumable(stack)) {
            actions.add(ContextAction.USE);
        }

        // ── EQUIP from any non-equipment slot ────────────────────────────
        if (isEquipment && source != DragSource.EQUIPMENT) {
            // An item already in an equipment slot is not offered EQUIP.
            actions.add(ContextAction.EQUIP);
        }

        // ── Weapon mod install ───────────────────────────────────────────
        if (stack.getItem() instanceof WeaponModItem
                && canSourceMod(source)
                && WeaponModInstallTarget.find(stack) != null) {
            // INSTALL needs one of the sources in canSourceMod and a non-null result from
            // WeaponModInstallTarget.find.
            actions.add(ContextAction.INSTALL);
        }

        // ── Repair (outside raids only) ──────────────────────────────────
        if (RepairSystem.canRepair(stack) && !isInRaidContext()) {
            actions.add(ContextAction.REPAIR);
        }

        // ── Sell on flea (stash always; gear slots when discard allowed) ─
        if ((source == DragSource.STASH || allowDiscard && canSellFromGear(source))
                && canListOnFlea(stack)) {
            // This reads as STASH or (allowDiscard and a gear slot). Either way canListOnFlea must
            // also hold, so SELL never appears inside a raid or below level 15.
            actions.add(ContextAction.SELL);
        }

        // ── Always-present actions ───────────────────────────────────────
        actions.add(ContextAction.INSPECT);

        if (stack.getMaxStackSize() > 1 && !M9A3Mag17Item.isCompatibleAmmo(stack)) {
            // Stackable items get SPLIT unless isCompatibleAmmo reports them as M9A3 ammo.
            actions.add(ContextAction.SPLIT);
        }

        if (allowDrop && isInRaidContext()) {
            // Raid state separates DROP and REPAIR: DROP appears only inside a raid, REPAIR only
            // outside one.
            actions.add(ContextAction.DROP);
        }

        if (allowDiscard) {
            // DISCARD is appended last, so when allowed it always ends the list.
            actions.add(ContextAction.DISCARD);
        }

        return actions;
    }

    private static boolean canSourceMod(DragSource source) {
        return source == DragSource.STASH
                || source == DragSource.POCKET
                || source == DragSource.RIG
                || source == DragSource.BACKPACK
                || source == DragSource.POUCH;
    }

    /** Weapons fed through an internal magazine (MP-133, Mosin, SKS). */
    private static boolean isInternalMagazineWeapon(ItemStack stack) {
        return stack.getItem() instanceof MP133Item
                || stack.getItem() instanceof MosinItem
                || stack.getItem() instanceof SKSItem;
    }

    private static boolean meetsFleaLevel() {
        // A level 14 player fails this check and gets no SELL; level 15 passes.
        return ExtractionClientData.playerLevel >= 15;
    }

    /** Gridless gear slots where selling is allowed. */
    private static boolean canSellFromGear(DragSource source) {
        return source == DragSource.RIG
                || source == DragSource.BACKPACK
                || source == DragSource.POUCH
                || source == DragSource.POCKET;
    }

    public static boolean canListOnFlea(ItemStack stack) {
        // The checks short-circuit, so flea rules are consulted only outside a raid at level 15 or
        // above.
        return !isInRaidContext() && meetsFleaLevel() && canSellOnFlea(stack);
    }

    private static boolean canSellOnFlea(ItemStack stack) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Without a local player this returns false, so SELL is hidden.
        return player != null && FleaMarketRules.canSell(stack, player.registryAccess());
    }

    /** True while the player is in a raid dimension. */
    private static boolean isInRaidContext() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Without a local player this returns false, which counts as outside a raid: REPAIR stays
        // available and DROP is hidden.
        return player != null && RaidGameplayEvents.isRaidDimension(player.level());
    }
}
