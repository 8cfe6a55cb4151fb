package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.skill.Skill;
import syvilor.skill.SkillEffects;
import syvilor.skill.SkillManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server handler for the manual rack-slide action. Ejects the chambered
 * round (if any) as a dropped {@link ItemStack} via {@link Player#drop},
 * schedules a shell casing, then pulls the next round from the magazine
 * into the chamber. Also clears any pending jam.
 */
public class RackSlidePacketHandler {

    public static void handle(RackSlidePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player entity = context.player();
            if (!(entity instanceof ServerPlayer player)) return;

            CharacterData characterData = player.getData(ModAttachments.CHARACTER.get());
            // Only the weapon in the active weapon slot can be racked.
            EquipmentSlotType activeSlot = characterData.getActiveWeaponSlot();
            EquipmentSlotData slotData = characterData.getSlot(activeSlot);

            if (slotData == null || slotData.isEmpty()) return;

            PlacedItem placedItem = slotData.getItem();
            if (placedItem == null) return;
            ItemStack weaponStack = placedItem.getItem().getStack();

            Item weaponItem = weaponStack.getItem();
            if (!(weaponItem instanceof FirearmItem gun)) return;

            // Racking is ignored until the weapon has all its required parts.
            if (!gun.hasRequiredParts(weaponStack)) return;
            // Racking is ignored while a reload is in progress.
            if (gun.isReloading(weaponStack)) return;

            // The chambered round is stored as an item registry id string.
            String ejected = gun.getChamberedRound(weaponStack);
            if (ejected != null) {
                gun.clearChamber(weaponStack);
                Item ammoItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(ejected));
                // The item registry resolves unknown ids to air, so an unrecognised round is
                // cleared but not dropped.
                if (ammoItem != null && ammoItem != Items.AIR) {
                    player.drop(new ItemStack(ammoItem), false);
                }
                // A casing is scheduled only when a round was actually ejected.
                ShootPacketHandler.scheduleShellCasing(player, gun.getCasingType(),
                        gun.getUnchamberEjectDelayTicks());
            }

            // Chamber the next round from the magazine.
            boolean fixedJam = gun.isJammed(weaponStack);
            gun.chamberFromMag(weaponStack);

            // Racking the slide clears any pending jam.
            gun.clearJam(weaponStack);
            if (fixedJam) {
                // Troubleshooting is awarded only when this rack cleared a real jam.
                SkillManager.award(player, Skill.TROUBLESHOOTING, 3);
                if (SkillEffects.hasEliteTroubleshooting(player)) {
                    gun.protectAgainstRepeatMalfunction(weaponStack);
                }
            }

            CharacterSyncUtil.syncSlot(player, characterData, activeSlot);
        });
    }
}
