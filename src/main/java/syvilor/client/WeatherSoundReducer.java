/*
 * Lowers the client world's rain and thunder levels each tick in proportion to the worn earpiece's
 * wind reduction. It remembers the value it wrote last (the applied fields) and the unreduced
 * value (the base fields). The reduction is therefore taken from the base each tick and does not
 * compound.
 */
package syvilor.client;

import syvilor.util.EarpieceUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EventBusSubscriber(modid = "syvilor", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class WeatherSoundReducer {

    private static final Logger LOGGER = LoggerFactory.getLogger(WeatherSoundReducer.class);

    /**
     * A value of -1 means nothing has been written yet, so the first reading becomes the base.
     */
    private static float baseRain = -1f;
    private static float appliedRain = -1f;
    private static float baseThunder = -1f;
    private static float appliedThunder = -1f;

    // Scales client rain and thunder levels down by the earpiece wind reduction.
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) return;

        float windReduction = (float) EarpieceUtil.getStats(player).windReduction();
        // When there is no reduction, the method writes nothing and leaves the current levels as
        // they are.
        if (windReduction <= 0f) return;

        ClientLevel level = mc.level;
        if (level == null) return;

        float rainLevel = level.getRainLevel(1.0f);
        // A reading that differs from the value last written means something else changed the
        // level, so that reading becomes the new base. For example, with rain at 1.0 and a
        // reduction of 0.4, 0.6 is written. Next tick, 0.6 matches the applied value, so the base
        // stays 1.0 and 0.6 is written again instead of 0.36.
        if (rainLevel != appliedRain) baseRain = rainLevel;
        level.setRainLevel(baseRain * (1.0f - windReduction));
        // The level is read back after writing, so the next comparison uses exactly what
        // getRainLevel returns.
        appliedRain = level.getRainLevel(1.0f);

        float thunderLevel = level.getThunderLevel(1.0f);
        if (thunderLevel != appliedThunder) baseThunder = thunderLevel;
        level.setThunderLevel(baseThunder * (1.0f - windReduction));
        appliedThunder = level.getThunderLevel(1.0f);
    }
}
