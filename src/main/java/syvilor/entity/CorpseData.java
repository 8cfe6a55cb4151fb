/*
 * Holds the record of one death: owner, corpse type, faction, time, position and facing, killer,
 * damage source, hit direction, pose and a looted flag. Records come from the player or scav
 * factories, which turn null or blank inputs into defaults, or from load filling an instance. save
 * and load round-trip every field through a CompoundTag, and load falls back to defaults for
 * missing or unreadable values. Apart from load, only the looted flag has a setter.
 */
package syvilor.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

public class CorpseData {
    public enum CorpseType { PLAYER, SCAV }
    /**
     * Both enums are saved by constant name. Renaming or removing a pose makes existing saves load
     * as DEFAULT_DEATH, and a changed CorpseType name loads as PLAYER.
     */
    public enum DeathPose {
        FALL_BACK,
        FALL_FORWARD,
        FALL_LEFT,
        FALL_RIGHT,
        CROUCH_DEATH,
        WALL_DEATH,
        DEFAULT_DEATH
    }

    private UUID ownerUuid;
    private String ownerDisplayName = "";
    private CorpseType corpseType = CorpseType.PLAYER;
    /**
     * After the factories or load, faction is never null or blank, because blank becomes UNKNOWN.
     */
    private String faction = "UNKNOWN";
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, taken when the factory runs.
     */
    private long deathTimestamp;
    private double deathX;
    private double deathY;
    private double deathZ;
    private float deathYaw;
    private float deathPitch;
    private UUID killerUuid;
    private String damageSource = "";
    private double hitDirX;
    private double hitDirY;
    private double hitDirZ;
    private DeathPose deathPose = DeathPose.DEFAULT_DEATH;
    private boolean looted;

    /**
     * A null display name or damage source becomes an empty string, and a null pose becomes
     * DEFAULT_DEATH. A null killer stays null and is exposed as an empty Optional.
     */
    public static CorpseData player(UUID ownerUuid, String ownerDisplayName, String faction, Vec3 deathPos,
                                    float deathYaw, float deathPitch, UUID killerUuid, String damageSource,
                                    Vec3 hitDirection, DeathPose pose) {
        CorpseData data = new CorpseData();
        data.ownerUuid = ownerUuid;
        data.ownerDisplayName = ownerDisplayName == null ? "" : ownerDisplayName;
        data.corpseType = CorpseType.PLAYER;
        data.faction = faction == null || faction.isBlank() ? "UNKNOWN" : faction;
        data.setDeathTransform(deathPos, deathYaw, deathPitch);
        data.killerUuid = killerUuid;
        data.damageSource = damageSource == null ? "" : damageSource;
        data.setHitDirection(hitDirection);
        data.deathPose = pose == null ? DeathPose.DEFAULT_DEATH : pose;
        data.deathTimestamp = System.currentTimeMillis();
        return data;
    }

    public static CorpseData scav(UUID ownerUuid, String ownerDisplayName, Vec3 deathPos,
                                  float deathYaw, float deathPitch, UUID killerUuid, String damageSource,
                                  Vec3 hitDirection, DeathPose pose) {
        // Built through player with the faction forced to SCAV, then only the type is switched, so
        // every other default is applied the same way.
        CorpseData data = player(ownerUuid, ownerDisplayName, "SCAV", deathPos, deathYaw, deathPitch,
                killerUuid, damageSource, hitDirection, pose);
        data.corpseType = CorpseType.SCAV;
        return data;
    }

    private void setDeathTransform(Vec3 deathPos, float deathYaw, float deathPitch) {
        // A null position leaves the coordinates at 0, while yaw and pitch are set either way.
        if (deathPos != null) {
            this.deathX = deathPos.x;
            this.deathY = deathPos.y;
            this.deathZ = deathPos.z;
        }
        this.deathYaw = deathYaw;
        this.deathPitch = deathPitch;
    }

    private void setHitDirection(Vec3 hitDirection) {
        // A null hit direction is stored as the zero vector, so getHitDirection never returns
        // null.
        Vec3 dir = hitDirection == null ? Vec3.ZERO : hitDirection;
        this.hitDirX = dir.x;
        this.hitDirY = dir.y;
        this.hitDirZ = dir.z;
    }

    /**
     * UUIDs are nullable internally and are exposed only as Optional.
     */
    public Optional<UUID> getOwnerUuid() { return Optional.ofNullable(ownerUuid); }
    public String getOwnerDisplayName() { return ownerDisplayName; }
    public CorpseType getCorpseType() { return corpseType; }
    public String getFaction() { return faction; }
    public long getDeathTimestamp() { return deathTimestamp; }
    /**
     * Vector getters build a new Vec3 from the stored components on each call.
     */
    public Vec3 getDeathPosition() { return new Vec3(deathX, deathY, deathZ); }
    public float getDeathYaw() { return deathYaw; }
    public float getDeathPitch() { return deathPitch; }
    public Optional<UUID> getKillerUuid() { return Optional.ofNullable(killerUuid); }
    public String getDamageSource() { return damageSource; }
    public Vec3 getHitDirection() { return new Vec3(hitDirX, hitDirY, hitDirZ); }
    public DeathPose getDeathPose() { return deathPose; }
    public boolean isLooted() { return looted; }
    public void setLooted(boolean looted) { this.looted = looted; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // UUID keys are written only when present, and load checks hasUUID and restores null
        // otherwise. Enums are stored by name().
        if (ownerUuid != null) tag.putUUID("OwnerUuid", ownerUuid);
        tag.putString("OwnerDisplayName", ownerDisplayName);
        tag.putString("CorpseType", corpseType.name());
        tag.putString("Faction", faction);
        tag.putLong("DeathTimestamp", deathTimestamp);
        tag.putDouble("DeathX", deathX);
        tag.putDouble("DeathY", deathY);
        tag.putDouble("DeathZ", deathZ);
        tag.putFloat("DeathYaw", deathYaw);
        tag.putFloat("DeathPitch", deathPitch);
        if (killerUuid != null) tag.putUUID("KillerUuid", killerUuid);
        tag.putString("DamageSource", damageSource);
        tag.putDouble("HitDirX", hitDirX);
        tag.putDouble("HitDirY", hitDirY);
        tag.putDouble("HitDirZ", hitDirZ);
        tag.putString("DeathPose", deathPose.name());
        tag.putBoolean("Looted", looted);
        return tag;
    }

    public void load(CompoundTag tag) {
        this.ownerUuid = tag.hasUUID("OwnerUuid") ? tag.getUUID("OwnerUuid") : null;
        // Missing string keys read back as empty strings and missing numbers as 0, so a partial
        // tag still loads. Of the strings, only faction is given a default again, when blank.
        this.ownerDisplayName = tag.getString("OwnerDisplayName");
        this.corpseType = parseEnum(CorpseType.class, tag.getString("CorpseType"), CorpseType.PLAYER);
        this.faction = tag.getString("Faction");
        if (this.faction == null || this.faction.isBlank()) this.faction = "UNKNOWN";
        this.deathTimestamp = tag.getLong("DeathTimestamp");
        this.deathX = tag.getDouble("DeathX");
        this.deathY = tag.getDouble("DeathY");
        this.deathZ = tag.getDouble("DeathZ");
        this.deathYaw = tag.getFloat("DeathYaw");
        this.deathPitch = tag.getFloat("DeathPitch");
        this.killerUuid = tag.hasUUID("KillerUuid") ? tag.getUUID("KillerUuid") : null;
        this.damageSource = tag.getString("DamageSource");
        this.hitDirX = tag.getDouble("HitDirX");
        this.hitDirY = tag.getDouble("HitDirY");
        this.hitDirZ = tag.getDouble("HitDirZ");
        this.deathPose = parseEnum(DeathPose.class, tag.getString("DeathPose"), DeathPose.DEFAULT_DEATH);
        this.looted = tag.getBoolean("Looted");
    }

    private static <T extends Enum<T>> T parseEnum(Class<T> type, String raw, T fallback) {
        // Enum.valueOf is case-sensitive: "FALL_BACK" parses, while "fall_back" or any unknown
        // name returns the fallback, as does a null or blank string.
        if (raw == null || raw.isBlank()) return fallback;
        try {
            return Enum.valueOf(type, raw);
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }
}
