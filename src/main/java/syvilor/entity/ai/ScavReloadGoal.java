/*
 * Runs a scav's reload. It starts when the scav is already reloading, or when it has a target and
 * a firearm that both needs and allows a reload, and it lasts as long as the scav reports
 * reloading. start sizes the reload from the gun's reload ticks times the arm-injury multiplier,
 * hands it to the scav and sends a look-only alert to nearby scavs. Each tick keeps the scav
 * looking at its target, plays up to three weapon-specific sounds keyed to elapsed time, and
 * advances the scav's own countdown.
 */
package syvilor.entity.ai;

import syvilor.entity.ScavEntity;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.SKSItem;
import syvilor.items.firearm.WeaponClass;
import syvilor.sounds.ModSounds;
import syvilor.sounds.PositionalAudio;
import syvilor.util.ArmPenaltyUtil;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;

public class ScavReloadGoal extends Goal {

    private final ScavEntity scav;
    private final double reloadAlertRadius;
    /**
     * Set only when start begins a new reload; the sound timing measures progress against it.
     */
    private int reloadTotalTicks;
    /**
     * These flags make each of the three sounds play at most once per reload.
     */
    private boolean playedStartSound;
    private boolean playedMidSound;
    private boolean playedEndSound;

    public ScavReloadGoal(ScavEntity scav) {
        this.scav = scav;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        this.reloadAlertRadius = ScavAiConfig.get().perception.reloadAlertRadius;
    }

    private ItemStack getGunStack() {
        return scav.getActiveFirearmStack();
    }

    @Override
    public boolean canUse() {
        // An ongoing reload is picked up even without a target, so it can finish.
        if (scav.isReloading()) return true;
        LivingEntity target = scav.getTarget();
        if (target == null) return false;
        ItemStack main = getGunStack();
        if (!(main.getItem() instanceof FirearmItem gun)) return false;
        return this.scav.needsReload(gun) && scav.canReloadActiveWeapon(gun);
    }

    @Override
    public boolean canContinueToUse() {
        return scav.isReloading();
    }

    /**
     * Makes the goal tick on every game tick rather than at the selector's reduced rate, so the
     * countdown and sound timing advance once per tick.
     */
    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        scav.getNavigation().stop();
        // Resuming a reload already in progress keeps the earlier total and sound flags.
        if (scav.isReloading()) return;

        ItemStack main = getGunStack();
        if (!(main.getItem() instanceof FirearmItem gun)) return;
        // Scale reload time by the arm-injury penalty.
        float armMul = ArmPenaltyUtil.reloadTicksMultiplier(
                scav.isLeftArmDestroyed(), scav.isRightArmDestroyed(),
                scav.isLeftArmFractured(), scav.isRightArmFractured());
        // Example: 40 reload ticks with a 1.5 multiplier give 60; the floor of 1 keeps the total
        // from being zero.
        this.reloadTotalTicks = Math.max(1, Math.round(gun.getReloadTicks(main) * armMul));
        this.playedStartSound = false;
        this.playedMidSound = false;
        this.playedEndSound = false;
        this.scav.startReload(gun, reloadTotalTicks);

        if (this.scav.level() instanceof ServerLevel level) {
            ScavSoundAlerts.lookOnly(level, scav.position(), reloadAlertRadius, scav);
        }
    }

    @Override
    public void tick() {
        LivingEntity target = scav.getTarget();
        if (target != null) {
            scav.getLookControl().setLookAt(target.getX(), target.getEyeY(), target.getZ());
        }
        playTimedReloadSounds();
        scav.tickReloadCountdown();
    }

    private void playTimedReloadSounds() {
        if (!(scav.level() instanceof ServerLevel level)) return;
        ItemStack main = getGunStack();
        if (!(main.getItem() instanceof FirearmItem gun)) return;

        int total = Math.max(1, reloadTotalTicks);
        // For a 60-tick reload the start sound plays on the first tick, the middle sound once 30
        // ticks have passed, and the end sound from 52.
        int elapsed = Math.max(0, total - scav.getReloadTicksRemaining());
        if (!playedStartSound) {
            play(level, startSound(gun));
            playedStartSound = true;
        }
        if (!playedMidSound && elapsed >= total / 2) {
            play(level, midSound(gun));
            playedMidSound = true;
        }
        // The end sound fires 8 ticks before the end; a reload of 8 ticks or fewer plays it on the
        // first tick with the start sound.
        if (!playedEndSound && elapsed >= Math.max(0, total - 8)) {
            play(level, endSound(gun));
            playedEndSound = true;
        }
    }

    private void play(ServerLevel level, SoundEvent sound) {
        PositionalAudio.playPositional(level, scav.position(), sound, SoundSource.HOSTILE, null, 0.75f, 1.0f, 12.0);
    }

    /**
     * SKSItem is tested before the weapon class, so it gets its own sounds whatever its class; any
     * class not listed uses the last sound.
     */
    private SoundEvent startSound(FirearmItem gun) {
        if (gun instanceof SKSItem) return ModSounds.SKS_SLIDE_OUT.get();
        if (gun.getWeaponClass() == WeaponClass.SNIPER) return ModSounds.MOSIN_BOLT_OUT.get();
        if (gun.getWeaponClass() == WeaponClass.SHOTGUN) return ModSounds.MP133_MAG_INSERT.get();
        if (gun.getWeaponClass() == WeaponClass.SMG) return ModSounds.MP5_MAG_OUT.get();
        if (gun.getWeaponClass() == WeaponClass.ASSAULT_RIFLE) return ModSounds.AKM_MAG_OUT.get();
        return ModSounds.M9A3_MAG_OUT.get();
    }

    private SoundEvent midSound(FirearmItem gun) {
        if (gun instanceof SKSItem) return ModSounds.MOSIN_LOAD_AMMO.get();
        if (gun.getWeaponClass() == WeaponClass.SNIPER) return ModSounds.MOSIN_LOAD_AMMO.get();
        if (gun.getWeaponClass() == WeaponClass.SHOTGUN) return ModSounds.MP133_MAG_INSERT.get();
        if (gun.getWeaponClass() == WeaponClass.SMG) return ModSounds.MP5_MAG_IN.get();
        if (gun.getWeaponClass() == WeaponClass.ASSAULT_RIFLE) return ModSounds.AKM_MAG_IN.get();
        return ModSounds.M9A3_MAG_IN.get();
    }

    private SoundEvent endSound(FirearmItem gun) {
        if (gun instanceof SKSItem) return ModSounds.SKS_SLIDE_IN.get();
        if (gun.getWeaponClass() == WeaponClass.SNIPER) return ModSounds.MOSIN_BOLT_IN.get();
        if (gun.getWeaponClass() == WeaponClass.SHOTGUN) return ModSounds.MP133_SLIDE_IN.get();
        if (gun.getWeaponClass() == WeaponClass.SMG) return ModSounds.MP5_SLIDE_IN.get();
        if (gun.getWeaponClass() == WeaponClass.ASSAULT_RIFLE) return ModSounds.AKM_SLIDE_IN.get();
        return ModSounds.M9A3_SLIDE_IN.get();
    }
}
