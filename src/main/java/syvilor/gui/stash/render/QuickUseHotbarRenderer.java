/*
 * Draws a ten-slot quick-use row, either in the inventory screen under a "QUICK USE" tab or as a
 * HUD row that fades out after pulseHud. The static BINDINGS array maps slots 3-9 to pocket or rig
 * positions. Slots 0-2 are never bound and show the holster, sling and back equipment instead.
 * Every lookup resolves a binding to the live item again and drops any binding whose item no
 * longer offers a use action, so drawing can clear bindings. Hit testing, key mapping and
 * quickUseSlot share the same slot geometry and index range, and using a slot sends a
 * UseItemPacket to the server.
 */
package syvilor.gui.stash.render;

import syvilor.character.data.ClientPlayerData;
import syvilor.client.grenade.GrenadeCookClientData;
import syvilor.gui.context.ContextAction;
import syvilor.gui.context.ContextActionBuilder;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.medical.BodyPart;
import syvilor.network.context.UseItemPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Quick-use hotbar for gameplay hotkeys.
 *
 * Drawn in the inventory screen with a "QUICK USE" tab, and as a fading HUD row.
 */
public final class QuickUseHotbarRenderer {

    /**
     * Slot side in pixels. Together with GAP it fixes every x position, and hotbarIndexAt,
     * hudSlotBounds and renderAt all derive the same layout from these two values.
     */
    private static final int SLOT = 28;      // Compact square hotkey box.
    private static final int GAP = 4;

    /**
     * Index 9 is shown with key "0". Indexes 0-2 display equipment and indexes 3-9 hold bindings.
     */
    private static final int COUNT = 10;    // 1-9, 0.

    /**
     * Colours are ARGB, and withAlpha scales only the top byte, so BAR_BG's 0xBB alpha (187)
     * becomes 94 at half fade.
     */
    private static final int BAR_BG = 0xBB070A08;
    private static final int LABEL_BG = 0xDD1A211B;
    private static final int BORDER = 0xFF4D554C;
    private static final int ACTIVE = 0xFFFFB21A;
    private static final int TEXT = 0xFFD9DED6;
    private static final int MUTED = 0xFF8A9288;

    /**
     * After pulseHud the HUD stays fully opaque for HUD_HOLD_MS, then fades linearly over
     * HUD_FADE_MS, for 2100 ms in total.
     */
    private static final long HUD_HOLD_MS = 1400L;
    private static final long HUD_FADE_MS = 700L;

    /**
     * Stores a position rather than the item, so the item is looked up afresh on each use. Pocket
     * bindings use pocketSlot and rig bindings use gridX and gridY.
     */
    private record HotbarBinding(DragSource source, int gridX, int gridY, int pocketSlot) {
    }

    /**
     * Shared static state with one entry per slot, where null means unbound. Only bindSlot writes
     * non-null values, and only to indexes 3-9.
     */
    private static final HotbarBinding[] BINDINGS = new HotbarBinding[COUNT];
    /**
     * Wall-clock deadline in milliseconds. At 0, hudAlpha returns 0 until the first pulse.
     */
    private static long hudVisibleUntil = 0L;

    private QuickUseHotbarRenderer() {
    }

    public static void render(GuiGraphics g, Font font, int screenW, int taskbarY) {
        // The row sits SLOT plus 8 pixels above the taskbar. hotbarIndexAt repeats this formula,
        // so the two must change together.
        int y = taskbarY - SLOT - 8;
        renderAt(g, font, screenW, y, true, 1F);
    }

    public static void renderHud(GuiGraphics g, Font font, int screenW, int y) {
        // A zero alpha skips the whole draw, including the character check in renderAt.
        float alpha = hudAlpha();
        if (alpha <= 0F) return;
        renderAt(g, font, screenW, y, false, alpha);
    }

    public static void pulseHud() {
        // Each call restarts the full hold-and-fade period instead of extending the remaining
        // time.
        hudVisibleUntil = System.currentTimeMillis() + HUD_HOLD_MS + HUD_FADE_MS;
    }

    /**
     * Returns the bounds of one centered quick-use HUD slot as
     * {x, y, width, height}.
     */
    public static int[] hudSlotBounds(int screenW, int index) {
        // Ten 28 px slots and nine 4 px gaps make the row 316 px wide. On a 400 px screen, startX
        // is 42 and slot 3 begins at 138.
        int totalW = COUNT * SLOT + (COUNT - 1) * GAP;
        int startX = (screenW - totalW) / 2;
        int x = startX + index * (SLOT + GAP);
        // The y is fixed at 38, so these bounds match the drawn HUD row only when renderHud is
        // called with y 38.
        int y = 38;
        return new int[]{x, y, SLOT, SLOT};
    }

    private static void renderAt(GuiGraphics g, Font font, int screenW, int y, boolean showLabel, float alpha) {
        // Nothing is drawn without a loaded character. Later helpers such as isActiveWeapon and
        // equipmentItem read the character without checking again.
        if (ClientPlayerData.getCharacter() == null) {
            return;
        }

        int totalW = COUNT * SLOT + (COUNT - 1) * GAP;
        int startX = (screenW - totalW) / 2;
        int labelX = startX + 4;
        // The tab sits 14 px above the slots and is 12 px tall, which leaves a 2 px gap.
        int labelY = y - 14;
        int y2 = y + SLOT;

        int bg = withAlpha(BAR_BG, alpha);

        // Background board; the labelled mode also extends it up to the QUICK USE tab.
        g.fill(startX - 5, showLabel ? labelY : y - 3, startX + totalW + 5, y2 + 3, bg);
        if (showLabel) {
            // The 1 px strip along the top gives the tab its border line. The label colours are
            // not faded because this mode always draws at alpha 1.
            g.fill(labelX, labelY, labelX + 78, labelY + 12, LABEL_BG);
            g.fill(labelX, labelY, labelX + 78, labelY + 1, BORDER);
            g.drawString(font, "QUICK USE", labelX + 5, labelY + 2, TEXT, false);
        }

        for (int i = 0; i < COUNT; i++) {
            int x = startX + i * (SLOT + GAP);
            String key = keyFor(i);
            // itemFor can clear a stale binding as a side effect, so BINDINGS[i], read below, may
            // already be null.
            PlacedItem item = itemFor(i);
            boolean activeWeapon = isActiveWeapon(i);

            drawCell(g, font, x, y, key, activeWeapon, alpha);
            if (item != null) {
                // The item fills the cell below the key badge: 24 px wide and 19 px tall (28 * 2 /
                // 3 + 1), starting 7 px down.
                StashRenderer.renderInventoryItem(g, item, x + 2, y + 7, SLOT - 4, SLOT * 2 / 3 + 1,
                        sourceFor(i), pocketSlotFor(i), false, slotTypeFor(i));
            }
            HotbarBinding binding = BINDINGS[i];
            // Cooking state is keyed by the binding's source name and position, so only bound
            // slots show the indicator. It is drawn over the same rectangle as the item.
            if (binding != null && GrenadeCookClientData.isCooking(binding.source().name(), binding.gridX(), binding.gridY(), binding.pocketSlot())) {
                GrenadeCookClientData.drawIndicator(g, x + 2, y + 7, SLOT - 4, SLOT * 2 / 3 + 1);
            }
            // Names go under the cell, 2 px below its bottom edge.
            drawItemName(g, font, item, x, y2 + 2, alpha);
        }
    }

    public static int hotbarSlotAt(int screenW, int taskbarY, double mouseX, double mouseY) {
        // Returns -1 when the point lies outside every slot, including the gaps between slots.
        return hotbarIndexAt(screenW, taskbarY, mouseX, mouseY);
    }

    public static int hotbarSlotForKey(int key) {
        // Only keys 4-9 and 0 map to slots 3-9. Keys 1-3 and all other keys return -1, so this
        // never yields an equipment slot.
        return switch (key) {
            case org.lwjgl.glfw.GLFW.GLFW_KEY_4 -> 3;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_5 -> 4;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_6 -> 5;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_7 -> 6;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_8 -> 7;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_9 -> 8;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_0 -> 9;
            default -> -1;
        };
    }

    public static boolean bindSlot(int index, DragSource source, int gridX, int gridY, int pocketSlot) {
        // An out-of-range index or a null source rejects the binding and leaves the slot
        // unchanged.
        if (index < 0 || index >= COUNT || source == null) return false;
        // Keys 1-3 are weapon/equipment slots and should not be overwritten by dragging.
        if (index < 3) return false;
        // Only pocket and rig items can be bound; stash items are rejected.
        if (source != DragSource.POCKET && source != DragSource.RIG) return false;
        // The position must already hold an item that offers USE or USE_SINGLE. An empty position
        // or an unusable item returns false without touching the slot.
        PlacedItem item = itemForBinding(source, gridX, gridY, pocketSlot);
        if (!canQuickUse(item, source)) return false;
        // Overwrites any earlier binding at this index. Nothing stops the same position from being
        // bound to several slots.
        BINDINGS[index] = new HotbarBinding(source, gridX, gridY, pocketSlot);
        return true;
    }

    public static boolean quickUseSlot(int index) {
        // Without a target part, the packet's amount becomes 99.
        return quickUseSlot(index, null);
    }

    public static boolean quickUseSlot(int index, BodyPart targetPart) {
        // Equipment slots 0-2 never use items through this path.
        if (index < 3 || index >= COUNT) return false;
        HotbarBinding binding = BINDINGS[index];
        if (binding == null) return false;
        PlacedItem item = itemForBinding(binding.source(), binding.gridX(), binding.gridY(), binding.pocketSlot());
        // If the bound item has vanished or lost its use action, the binding is cleared and false
        // is returned, so the caller knows nothing was sent.
        if (!canQuickUse(item, binding.source())) {
            BINDINGS[index] = null;
            return false;
        }
        // The amount carries the chosen body part's ordinal, or 99 when no part is chosen. For
        // example, a part with ordinal 2 sends 2.
        int amount = targetPart != null ? targetPart.ordinal() : 99;
        // The packet carries only the source and position, not the item itself.
        PacketDistributor.sendToServer(new UseItemPacket(binding.source(), binding.gridX(), binding.gridY(), binding.pocketSlot(), null, true, amount));
        return true;
    }

    public static int[] grenadeBinding(int index) {
        // boundItem runs first, so a stale binding is cleared before BINDINGS is read again.
        PlacedItem item = boundItem(index);
        if (item == null || !isThrowableGrenade(item)) return null;
        HotbarBinding binding = BINDINGS[index];
        if (binding == null) return null;
        // The array layout is {source ordinal, gridX, gridY, pocketSlot}, the same layout
        // firstGrenadeInPocketOrRig returns.
        return new int[] {binding.source().ordinal(), binding.gridX(), binding.gridY(), binding.pocketSlot()};
    }

    public static int[] firstGrenadeInPocketOrRig() {
        if (ClientPlayerData.getCharacter() == null) return null;
        // Pocket slots 0-6 are searched first, so a pocket grenade wins over one in the rig.
        for (int i = 0; i < 7; i++) {
            PlacedItem placed = ClientPlayerData.getCharacter().getPocketInventory().getItem(i);
            // Pocket results carry zeros for the grid coordinates, and rig results below carry 0
            // for pocketSlot.
            if (isThrowableGrenade(placed)) return new int[] {DragSource.POCKET.ordinal(), 0, 0, i};
        }
        PlacedItem rigPlaced = equipmentItem(EquipmentSlotType.TACTICAL_RIG);
        if (rigPlaced != null && rigPlaced.getItem().getStack().getItem() instanceof RigItem rig) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                // The rig's grid is rebuilt from its stack with the rig's own width and height.
                // This needs the player's registry access, so no rig search happens without a
                // player.
                GridInventory inv = RigUtils.getInventory(rigPlaced.getItem().getStack(), rig.getGridWidth(), rig.getGridHeight(), mc.player.registryAccess());
                // Returns the first match in the order getItems yields the items.
                for (PlacedItem placed : inv.getItems()) {
                    if (isThrowableGrenade(placed)) return new int[] {DragSource.RIG.ordinal(), placed.getGridX(), placed.getGridY(), 0};
                }
            }
        }
        return null;
    }


    private static boolean isThrowableGrenade(PlacedItem item) {
        if (item == null || item.getItem() == null) return false;
        net.minecraft.world.item.ItemStack stack = item.getItem().getStack();
        // Only F1 and M67 stacks count as throwable grenades here.
        return stack.is(syvilor.items.ModItems.F1_GRENADE.get()) || stack.is(syvilor.items.ModItems.M67_GRENADE.get());
    }

    /**
     * Returns true only for healing items that work on / can target a body part.
     */
    public static boolean isBodyPartSelectableSlot(int index) {
        PlacedItem item = boundItem(index);
        // True when the bound item maps to any drag mode other than NONE. Unbound slots, and
        // therefore slots 0-2, give false.
        return item != null && dragModeFor(item) != BodyPartsRenderer.DragMode.NONE;
    }

    public static BodyPartsRenderer.DragMode dragModeForSlot(int index) {
        PlacedItem item = boundItem(index);
        return item != null ? dragModeFor(item) : BodyPartsRenderer.DragMode.NONE;
    }

    private static int hotbarIndexAt(int screenW, int taskbarY, double mouseX, double mouseY) {
        int totalW = COUNT * SLOT + (COUNT - 1) * GAP;
        int startX = (screenW - totalW) / 2;
        int y = taskbarY - SLOT - 8;
        // The row's vertical range is tested once. Half-open horizontal ranges then pick the slot,
        // so a point exactly on a slot's right edge falls into the gap.
        if (mouseY < y || mouseY >= y + SLOT) return -1;
        for (int i = 0; i < COUNT; i++) {
            int x = startX + i * (SLOT + GAP);
            if (mouseX >= x && mouseX < x + SLOT) return i;
        }
        return -1;
    }

    private static void drawCell(GuiGraphics g, Font font, int x, int y, String key, boolean active, float alpha) {
        // The active weapon gets an amber top edge, left edge and badge. The bottom and right
        // edges keep fixed darker shades.
        int border = active ? ACTIVE : BORDER;
        g.fill(x, y, x + SLOT, y + SLOT, withAlpha(0xCC111611, alpha));
        g.fill(x, y, x + SLOT, y + 1, withAlpha(border, alpha));
        g.fill(x, y + SLOT - 1, x + SLOT, y + SLOT, withAlpha(0xFF202820, alpha));
        g.fill(x, y, x + 1, y + SLOT, withAlpha(border, alpha));
        g.fill(x + SLOT - 1, y, x + SLOT, y + SLOT, withAlpha(0xFF303930, alpha));

        // The badge is a 10 px square 2 px inside the cell. The key text is centred on x + 5 by
        // subtracting half its width.
        g.fill(x + 2, y + 2, x + 12, y + 12, withAlpha(active ? ACTIVE : 0xFFE9EFE5, alpha));
        g.drawString(font, key, x + 5 - font.width(key) / 2, y + 3, withAlpha(active ? 0xFF1C1A0B : 0xFF1A1F1A, alpha), false);
    }

    private static void drawItemName(GuiGraphics g, Font font, PlacedItem item, int x, int y, float alpha) {
        if (item == null) {
            return;
        }
        String name = item.getItem().getStack().getHoverName().getString();
        // Names wider than 38 px (SLOT + 10) are cut one character at a time until name plus "..."
        // fits. Cutting stops at 3 characters, so very wide glyphs can still exceed the width.
        if (font.width(name) > SLOT + 10) {
            while (name.length() > 3 && font.width(name + "...") > SLOT + 10) {
                name = name.substring(0, name.length() - 1);
            }
            name = name + "...";
        }
        // The name is centred under the cell by offsetting half the final text width from the
        // cell's midpoint.
        g.drawString(font, name, x + SLOT / 2 - font.width(name) / 2, y, withAlpha(MUTED, alpha), false);
    }

    private static float hudAlpha() {
        long now = System.currentTimeMillis();
        long remaining = hudVisibleUntil - now;
        // Alpha is 0 past the deadline and 1 while at least HUD_FADE_MS remains. In between it
        // falls linearly, so 350 ms left gives 0.5.
        if (remaining <= 0) return 0F;
        if (remaining >= HUD_FADE_MS) return 1F;
        return Math.max(0F, remaining / (float) HUD_FADE_MS);
    }

    private static int withAlpha(int argb, float alpha) {
        int base = (argb >>> 24) & 0xFF;
        // Scaling applies to the colour's own alpha, so a translucent colour stays proportionally
        // translucent. The result is clamped to 0-255.
        int a = Math.max(0, Math.min(255, Math.round(base * alpha)));
        // The RGB bits are kept and the new alpha is shifted back into the top byte.
        return (argb & 0x00FFFFFF) | (a << 24);
    }

    private static String keyFor(int index) {
        return switch (index) {
            case 0 -> "1";
            case 1 -> "2";
            case 2 -> "3";
            case 9 -> "0";
            // Other indexes show index + 1, so indexes 3-8 display "4" through "9".
            default -> String.valueOf(index + 1);
        };
    }

    private static PlacedItem itemFor(int index) {
        PlacedItem bound = boundItem(index);
        // A binding takes precedence. Slots 0-2 can never have one, so they always fall through to
        // the equipped items below.
        if (bound != null) return bound;
        // Weapon/equipment shortcuts are independent of drag-bind. They always reflect the
        // currently equipped holster/sling/back items.
        return switch (index) {
            case 0 -> equipmentItem(EquipmentSlotType.HOLSTER);
            case 1 -> equipmentItem(EquipmentSlotType.ON_SLING);
            case 2 -> equipmentItem(EquipmentSlotType.ON_BACK);
            default -> null;
        };
    }

    private static PlacedItem boundItem(int index) {
        HotbarBinding binding = BINDINGS[index];
        // An unbound slot or a missing character gives null without touching the binding.
        if (binding == null || ClientPlayerData.getCharacter() == null) {
            return null;
        }
        PlacedItem item = itemForBinding(binding.source(), binding.gridX(), binding.gridY(), binding.pocketSlot());
        // Every read revalidates, so any render or lookup drops a binding whose position no longer
        // holds a usable item.
        if (!canQuickUse(item, binding.source())) {
            BINDINGS[index] = null;
            return null;
        }
        return item;
    }

    private static PlacedItem itemForBinding(DragSource source, int gridX, int gridY, int pocketSlot) {
        // Only POCKET and RIG positions resolve. Any other source gives null, which canQuickUse
        // treats as unusable.
        if (source == null || ClientPlayerData.getCharacter() == null) return null;
        return switch (source) {
            case POCKET -> ClientPlayerData.getCharacter().getPocketInventory().getItem(pocketSlot);
            case RIG -> rigItemAt(gridX, gridY);
            default -> null;
        };
    }

    private static boolean canQuickUse(PlacedItem item, DragSource source) {
        if (item == null || item.getItem() == null || item.getItem().getStack().isEmpty()) return false;
        // Reuses the context-menu action list, so an item is quick-usable exactly when that list
        // contains USE or USE_SINGLE.
        return ContextActionBuilder.build(item.getItem().getStack(), source, false, false)
                .stream()
                .anyMatch(action -> action == ContextAction.USE || action == ContextAction.USE_SINGLE);
    }

    public static BodyPartsRenderer.DragMode dragModeFor(PlacedItem item) {
        if (item == null || item.getItem() == null) return BodyPartsRenderer.DragMode.NONE;
        net.minecraft.world.item.ItemStack stack = item.getItem().getStack();
        // The kits, bandages, tourniquet, hemostat and CALOK_B all share the SALEWA mode. CMS,
        // SURV12 and the three splints get their own modes, and anything else is NONE.
        if (stack.is(ModItems.SALEWA.get())) return BodyPartsRenderer.DragMode.SALEWA;
        if (stack.is(ModItems.IFAK.get())
                || stack.is(ModItems.AFAK.get())
                || stack.is(ModItems.GRIZZLY.get())
                || stack.is(ModItems.CAR_FIRST_AID_KIT.get())
                || stack.is(ModItems.AI2.get())) return BodyPartsRenderer.DragMode.SALEWA;
        if (stack.is(ModItems.BANDAGE.get())
                || stack.is(ModItems.ARMY_BANDAGE.get())
                || stack.is(ModItems.TOURNIQUET.get())
                || stack.is(ModItems.HEMOSTAT.get())
                || stack.is(ModItems.CALOK_B.get())) return BodyPartsRenderer.DragMode.SALEWA;
        if (stack.is(ModItems.CMS.get())) return BodyPartsRenderer.DragMode.CMS;
        if (stack.is(ModItems.SURV12.get())) return BodyPartsRenderer.DragMode.SURV12;
        if (stack.is(ModItems.SPLINT.get()) || stack.is(ModItems.ALUMINUM_SPLINT.get()) || stack.is(ModItems.TIGZRESQ_SPLINT.get()))
            return BodyPartsRenderer.DragMode.SPLINT;
        return BodyPartsRenderer.DragMode.NONE;
    }

    private static PlacedItem rigItemAt(int gridX, int gridY) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player the rig grid cannot be built, because building it needs registry
        // access.
        if (mc.player == null) {
            return null;
        }
        PlacedItem rigPlaced = equipmentItem(EquipmentSlotType.TACTICAL_RIG);
        // Returns null when no rig is equipped or the equipped item is not a RigItem.
        if (rigPlaced == null || !(rigPlaced.getItem().getStack().getItem() instanceof RigItem rig)) {
            return null;
        }
        GridInventory inventory = RigUtils.getInventory(
                rigPlaced.getItem().getStack(),
                rig.getGridWidth(),
                rig.getGridHeight(),
                mc.player.registryAccess()
        );
        // Lookup is by cell, so if a different usable item now sits at the bound cell, the binding
        // resolves to that item.
        return inventory.getItemAt(gridX, gridY);
    }

    private static PlacedItem equipmentItem(EquipmentSlotType slot) {
        // Assumes a loaded character. The callers in this class reach it only after
        // ClientPlayerData has been checked.
        EquipmentSlotData data = ClientPlayerData.getCharacter().getSlot(slot);
        return data != null && !data.isEmpty() ? data.getItem() : null;
    }

    /**
     * True when the active weapon slot holds an item or any slot has a usable binding. Checking
     * the bindings also clears stale ones.
     */
    private static boolean hasHudActiveItem() {
        if (ClientPlayerData.getCharacter() == null) {
            return false;
        }
        EquipmentSlotType activeSlot = ClientPlayerData.getCharacter().getActiveWeaponSlot();
        if (activeSlot != null && equipmentItem(activeSlot) != null) {
            return true;
        }
        for (int i = 0; i < COUNT; i++) {
            if (boundItem(i) != null) {
                return true;
            }
        }
        return false;
    }

    private static boolean isActiveWeapon(int index) {
        // Only slots 0-2 map to equipment, and a slot lights up only if it is a weapon-category
        // slot that matches the active weapon slot.
        EquipmentSlotType slot = slotTypeFor(index);
        return slot != null
                && slot.getCategory() == EquipmentSlotType.Category.WEAPON
                && ClientPlayerData.getCharacter().getActiveWeaponSlot() == slot;
    }

    private static String sourceFor(int index) {
        HotbarBinding binding = BINDINGS[index];
        // The source name is passed to the item renderer. Unbound slots pass null.
        return binding != null ? binding.source().name() : null;
    }

    private static int pocketSlotFor(int index) {
        HotbarBinding binding = BINDINGS[index];
        // -1 marks rig-bound or unbound slots, which have no pocket index.
        return binding != null && binding.source() == DragSource.POCKET ? binding.pocketSlot() : -1;
    }

    public static EquipmentSlotType slotTypeFor(int index) {
        // Uses the same order as itemFor's equipment fallback: holster, sling, back.
        return switch (index) {
            case 0 -> EquipmentSlotType.HOLSTER;
            case 1 -> EquipmentSlotType.ON_SLING;
            case 2 -> EquipmentSlotType.ON_BACK;
            default -> null;
        };
    }
}
