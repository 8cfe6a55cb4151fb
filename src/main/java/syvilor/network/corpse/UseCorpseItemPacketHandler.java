/*
 * Handles a client request to use a consumable straight from a corpse, on the server. handle
 * resolves the corpse and checks reach, that the search has revealed the item and that the player
 * is not already eating. It then reads the stack at the requested zone and coordinates from the
 * corpse's CharacterData snapshot without removing it. The stack's ConsumableType and the living
 * player's body-part state decide whether the item would do anything. Only then is
 * EatingHandler.startEatingFromCorpse given the corpse id and the item's location. The packet's
 * amount field doubles as an optional body-part target index.
 */
package syvilor.network.corpse;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.entity.CorpseEntity;
import syvilor.event.EatingHandler;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.loot.search.CorpseSearchManager;
import syvilor.medical.BleedLevel;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartHpData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class UseCorpseItemPacketHandler {

    /**
     * Maximum distance in blocks between the corpse and the player, compared against
     * Entity.distanceTo.
     */
    private static final double MAX_REACH = 2.0;

    public static void handle(UseCorpseItemPacket packet, IPayloadContext context) {
        // enqueueWork runs the body on the server's main thread, so the entity lookup and
        // attachment reads are not done from the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            Entity entity = player.level().getEntity(packet.entityId());
            // An id that is not a loaded corpse in the player's level ends the request silently,
            // and so does a stale id after the corpse has gone.
            if (!(entity instanceof CorpseEntity corpse)) return;

            // Проверяем дистанцию
            if (corpse.distanceTo(player) > MAX_REACH) return;
            // Only an item the search has revealed can be used.
            if (!CorpseSearchManager.isRevealed(packet.entityId(), packet.srcZone(), packet.srcX(), packet.srcY())) return;

            // Не использовать, если уже едим
            if (EatingHandler.isEating(player)) return;

            // Every read below goes through this snapshot of the dead character, not through a
            // live player.
            CharacterData corpseData = corpse.getSnapshot();

            // Peek предмета из труп — НЕ удаляем пока не проверили условия
            ItemStack stack = peekCorpseItem(corpseData, player, packet.srcZone(), packet.srcX(), packet.srcY());
            // EMPTY covers an unknown zone, an out-of-range slot, an empty slot and a missing or
            // wrong container, and all of them are rejected the same way.
            if (stack.isEmpty()) return;

            // Определяем тип потребляемого предмета
            EatingHandler.ConsumableType type = EatingHandler.detectType(stack, packet.useAll());
            // useAll is passed through to detectType, and a null result means EatingHandler has no
            // consumable type for this stack.
            if (type == null) return;

            // Валидация лечим ли что-то (не трогаем предмет корпса)
            if (!isUsable(player, type, packet.amount())) return;

            // Предмет полезен — запускаем хил с меткой откуда взяли
            DragSource uiSource = switch (packet.srcZone()) {
                case "EQUIP" -> DragSource.CORPSE_EQUIP;
                case "POCKET" -> DragSource.CORPSE_POCKET;
                // RIG and BACKPACK both fall through to this default.
                default -> DragSource.CORPSE_STORAGE_CELL;
            };
            // POCKET uses srcX as a slot index, while other zones pass srcX and srcY on as grid
            // coordinates, with -1 filling the unused fields. For example, POCKET with srcX=3
            // gives gridX=-1, gridY=-1, pocketSlot=3, and RIG at (2,1) gives gridX=2, gridY=1,
            // pocketSlot=-1.
            boolean isPocket = "POCKET".equals(packet.srcZone());
            int gridX = isPocket ? -1 : packet.srcX();
            int gridY = isPocket ? -1 : packet.srcY();
            int pocketSlot = isPocket ? packet.srcX() : -1;
            // The same amount is forwarded so the eating step applies the item to the target that
            // isUsable checked.
            EatingHandler.startEatingFromCorpse(player, type, uiSource,
                    packet.entityId(), packet.srcZone(), gridX, gridY, pocketSlot, packet.amount());
        });
    }

    /**
     * Просмотр предмета из труп без удаления.
     * Для EQUIP — читаем, но слот не очищаем.
     * Для POCKET/RIG/BACKPACK — только чтение, без удаления.
     */
    private static ItemStack peekCorpseItem(CharacterData character, ServerPlayer player, String zone, int x, int y) {
        // Each zone reads its coordinates differently. EQUIP uses x as an EquipmentSlotType
        // ordinal and POCKET uses x as a pocket slot, and both ignore y. RIG and BACKPACK use (x,
        // y) as a cell in the grid of the equipped container.
        return switch (zone) {
            case "EQUIP" -> {
                EquipmentSlotType[] slotTypes = EquipmentSlotType.values();
                // Bounds-checking the ordinal makes an index from the client that is negative or
                // too large yield EMPTY instead of throwing.
                if (x < 0 || x >= slotTypes.length) yield ItemStack.EMPTY;
                EquipmentSlotData esd = character.getSlot(slotTypes[x]);
                yield esd != null && !esd.isEmpty()
                        ? esd.getItem().getItem().getStack()
                        : ItemStack.EMPTY;
            }
            case "POCKET" -> {
                // A null PlacedItem at that pocket index maps to EMPTY.
                PlacedItem p = character.getPocketInventory().getItem(x);
                yield p != null ? p.getItem().getStack() : ItemStack.EMPTY;
            }
            case "RIG" -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (slot == null || slot.isEmpty()) yield ItemStack.EMPTY;
                ItemStack rigStack = slot.getItem().getItem().getStack();
                // Grid width and height come from the RigItem, so a rig slot holding any other
                // item type cannot be read and yields EMPTY.
                if (!(rigStack.getItem() instanceof RigItem rigItem)) yield ItemStack.EMPTY;
                // The grid inventory is built from the rig stack's data with the rig's dimensions
                // and the player's registry access, then queried at cell (x, y).
                GridInventory inv = RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), player.registryAccess());
                PlacedItem p = inv.getItemAt(x, y);
                yield p != null ? p.getItem().getStack() : ItemStack.EMPTY;
            }
            case "BACKPACK" -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) yield ItemStack.EMPTY;
                ItemStack bpStack = slot.getItem().getItem().getStack();
                // This is the same pattern as the rig case, but for the backpack slot and
                // BackpackItem dimensions.
                if (!(bpStack.getItem() instanceof BackpackItem bpItem)) yield ItemStack.EMPTY;
                GridInventory inv = BackpackUtils.getInventory(bpStack, bpItem.getGridWidth(), bpItem.getGridHeight(), player.registryAccess());
                PlacedItem p = inv.getItemAt(x, y);
                yield p != null ? p.getItem().getStack() : ItemStack.EMPTY;
            }
            // Any zone string not matched above yields nothing to use.
            default -> ItemStack.EMPTY;
        };
    }

    /**
     * Проверяет: предмет полезен? amount в диапазоне частей тела — индекс выбранной цели,
     * иначе проверяются все части тела.
     */
    private static boolean isUsable(ServerPlayer player, EatingHandler.ConsumableType type, int amount) {
        // Current and maximum HP, fractures and bleed levels all come from the player's BODY_PARTS
        // attachment.
        BodyPartHpData data = player.getData(ModAttachments.BODY_PARTS);
        BodyPart[] parts = BodyPart.values();
        // An amount inside the BodyPart ordinal range targets that part, and anything else, such
        // as -1, checks every part and passes if any part qualifies.
        boolean targeted = amount >= 0 && amount < parts.length;

        // These types need a part that is alive but damaged. HP 20 of 35 passes, while 35 of 35
        // (full) and 0 (destroyed) both fail.
        if (type == EatingHandler.ConsumableType.SALEWA
                || type == EatingHandler.ConsumableType.CAR_KIT
                || type == EatingHandler.ConsumableType.AI2) {
            if (targeted) {
                float hp = data.get(parts[amount]);
                return hp > 0 && hp < data.getMax(parts[amount]);
            }
            for (BodyPart p : parts) {
                if (data.get(p) > 0 && data.get(p) < data.getMax(p)) return true;
            }
            return false;
        }

        // CMS needs a destroyed part, one at HP <= 0, and head and thorax never qualify.
        if (type == EatingHandler.ConsumableType.CMS) {
            if (targeted) {
                BodyPart p = parts[amount];
                return p != BodyPart.HEAD && p != BodyPart.THORAX && data.get(p) <= 0;
            }
            for (BodyPart p : parts) {
                if (p != BodyPart.HEAD && p != BodyPart.THORAX && data.get(p) <= 0) return true;
            }
            return false;
        }

        // All three splint types accept only a fractured part.
        if (type == EatingHandler.ConsumableType.SPLINT
                || type == EatingHandler.ConsumableType.ALUMINUM_SPLINT
                || type == EatingHandler.ConsumableType.TIGZRESQ_SPLINT) {
            if (targeted) return data.isFractured(parts[amount]);
            for (BodyPart p : parts) {
                if (data.isFractured(p)) return true;
            }
            return false;
        }

        // Bandages accept only LIGHT bleeding, so a part with HEAVY bleeding does not count for
        // them.
        if (type == EatingHandler.ConsumableType.BANDAGE
                || type == EatingHandler.ConsumableType.ARMY_BANDAGE) {
            if (targeted) return data.getBleedLevel(parts[amount]) == BleedLevel.LIGHT;
            for (BodyPart p : parts) {
                if (data.getBleedLevel(p) == BleedLevel.LIGHT) return true;
            }
            return false;
        }

        if (type == EatingHandler.ConsumableType.TOURNIQUET) {
            // Разрешённые цели:
            //   targeted  → limb с HEAVY bleed.
            //   auto      → хоть одна limb с HEAVY bleed.
            if (targeted) {
                return isLimb(parts[amount]) && data.getBleedLevel(parts[amount]) == BleedLevel.HEAVY;
            }
            for (BodyPart p : parts) {
                if (isLimb(p) && data.getBleedLevel(p) == BleedLevel.HEAVY) return true;
            }
            return false;
        }

        // Unlike the tourniquet, the hemostat accepts HEAVY bleeding on any part, head and thorax
        // included.
        if (type == EatingHandler.ConsumableType.HEMOSTAT) {
            if (targeted) return data.getBleedLevel(parts[amount]) == BleedLevel.HEAVY;
            for (BodyPart p : parts) {
                if (data.getBleedLevel(p) == BleedLevel.HEAVY) return true;
            }
            return false;
        }

        // CALOK_B uses exactly the HEMOSTAT rule.
        if (type == EatingHandler.ConsumableType.CALOK_B) {
            if (targeted) return data.getBleedLevel(parts[amount]) == BleedLevel.HEAVY;
            for (BodyPart p : parts) {
                if (data.getBleedLevel(p) == BleedLevel.HEAVY) return true;
            }
            return false;
        }

        if (type == EatingHandler.ConsumableType.SURV12) {
            // Same check as CMS: a destroyed limb (HP <= 0), head and thorax excluded.
            if (targeted) {
                BodyPart p = parts[amount];
                return p != BodyPart.HEAD && p != BodyPart.THORAX && data.get(p) <= 0;
            }
            for (BodyPart p : parts) {
                if (p != BodyPart.HEAD && p != BodyPart.THORAX && data.get(p) <= 0) return true;
            }
            return false;
        }

        // Any type not listed above passes without checking body parts.
        return true;
    }

    /**
     * Arms and legs count as limbs, and every other BodyPart value returns false.
     */
    private static boolean isLimb(BodyPart p) {
        return p == BodyPart.LEFT_ARM || p == BodyPart.RIGHT_ARM
                || p == BodyPart.LEFT_LEG || p == BodyPart.RIGHT_LEG;
    }
}
