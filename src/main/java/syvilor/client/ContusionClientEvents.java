/*
 * Runs once per client tick after the game tick. It counts down the contusion and poisoning
 * timers, then plays a repeating tinnitus ring while contusion lasts. The wasActive flag remembers
 * the previous tick's state, so the sound is stopped exactly once when the effect ends. The
 * ringCooldown field spaces out repeats and is cleared whenever contusion is inactive, so a new
 * contusion rings on its first tick.
 */
package syvilor.client;

import syvilor.sounds.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public final class ContusionClientEvents {

    private static int ringCooldown;
    private static boolean wasActive;

    private ContusionClientEvents() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Both countdowns advance here, before isActive is read, so this tick's decrement already
        // counts.
        ContusionClientData.tick();
        PoisoningClientData.tick();
        if (!ContusionClientData.isActive()) {
            ringCooldown = 0;
            if (wasActive) {
                // Drop the debuff tinnitus immediately so the ring dies with the effect.
                Minecraft.getInstance().getSoundManager()
                        .stop(ModSounds.TINNITUS.get().getLocation(), SoundSource.MASTER);
                wasActive = false;
            }
            return;
        }
        wasActive = true;
        if (ringCooldown > 0) {
            ringCooldown--;
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.TINNITUS.get(), 1.0F, 0.38F));
        }
        // A cooldown of 34 skips the next 34 ticks, so the ring repeats every 35 ticks. With no
        // player present, the cooldown is still set and nothing plays.
        ringCooldown = 34;
    }
}
