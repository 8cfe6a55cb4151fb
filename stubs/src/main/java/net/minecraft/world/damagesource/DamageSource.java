// Stand-in for the host's DamageSource: only the members the mod calls, written from those callers.
// A message id plus the direct and the causing entity.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(String msgId) { this(msgId, null, null); }

    public String getMsgId() { return msgId; }
    /** The entity credited with the damage (the thrower or shooter), or null. */
    public Entity getEntity() { return causingEntity; }
    /** The entity that touched the victim (the projectile itself), or null. */
    public Entity getDirectEntity() { return directEntity; }
    public boolean isDirect() { return directEntity == causingEntity; }
    /**
     * The host's source can carry an explicit position that wins over the direct entity's; this
     * stub only ever uses the direct entity.
     */
    public Vec3 getSourcePosition() { return directEntity != null ? directEntity.position() : null; }
    @Override public String toString() { return "DamageSource (" + msgId + ")"; }
}
