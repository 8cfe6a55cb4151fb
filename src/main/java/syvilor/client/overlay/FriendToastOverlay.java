/*
 * Keeps a small queue of timed toast entries and draws them as a vertical stack in the top-right
 * of the screen. The public show methods each append a ToastEntry carrying an expiry time, a type
 * and type-specific data, then trim the queue to its five newest entries. Rendering runs both on
 * the HUD layer and after any open screen renders. Each pass prunes expired entries, then draws
 * the rest top-down, fading each one over its final 800 ms. The type, and for status changes the
 * FriendStatus, selects the accent colour, icon, header and description through parallel switch
 * methods.
 */
package syvilor.client.overlay;

import syvilor.network.friends.FriendStatus;
import syvilor.skill.Skill;

import java.util.LinkedList;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Renders a stack of toast notifications in the top-right of the screen.
 * Handles friend requests, status changes, weapon events (jam/broken/wrong ammo),
 * skill level-ups, flea market events and full-stash warnings.
 * Supports up to 5 stacked toasts with 800ms fade-out animation.
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class FriendToastOverlay {

    /**
     * Total lifetime of a toast, measured from the moment it is queued. The last FADE_OUT_MS of
     * that time is the fade.
     */
    private static final long   DISPLAY_DURATION_MS   = 4000L;
    private static final long   FADE_OUT_MS           = 800L;
    private static final int    TOAST_W               = 240;
    private static final int    TOAST_H               = 52;
    private static final int    PADDING               = 8;
    private static final int    STACK_GAP             = 6;

    // ── Toast type ────────────────────────────────────────────────────────────
    private enum ToastType {
        FRIEND_REQUEST,
        STATUS_CHANGE,
        WEAPON_JAM,
        WEAPON_BROKEN,
        WRONG_AMMO,
        SKILL_UP,
        FLEA_SOLD,
        FLEA_UNLOCKED,
        STASH_FULL
    }

    // ── Entry ─────────────────────────────────────────────────────────────────
    private record ToastEntry(
            UUID senderUuid,
            String     senderName,
            long       expireAtMs,
            ToastType   type,
            FriendStatus status,
            Skill skill,
            int         level,
            long        amount,
            int         quantity
    ) {}

    /**
     * Ordered oldest first: new entries go to the end, and trimming and expiry remove them from
     * the front.
     */
    private static final LinkedList<ToastEntry> toasts = new LinkedList<>();

    // ── Public API ────────────────────────────────────────────────────────────

    public static void show(UUID senderUuid, String senderName) {
        // Only friend requests store the sender's UUID; every other type passes null.
        toasts.addLast(new ToastEntry(senderUuid, senderName, System.currentTimeMillis() + DISPLAY_DURATION_MS,
                ToastType.FRIEND_REQUEST, null, null, 0, 0, 0));
        capQueue();
    }

    public static void showStatus(String friendName, FriendStatus status) {
        // The status must be non-null for this type, because the icon, header and description
        // switches branch on it and a switch on null throws.
        toasts.addLast(new ToastEntry(null, friendName, System.currentTimeMillis() + DISPLAY_DURATION_MS,
                ToastType.STATUS_CHANGE, status, null, 0, 0, 0));
        capQueue();
    }

    public static void showWeaponJam(String weaponName) {
        toasts.addLast(new ToastEntry(null, weaponName, System.currentTimeMillis() + DISPLAY_DURATION_MS,
                ToastType.WEAPON_JAM, null, null, 0, 0, 0));
        capQueue();
    }

    public static void showWeaponBroken(String weaponName) {
        toasts.addLast(new ToastEntry(null, weaponName, System.currentTimeMillis() + DISPLAY_DURATION_MS,
                ToastType.WEAPON_BROKEN, null, null, 0, 0, 0));
        capQueue();
    }

    public static void showWrongAmmo(String weaponName) {
        toasts.addLast(new ToastEntry(null, weaponName, System.currentTimeMillis() + DISPLAY_DURATION_MS,
                ToastType.WRONG_AMMO, null, null, 0, 0, 0));
        capQueue();
    }

    public static void showSkillLevelUp(Skill skill, int level) {
        // The skill's display name is resolved once, when the toast is queued, rather than on each
        // render.
        toasts.addLast(new ToastEntry(null, skillName(skill), System.currentTimeMillis() + DISPLAY_DURATION_MS,
                ToastType.SKILL_UP, null, skill, level, 0, 0));
        capQueue();
    }

    public static void showFleaSold(String itemName, int quantity, long total) {
        // The sale total goes into the amount field and the item count into quantity. Both are
        // used only by the FLEA_SOLD description.
        toasts.addLast(new ToastEntry(null, itemName, System.currentTimeMillis() + DISPLAY_DURATION_MS,
                ToastType.FLEA_SOLD, null, null, 0, total, quantity));
        capQueue();
    }

    public static void showFleaUnlocked(int level) {
        // The name line is translated text here, and the unlock level goes into the level field.
        toasts.addLast(new ToastEntry(null,
                Component.translatable("toast.syvilor.flea_unlocked.name").getString(),
                System.currentTimeMillis() + DISPLAY_DURATION_MS,
                ToastType.FLEA_UNLOCKED, null, null, level, 0, 0));
        capQueue();
    }

    public static void showStashFull(String context) {
        // context selects the name key, i.e. "toast.syvilor.stash_full." followed by
        // context.
        toasts.addLast(new ToastEntry(null,
                Component.translatable("toast.syvilor.stash_full." + context).getString(),
                System.currentTimeMillis() + DISPLAY_DURATION_MS,
                ToastType.STASH_FULL, null, null, 0, 0, 0));
        // The toast text comes from a key built from context. For example, a context of "x" uses
        // "toast.syvilor.stash_full.x".
        capQueue();
    }

    /**
     * Keeps at most five toasts by dropping the oldest. Queuing a sixth removes the first one
     * queued, even if it has not expired.
     */
    private static void capQueue() {
        while (toasts.size() > 5) toasts.removeFirst();
    }

    // ── Render ────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        // Both this HUD handler and the screen handler call renderToasts, so toasts stay visible
        // while a menu or container screen is open.
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) return;
        renderToasts(event.getGuiGraphics());
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        renderToasts(event.getGuiGraphics());
    }

    private static void renderToasts(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;

        long now = System.currentTimeMillis();
        // Expired entries are removed before drawing, so the stack positions and the "+N more"
        // counts only include live toasts.
        toasts.removeIf(t -> now >= t.expireAtMs);
        if (toasts.isEmpty()) return;

        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        // Example: a scaled width of 480 gives startX = 480 − 240 − 8 = 232. The stack always
        // begins 38 px from the top.
        int startX  = screenW - TOAST_W - PADDING;
        int startY  = 38;

        for (ToastEntry toast : toasts) {
            long remaining = toast.expireAtMs - now;
            if (remaining <= 0) continue;

            // Alpha is 1 until the final 800 ms, then falls linearly. For example, 400 ms left
            // gives 0.5, so a becomes 127.
            float alpha = remaining < FADE_OUT_MS ? (float) remaining / FADE_OUT_MS : 1f;
            int   a     = Math.min(255, Math.max(0, (int)(alpha * 255)));

            // The background tops out at 0xCC (204) opacity and fades with the toast, so at alpha
            // 0.5 it is 102.
            int bgColor = (int)(alpha * 0xCC) << 24 | 0x10140F;
            g.fill(startX, startY, startX + TOAST_W, startY + TOAST_H, bgColor);
            g.renderOutline(startX, startY, TOAST_W, TOAST_H, (a << 24) | 0x3A3F3A);

            // The accent's own alpha byte is stripped so the fade alpha a can replace it on both
            // the stripe and the icon.
            int accentColor = accentFor(toast) & 0x00FFFFFF;
            g.fill(startX, startY, startX + TOAST_W, startY + 2, (a << 24) | accentColor);

            g.drawString(mc.font, Component.literal(iconFor(toast)), startX + 8, startY + 8, (a << 24) | accentColor);
            g.drawString(mc.font, headerFor(toast), startX + 24, startY + 6, (a << 24) | 0x6F766B);
            g.drawString(mc.font, Component.literal(toast.senderName()), startX + 24, startY + 20, (a << 24) | 0xFFD700);
            g.drawString(mc.font, subTextFor(toast), startX + 24, startY + 34, (a << 24) | 0xAAAAAA);

            int idx = toasts.indexOf(toast);
            // This counts the toasts below this one. With three live toasts, the first shows "+2
            // more", the second "+1 more" and the last shows nothing.
            int remainingAfter = toasts.size() - idx - 1;
            if (remainingAfter > 0) {
                String pendingText = "+" + remainingAfter + " more";
                g.drawString(mc.font, Component.literal(pendingText),
                        startX + TOAST_W - mc.font.width(pendingText) - 8, startY + 8, (a << 24) | 0x6F766B);
            }

            // Each toast sits TOAST_H + STACK_GAP = 58 px below the previous one, growing
            // downward.
            startY += TOAST_H + STACK_GAP;
        }
    }

    /**
     * Only STATUS_CHANGE reaches the final line: OFFLINE gives red and any other status gives
     * green. The top byte of each colour is discarded by the caller.
     */
    private static int accentFor(ToastEntry t) {
        if (t.type() == ToastType.FRIEND_REQUEST)   return 0xFF9ACDAF;
        if (t.type() == ToastType.WEAPON_JAM)       return 0xFFFFA726;
        if (t.type() == ToastType.WEAPON_BROKEN)    return 0xFFFF5555;
        if (t.type() == ToastType.WRONG_AMMO)       return 0xFFFFA726;
        if (t.type() == ToastType.SKILL_UP)         return 0xFF7ED957;
        if (t.type() == ToastType.FLEA_SOLD)        return 0xFFE0A04A;
        if (t.type() == ToastType.FLEA_UNLOCKED)    return 0xFFE0A04A;
        if (t.type() == ToastType.STASH_FULL)       return 0xFFE14A4A;
        return t.status() == FriendStatus.OFFLINE ? 0xFFFF5555 : 0xFF9ACDAF;
    }

    /**
     * These switch expressions cover every enum constant, so adding a ToastType or FriendStatus
     * value requires a new case here, in headerFor and in subTextFor.
     */
    private static String iconFor(ToastEntry t) {
        return switch (t.type()) {
            case FRIEND_REQUEST -> "✦";
            case STATUS_CHANGE -> switch (t.status()) {
                case ONLINE   -> "●";
                case OFFLINE  -> "○";
                case IN_LOBBY -> "◆";
                case IN_RAID  -> "▲";
            };
            case WEAPON_JAM     -> "!";
            case WEAPON_BROKEN  -> "!";
            case WRONG_AMMO     -> "!";
            case SKILL_UP       -> "+";
            case FLEA_SOLD      -> "₽";
            case FLEA_UNLOCKED  -> "✦";
            case STASH_FULL     -> "!";
        };
    }

    private static Component headerFor(ToastEntry t) {
        return switch (t.type()) {
            case FRIEND_REQUEST -> Component.translatable("toast.syvilor.friend_request.title");
            case STATUS_CHANGE -> switch (t.status()) {
                case ONLINE   -> Component.translatable("toast.syvilor.friend_online.title");
                case OFFLINE  -> Component.translatable("toast.syvilor.friend_offline.title");
                case IN_LOBBY -> Component.translatable("toast.syvilor.friend_in_lobby.title");
                case IN_RAID  -> Component.translatable("toast.syvilor.friend_in_raid.title");
            };
            case WEAPON_JAM     -> Component.translatable("toast.syvilor.weapon_jam.title");
            case WEAPON_BROKEN  -> Component.translatable("toast.syvilor.weapon_broken.title");
            case WRONG_AMMO     -> Component.translatable("toast.syvilor.wrong_ammo.title");
            case SKILL_UP       -> Component.translatable("toast.syvilor.skill_up.title");
            case FLEA_SOLD      -> Component.translatable("toast.syvilor.flea_sold.title");
            case FLEA_UNLOCKED  -> Component.translatable("toast.syvilor.flea_unlocked.title");
            case STASH_FULL     -> Component.translatable("toast.syvilor.stash_full.title");
        };
    }

    private static Component subTextFor(ToastEntry t) {
        return switch (t.type()) {
            case FRIEND_REQUEST -> Component.translatable("toast.syvilor.friend_request.desc");
            case STATUS_CHANGE -> switch (t.status()) {
                case ONLINE   -> Component.translatable("toast.syvilor.friend_online.desc");
                case OFFLINE  -> Component.translatable("toast.syvilor.friend_offline.desc");
                case IN_LOBBY -> Component.translatable("toast.syvilor.friend_in_lobby.desc");
                case IN_RAID  -> Component.translatable("toast.syvilor.friend_in_raid.desc");
            };
            case WEAPON_JAM     -> Component.translatable("toast.syvilor.weapon_jam.desc");
            case WEAPON_BROKEN  -> Component.translatable("toast.syvilor.weapon_broken.desc");
            case WRONG_AMMO     -> Component.translatable("toast.syvilor.wrong_ammo.desc");
            // The level, quantity and formatted total are passed as arguments to the translation,
            // which fills them into the localized description.
            case SKILL_UP       -> Component.translatable("toast.syvilor.skill_up.desc", t.level());
            case FLEA_SOLD      -> Component.translatable("toast.syvilor.flea_sold.desc", t.quantity(), formatMoney(t.amount()));
            case FLEA_UNLOCKED  -> Component.translatable("toast.syvilor.flea_unlocked.desc", t.level());
            case STASH_FULL     -> Component.translatable("toast.syvilor.stash_full.desc");
        };
    }

    /**
     * Groups digits using the default locale, so 1234567 becomes "1,234,567" in English locales.
     */
    private static String formatMoney(long amount) {
        return String.format("%,d", amount);
    }

    /**
     * Uses the translation for "skill.syvilor." plus the lower-cased enum name when one exists.
     * Otherwise it falls back to the skill's displayName field.
     */
    private static String skillName(Skill skill) {
        String key = "skill.syvilor." + skill.name().toLowerCase(Locale.ROOT);
        return I18n.exists(key) ? I18n.get(key) : skill.displayName;
    }
}
