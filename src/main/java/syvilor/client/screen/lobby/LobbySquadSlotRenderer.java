/*
 * Draws the five-slot squad row from a LobbyRenderContext: each slot gets a frame, then either a
 * 3D player model with name, level and faction and a status badge, or an open-slot label. Layout
 * positions come from LobbyLayout and colors from LobbyTheme. The public static model helper
 * temporarily overwrites the entity's rotation and death time so it draws facing the camera and
 * upright, then puts every saved value back.
 */
package syvilor.client.screen.lobby;

import syvilor.client.GuiModelRenderState;

import java.lang.reflect.Field;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders the 5-slot squad row: panels, 3D player models, and labels.
 */
public final class LobbySquadSlotRenderer {

    public void render(GuiGraphics g, Font font, LobbyRenderContext ctx) {
        LobbyLayout layout = ctx.layout();
        Minecraft mc = ctx.minecraft();
        // With no local player the whole row is skipped, not just the local slot.
        if (mc.player == null) return;

        UUID localUuid = ctx.localUuid();

        for (int slot = 0; slot < 5; slot++) {
            // A null entry marks an open slot; the list must have at least five elements or get
            // throws.
            LobbyPlayerEntry entry = ctx.orderedPlayers().get(slot);
            int slotX = layout.slotCenterX(slot);
            int slotLeft = layout.slotLeft(slot);
            int slotTop = layout.slotTop();
            boolean isLocal = entry != null && entry.uuid().equals(localUuid);
            boolean occupied = entry != null;

            renderSlotFrame(g, slotLeft, slotTop, LobbyTheme.SLOT_W, LobbyTheme.SLOT_H, occupied, isLocal, entry);

            if (occupied) {
                // A non-local member who is not loaded in the client world gives null, so only the
                // model is skipped and the text below is still drawn.
                Player renderPlayer = resolvePlayer(mc, entry, localUuid);
                if (renderPlayer != null) {
                    renderPlayerModel(g, slotX,
                            layout.squadRowY(),
                            180.0f,
                            renderPlayer,
                            LobbyTheme.MODEL_SCALE);
                }
                // Text starts 72 px below the model anchor so it clears the feet; open slots use a
                // higher 50 px offset since no model is drawn.
                renderPlayerInfo(g, font, slotX, layout.squadRowY() + 72, entry, isLocal);
            } else {
                renderEmptySlotLabel(g, font, slotX, layout.squadRowY() + 50);
            }
        }
    }

    private void renderSlotFrame(GuiGraphics g, int x, int y, int w, int h,
                                 boolean occupied, boolean isLocal, LobbyPlayerEntry entry) {
        // Host takes precedence over ready, so a host who is also ready still gets the gold strip.
        int accentColor;
        if (!occupied) {
            accentColor = LobbyTheme.SLOT_EMPTY_BORDER;
        } else if (entry.isHost()) {
            accentColor = LobbyTheme.HOST_GOLD;
        } else if (entry.ready()) {
            accentColor = LobbyTheme.READY_GREEN;
        } else {
            accentColor = LobbyTheme.WAITING_GRAY;
        }

        // The local slot gets its own darker background, and below a translucent accent overlay
        // inset by 1 px so the outline stays visible.
        int bg = isLocal ? 0xCC1E221C : LobbyTheme.PANEL_BG;
        g.fill(x, y, x + w, y + h, bg);
        g.renderOutline(x, y, w, h, LobbyTheme.BORDER);
        g.fill(x, y, x + w, y + 3, accentColor);

        if (isLocal) {
            g.fill(x + 1, y + 1, x + w - 1, y + h - 1, LobbyTheme.LOCAL_HIGHLIGHT);
        }
    }

    private void renderPlayerInfo(GuiGraphics g, Font font, int centerX, int infoY,
                                  LobbyPlayerEntry entry, boolean isLocal) {
        // Host name reads as "HOST  " plus the name; the local member shows "YOU" instead of the
        // name.
        String namePrefix = entry.isHost() ? "HOST  " : "";
        String displayName = isLocal ? "YOU" : entry.name();
        int nameColor = entry.isHost() ? LobbyTheme.HOST_GOLD : LobbyTheme.TEXT_WHITE;
        g.drawCenteredString(font, Component.literal(namePrefix + displayName), centerX, infoY, nameColor);
        g.drawCenteredString(font,
                Component.literal("LV" + entry.level() + "  " + entry.faction().toUpperCase()),
                centerX, infoY + 12, LobbyTheme.TEXT_DIM);
        renderReadyBadge(g, font, centerX, infoY + 26, entry);
    }

    private void renderReadyBadge(GuiGraphics g, Font font, int centerX, int y, LobbyPlayerEntry entry) {
        String badge;
        int badgeColor;
        if (entry.isHost()) {
            badge = "SQUAD LEAD";
            badgeColor = LobbyTheme.HOST_GOLD;
        } else if (entry.ready()) {
            badge = "READY";
            badgeColor = LobbyTheme.READY_GREEN;
        } else {
            badge = "WAITING";
            badgeColor = LobbyTheme.WAITING_GRAY;
        }

        // Badge width follows the text plus 6 px padding per side, centered on the slot; the label
        // is drawn 2 px down inside the 12 px box.
        int badgeW = font.width(badge) + 12;
        int badgeH = 12;
        int badgeX = centerX - badgeW / 2;

        g.fill(badgeX, y, badgeX + badgeW, y + badgeH, 0xAA1A1C1A);
        g.renderOutline(badgeX, y, badgeW, badgeH, badgeColor);
        g.drawCenteredString(font, Component.literal(badge), centerX, y + 2, badgeColor);
    }

    private void renderEmptySlotLabel(GuiGraphics g, Font font, int centerX, int y) {
        g.drawCenteredString(font, Component.literal("OPEN SLOT"), centerX, y, LobbyTheme.TEXT_MUTED);
        g.drawCenteredString(font, Component.literal("INVITE"), centerX, y + 12, LobbyTheme.SECONDARY);
    }

    /**
     * Local member uses mc.player directly; others are looked up by UUID in the current level, and
     * null if there is no level.
     */
    private Player resolvePlayer(Minecraft mc, LobbyPlayerEntry entry, UUID localUuid) {
        if (entry.uuid().equals(localUuid)) {
            return mc.player;
        }
        if (mc.level != null) {
            return mc.level.getPlayerByUUID(entry.uuid());
        }
        return null;
    }

    /** Renders an entity model facing the given rotation, with its death pose suppressed. */
    public static void renderPlayerModel(GuiGraphics g, int x, int y, float rotationDeg,
                                         LivingEntity player, int scale) {
        // Saves pitch, yaw, body and head yaw, including the previous-tick copies, so the finally
        // block can restore the live entity exactly.
        float oldYaw = player.getYRot();
        float oldPitch = player.getXRot();
        float oldBodyYaw = player.yBodyRot;
        float oldBodyYawO = player.yBodyRotO;
        float oldHeadYaw = player.yHeadRot;
        float oldHeadYawO = player.yHeadRotO;
        // deathTime is read and cleared by reflection so a dying entity is not drawn in its death
        // pose; if the lookup fails, the field stays null and the entity renders as is.
        int oldDeathTime = 0;
        java.lang.reflect.Field deathField = null;

        try {
            deathField = LivingEntity.class.getDeclaredField("deathTime");
            deathField.setAccessible(true);
            oldDeathTime = deathField.getInt(player);
            deathField.set(player, 0);
        } catch (Exception ignored) {
        }

        try {
            // Both current and previous-tick angles are set to the same value so interpolation by
            // partial tick cannot blend back toward the entity's real facing.
            player.setXRot(0.0f);
            player.setYRot(rotationDeg);
            player.yBodyRot = rotationDeg;
            player.yBodyRotO = rotationDeg;
            player.yHeadRot = rotationDeg;
            player.yHeadRotO = rotationDeg;

            // A half turn about Z puts the model upright in GUI coordinates; the body rotation is
            // identity.
            Quaternionf modelRotation = new Quaternionf().rotateZ((float) Math.PI);
            Quaternionf bodyRotation = new Quaternionf();
            // The finally makes end run even if renderEntityInInventory throws, keeping begin and
            // end paired.
            GuiModelRenderState.begin();
            try {
                InventoryScreen.renderEntityInInventory(g, x, y, scale, new Vector3f(), modelRotation, bodyRotation, player);
            } finally {
                GuiModelRenderState.end();
            }
        } catch (Exception ignored) {
        } finally {
            // Only restored when the reflection step found the field.
            if (deathField != null) {
                try {
                    deathField.set(player, oldDeathTime);
                } catch (Exception ignored) {
                }
            }
            player.setYRot(oldYaw);
            player.setXRot(oldPitch);
            player.yBodyRot = oldBodyYaw;
            player.yBodyRotO = oldBodyYawO;
            player.yHeadRot = oldHeadYaw;
            player.yHeadRotO = oldHeadYawO;
        }
    }
}
