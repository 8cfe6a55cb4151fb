package syvilor.client;

import net.minecraft.util.Mth;

public class StaminaClientData {
    public static float stamina = 100f;
    public static float maxStamina = 100f;
    public static float armStamina = 100f;
    private static float prevStamina = 100f;
    private static float prevArmStamina = 100f;

    //Call once per client tick to snapshot the previous values for interpolation.
    public static void tick() {
        // Calling this more than once per tick makes prev equal current, and interpolation stops.
        prevStamina = stamina;
        prevArmStamina = armStamina;
    }

    //partialTick = 0.0 at the start of a tick, 1.0 at the end.
    public static float getRenderStamina(float partialTick) {
        return Mth.lerp(partialTick, prevStamina, stamina);
    }

    public static float getRenderArmStamina(float partialTick) {
        return Mth.lerp(partialTick, prevArmStamina, armStamina);
    }
}
