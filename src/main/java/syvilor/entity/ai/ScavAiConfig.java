/*
 * Holds the scav AI tuning values as public mutable fields grouped into nested sections, and
 * shares one instance through get(). The first get() call parses a JSON classpath resource with
 * Gson, falls back to a freshly constructed default object if the resource is missing, unreadable
 * or empty, then passes the result to ScavAiConfigManager.applyOverrides before publishing it.
 * Gson builds each object through its no-argument constructor, so field initializers supply the
 * default for any key the JSON omits. Callers read sections and per-weapon entries straight off
 * the shared instance, so a change to a field is seen by every later reader.
 */
package syvilor.entity.ai;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import syvilor.config.ScavAiConfigManager;
import syvilor.items.firearm.WeaponClass;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads data/syvilor/scav_ai/tuning.json from the mod jar, then applies
 * overrides from ScavAiConfigManager.
 */
public final class ScavAiConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(ScavAiConfig.class);
    /**
     * The leading slash makes Class.getResourceAsStream resolve from the classpath root instead of
     * relative to this class's package.
     */
    private static final String RESOURCE_PATH = "/data/syvilor/scav_ai/tuning.json";

    /**
     * Volatile so the double-checked locking in get() publishes a fully built and overridden
     * object; a thread that reads it without taking the lock never sees a half-filled instance.
     */
    private static volatile ScavAiConfig INSTANCE;

    /**
     * Returns the same object on every call once loaded; nothing shown resets INSTANCE, so later
     * edits to the JSON or the overrides are not picked up while the process runs.
     */
    public static ScavAiConfig get() {
        ScavAiConfig instance = INSTANCE;
        if (instance == null) {
            synchronized (ScavAiConfig.class) {
                // Re-read under the lock because another thread may have finished load() while
                // this one waited; without this check the resource would be parsed and the
                // overrides applied a second time to a separate object.
                instance = INSTANCE;
                if (instance == null) {
                    instance = load();
                    // Assigned only after load() has returned, so the override step has already
                    // run by the time other threads can see the object.
                    INSTANCE = instance;
                }
            }
        }
        return instance;
    }

    /**
     * Every path ends with applyOverrides on a non-null object. Parse and I/O failures are caught
     * and logged, but an exception thrown by applyOverrides itself is outside the try and
     * propagates to get().
     */
    private static ScavAiConfig load() {
        Gson gson = new GsonBuilder().create();
        ScavAiConfig loaded;
        // Java allows a null resource in try-with-resources and skips closing it, so the
        // missing-file branch below needs no separate handling.
        try (InputStream stream = ScavAiConfig.class.getResourceAsStream(RESOURCE_PATH)) {
            if (stream == null) {
                LOGGER.error("Missing {} - falling back to built-in defaults", RESOURCE_PATH);
                loaded = new ScavAiConfig();
            } else {
                try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                    // Gson returns null for an empty document, which the next line turns into
                    // defaults; malformed JSON throws instead and is handled by the catch below.
                    ScavAiConfig parsed = gson.fromJson(reader, ScavAiConfig.class);
                    loaded = parsed != null ? parsed : new ScavAiConfig();
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failed to load {} - falling back to built-in defaults", RESOURCE_PATH, e);
            loaded = new ScavAiConfig();
        }
        ScavAiConfigManager.applyOverrides(loaded);
        return loaded;
    }

    /**
     * A section present in the JSON is rebuilt from Combat's constructor defaults with only the
     * listed keys replaced, so a partial section keeps its other defaults.
     */
    public Combat combat = new Combat();

    /**
     * Values are stored exactly as parsed or overridden; nothing here checks ranges or that each
     * Min field stays at or below its Max partner.
     */
    public static final class Combat {
        public double minRange = 4.0;
        public double maxRange = 48.0;
        public int repositionMinTicks = 40;
        public double strafeMoveSpeed = 1.0;
        public float coverRelocateChance = 0.35f;
        public int reactionMinTicks = 6;
        public int reactionMaxTicks = 16;
        public int aimMinTicks = 8;
        public int aimMaxTicks = 14;
        public int burstSizeMin = 2;
        public int burstSizeMax = 4;
        public int burstIntervalMinTicks = 4;
        public int burstIntervalMaxTicks = 7;
        public boolean allowHeadshots = false;
        public int aimLatchBurstsMin = 1;
        public int aimLatchBurstsMax = 2;
        public double aiInaccuracyDeg = 5.0;
        public double movingInaccuracyDeg = 4.5;
        public double flinchInaccuracyDeg = 8.0;
        public double rightArmDestroyedInaccuracyDeg = 10.0;
        public int sustainedFireMaxShots = 8;
        public double sustainedFireMinMult = 0.6;
        public double nearMissDistance = 1.5;
        public int pumpSlideOutDelayTicks = 3;
        public int pumpSlideInDelayTicks = 7;
    }

    public Grenade grenade = new Grenade();

    public static final class Grenade {
        public double minRange = 6.0;
        public double maxRange = 22.0;
        public double throwChance = 0.35;
        public double coverThrowChance = 0.5;
        public int windupTicks = 24;
        public int cooldownMinTicks = 240;
        public int cooldownMaxTicks = 420;
        public double aimSpreadRad = 0.1;
        public double minLaunchSpeed = 0.85;
        public double maxLaunchSpeed = 1.9;
    }

    public Cover cover = new Cover();

    public static final class Cover {
        public int panicSearchAttempts = 16;
        public int panicSearchRadius = 24;
        public int panicSearchRadiusHobbled = 10;
        public int panicSearchVerticalRange = 8;
        public double panicMoveSpeed = 1.0;
        public double panicArriveDistSqr = 1.0;
        public int panicMaxDurationTicks = 160;
        public int panicMaxDurationTicksHobbled = 400;
        public int coverHoldMinTicks = 20;
        public int coverHoldMaxTicks = 60;
        public int peekBurstMinShots = 2;
        public int peekBurstMaxShots = 5;
        public int shotIntervalTicks = 6;
        public double peekDistance = 2.0;
        public int midFightSearchAttempts = 8;
        public int midFightSearchRadius = 12;
        public int midFightSearchVerticalRange = 6;
        public double suppressorPeekDistance = 2.5;
        public int suppressorPeekOutMinTicks = 20;
        public int suppressorPeekOutMaxTicks = 30;
        public int suppressorPeekCoverMinTicks = 30;
        public int suppressorPeekCoverMaxTicks = 50;
    }

    public Squad squad = new Squad();

    public static final class Squad {
        public double alertRadius = 20.0;
        public double suppressionAllyRadius = 20.0;
        public double idleGroupRadius = 18.0;
        public double idleGroupFollowMinDistance = 4.0;
        public double idleGroupFollowMaxDistance = 10.0;
        public int idleGroupMaxSize = 3;
        public double flankAngleMinDeg = 70.0;
        public double flankAngleMaxDeg = 110.0;
        public double flankRadiusMin = 6.0;
        public double flankRadiusMax = 10.0;
        public int flankCommitMinTicks = 100;
        public int flankCommitMaxTicks = 180;
    }

    public Objective objective = new Objective();

    public static final class Objective {
        public boolean scavExtractEnabled = true;
        public int extractMinLifetimeTicks = 2400;
        public int extractMaxLifetimeTicks = 4800;
        public double extractMoveSpeed = 0.75;
        public double extractArriveDistance = 3.0;
        public int extractStuckTimeoutTicks = 140;
        public int extractRetryDelayTicks = 200;
    }

    public Perception perception = new Perception();

    public static final class Perception {
        public int coverAlarmDuration = 100;
        public int gunshotDuration = 240;
        public int footstepDuration = 60;
        public int lostContactDuration = 200;
        public double gunshotHearRadius = 120.0;
        public double gunshotHearThreshold = 0.04;
        public double reloadAlertRadius = 8.0;
        public double explosionPanicRadius = 16.0;
        public double explosionHearRadius = 150.0;
        public double grenadeSpotRadius = 20.0;
        public double grenadeNearRadius = 7.0;
        public int grenadeSpotCheckTicks = 5;
        public double grenadePinHearRadius = 24.0;
        public double investigateSpeed = 0.55;
        public double gunshotInvestigateSpeed = 1.1;
        public double investigateArriveDistSqr = 1.0;
        public int investigateScanRetargetTicksMin = 20;
        public int investigateScanRetargetTicksMax = 45;
        public double investigateScanSweepDeg = 55.0;
        public double lostContactMoveSpeed = 0.85;
        public double lostContactArriveDistSqr = 4.0;
        public int lostContactScanRetargetTicksMin = 20;
        public int lostContactScanRetargetTicksMax = 45;
        public double lostContactScanSweepDeg = 60.0;
    }

    public Medical medical = new Medical();

    public static final class Medical {
        public float healHealthFraction = 0.45f;
        public double healSafeTargetDistance = 4.0;
        public int healingDurationTicks = 100;
        public double splintSafeTargetDistance = 4.0;
        public int splintingDurationTicks = 100;
    }

    /**
     * Per-weapon-class tuning, held only as values of the weapons map. Its field defaults repeat
     * Combat's defaults for distance range, burst size, burst interval and reaction times, so a
     * class without an entry gets those default numbers, not any JSON or override values set on
     * the Combat section.
     */
    public static final class WeaponBehavior {
        public double preferredDistanceMin = 4.0;
        public double preferredDistanceMax = 48.0;
        public int burstSizeMin = 2;
        public int burstSizeMax = 4;
        public int burstIntervalMinTicks = 4;
        public int burstIntervalMaxTicks = 7;
        public double accuracyMultiplier = 1.0;
        public int reactionMinTicks = 6;
        public int reactionMaxTicks = 16;
        public int reloadPriority = 2;
        public double aggression = 1.0;
    }

    /**
     * Gson deserializes a weapons object into a new map that replaces this default one rather than
     * merging into it, so a JSON map listing only SNIPER leaves every other class to the
     * getWeaponBehavior fallback.
     */
    public Map<WeaponClass, WeaponBehavior> weapons = defaultWeaponBehaviors();

    /**
     * Builds a new mutable HashMap on each call, so each config object owns its entries. PISTOL
     * keeps every WeaponBehavior default; each other class changes only the fields set below.
     */
    private static Map<WeaponClass, WeaponBehavior> defaultWeaponBehaviors() {
        Map<WeaponClass, WeaponBehavior> map = new HashMap<>();

        WeaponBehavior pistol = new WeaponBehavior();
        map.put(WeaponClass.PISTOL, pistol);

        WeaponBehavior shotgun = new WeaponBehavior();
        shotgun.preferredDistanceMin = 4.0;
        shotgun.preferredDistanceMax = 25.0;
        shotgun.burstSizeMin = 1;
        shotgun.burstSizeMax = 1;
        map.put(WeaponClass.SHOTGUN, shotgun);

        WeaponBehavior smg = new WeaponBehavior();
        smg.preferredDistanceMin = 3.0;
        smg.preferredDistanceMax = 30.0;
        smg.burstSizeMin = 20;
        smg.burstSizeMax = 30;
        smg.burstIntervalMinTicks = 2;
        smg.burstIntervalMaxTicks = 2;
        smg.accuracyMultiplier = 0.85;
        smg.reactionMinTicks = 5;
        smg.reactionMaxTicks = 12;
        map.put(WeaponClass.SMG, smg);

        WeaponBehavior assaultRifle = new WeaponBehavior();
        assaultRifle.preferredDistanceMin = 5.0;
        assaultRifle.preferredDistanceMax = 60.0;
        assaultRifle.burstSizeMin = 3;
        assaultRifle.burstSizeMax = 6;
        assaultRifle.burstIntervalMinTicks = 3;
        assaultRifle.burstIntervalMaxTicks = 4;
        assaultRifle.accuracyMultiplier = 0.75;
        assaultRifle.reactionMinTicks = 7;
        assaultRifle.reactionMaxTicks = 18;
        map.put(WeaponClass.ASSAULT_RIFLE, assaultRifle);
        // Both assault classes map to the same WeaponBehavior object, so editing the entry fetched
        // for one also changes the other.
        map.put(WeaponClass.ASSAULT_CARBINE, assaultRifle);

        WeaponBehavior sniper = new WeaponBehavior();
        sniper.preferredDistanceMin = 12.0;
        sniper.preferredDistanceMax = 96.0;
        sniper.burstSizeMin = 1;
        sniper.burstSizeMax = 1;
        sniper.burstIntervalMinTicks = 8;
        sniper.burstIntervalMaxTicks = 12;
        sniper.accuracyMultiplier = 0.6;
        sniper.reactionMinTicks = 10;
        sniper.reactionMaxTicks = 24;
        sniper.reloadPriority = 2;
        sniper.aggression = 0.8;
        map.put(WeaponClass.SNIPER, sniper);

        return map;
    }

    /**
     * Returns the mapped entry itself, so edits to it persist in the config. A class with no entry
     * gets a freshly built default on each call, and edits to that object are lost.
     */
    public WeaponBehavior getWeaponBehavior(WeaponClass weaponClass) {
        WeaponBehavior behavior = weapons.get(weaponClass);
        return behavior != null ? behavior : new WeaponBehavior();
    }
}
