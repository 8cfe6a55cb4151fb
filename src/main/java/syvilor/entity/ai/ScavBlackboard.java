/*
 * Keeps three expiring position memories and a count of threat events; tickAll counts all three
 * down together, and the suspicious memory also records when its look phase ends.
 */
package syvilor.entity.ai;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

/**
 * Shared AI memory of timed positions (threat, suspicion, lost contact).
 */
public final class ScavBlackboard {

    public static final class TimedMemory {
        @Nullable
        private Vec3 pos;
        private int ticksRemaining;

        public void remember(Vec3 pos, int durationTicks) {
            this.pos = pos;
            this.ticksRemaining = durationTicks;
        }

        public void clearTimer() {
            this.ticksRemaining = 0;
        }

        public void tick() {
            // Only a running timer counts down. When it reaches zero the position is dropped, but
            // clearTimer leaves the position set, so isActive then reports false while getPos
            // still returns the old point.
            if (ticksRemaining > 0 && --ticksRemaining == 0) {
                pos = null;
            }
        }

        public boolean isActive() {
            return ticksRemaining > 0 && pos != null;
        }

        @Nullable
        public Vec3 getPos() {
            return pos;
        }

        public int getTicksRemaining() {
            return ticksRemaining;
        }
    }

    public final TimedMemory threat = new TimedMemory();
    public final TimedMemory suspicious = new TimedMemory();
    public final TimedMemory lostContact = new TimedMemory();

    private int threatEventId = 0;

    // Phase timing for suspicion investigation
    private int suspiciousTotalTicks = 0;
    private int suspiciousLookPhaseTicks = 0;

    public void tickAll() {
        threat.tick();
        suspicious.tick();
        lostContact.tick();
    }

    public void rememberThreat(Vec3 pos, int durationTicks) {
        threat.remember(pos, durationTicks);
        // Increments on every call, even for a repeated position, so comparing a stored id tells a
        // new report apart from an old one.
        threatEventId++;
    }

    public int getThreatEventId() {
        return threatEventId;
    }

    public void rememberSuspicious(Vec3 pos, int totalTicks, int lookPhaseTicks) {
        suspicious.remember(pos, totalTicks);
        suspiciousTotalTicks = totalTicks;
        suspiciousLookPhaseTicks = lookPhaseTicks;
    }

    /**
     * Example: with totalTicks 100 and lookPhaseTicks 30, this turns true after 30 ticks, once
     * ticksRemaining is 70 or less, and stays true until the memory expires.
     */
    public boolean isInvestigating() {
        return suspicious.isActive()
                && (suspiciousTotalTicks - suspicious.getTicksRemaining()) >= suspiciousLookPhaseTicks;
    }

    public void rememberLostContact(Vec3 pos, int durationTicks) {
        lostContact.remember(pos, durationTicks);
    }
}
