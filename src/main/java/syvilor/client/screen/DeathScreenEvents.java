/*
 * On each client tick while a player exists, replaces the vanilla death screen with
 * EndedRaidScreen and forces that screen open while ExtractionClientData reports the raid as left
 * or survived. Each check skips when an EndedRaidScreen is already open, so the same instance
 * stays open instead of being rebuilt every tick.
 */
package syvilor.client.screen;

import syvilor.client.ExtractionClientData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class DeathScreenEvents {

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }

        if (mc.screen instanceof DeathScreen && !(mc.screen instanceof EndedRaidScreen)) {
            // Replace the death screen with EndedRaidScreen
            mc.setScreen(new EndedRaidScreen());
        }

        // The flags are read every tick, so closing the screen while one is set reopens it on the
        // next tick.
        if (ExtractionClientData.raidIsLeft && !(mc.screen instanceof EndedRaidScreen)) {
            mc.setScreen(new EndedRaidScreen());
        }

        if (ExtractionClientData.raidIsSurvived && !(mc.screen instanceof EndedRaidScreen)) {
            // Force open EndedRaidScreen if player survives raid
            mc.setScreen(new EndedRaidScreen());
        }
    }
}
