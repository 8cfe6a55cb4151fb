/*
 * Draws a player model for each filled squad slot along the squad row, larger in the centre slot
 * than on the flanks. Each entry's UUID resolves to the local player directly, or otherwise is
 * looked up in the loaded level. Entries whose player can't be found are skipped.
 */
package syvilor.client.screen.hub;

import syvilor.client.screen.lobby.LobbySquadSlotRenderer;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;

public final class HubSquadRenderer {

    private static final int CENTER_SCALE = 95;
    private static final int FLANK_SCALE = 75;
    private static final float MODEL_ROTATION = 200f;

    public void render(GuiGraphics g, HubRenderContext ctx) {
        Minecraft mc = ctx.minecraft();
        if (mc.player == null) return;

        HubLayout layout = ctx.layout();
        UUID localUuid = mc.player.getUUID();

        for (int slot = 0; slot < HubPartyData.MAX_SIZE; slot++) {
            // The size check lets a shorter partySlots list stand for empty trailing slots instead
            // of throwing.
            HubPartyEntry entry = slot < ctx.partySlots().size() ? ctx.partySlots().get(slot) : null;
            if (entry == null) continue;

            Player renderPlayer = resolvePlayer(mc, entry, localUuid);
            if (renderPlayer == null) continue;

            // Slot 2 is drawn at scale 95 and every other slot at 75, at the x from
            // squadSlotCenterX.
            int scale = slot == HubLayout.LOCAL_SLOT_INDEX ? CENTER_SCALE : FLANK_SCALE;
            int slotX = layout.squadSlotCenterX(slot);
            int slotY = layout.squadRowY();

            LobbySquadSlotRenderer.renderPlayerModel(g, slotX, slotY, MODEL_ROTATION, renderPlayer, scale);
        }
    }

    private Player resolvePlayer(Minecraft mc, HubPartyEntry entry, UUID localUuid) {
        if (entry.uuid().equals(localUuid)) {
            return mc.player;
        }
        if (mc.level != null) {
            return mc.level.getPlayerByUUID(entry.uuid());
        }
        return null;
    }
}
