/*
 * Holds the state of one finisher between two entities. The fixed part is set in the constructor:
 * the original source, three positions, the style, the duration, and each entity's method_5655
 * flag read at that moment. Callers advance age through incrementAge and set one-way flags, and
 * nothing here resets them. The QTE success path runs in order: requestQteSuccess sets a pending
 * flag, then startQteSuccess clears it, marks the loop active and records the end age and the hold
 * positions.
 */
package com.example.finishers.finisher;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3222;

public final class FinisherSession {
    private final class_3222 attacker;
    private final class_1309 victim;
    private final class_1282 originalSource;
    private final class_243 attackerPos;
    private final class_243 attackerTargetPos;
    private final class_243 victimPos;
    private final FinisherStyle style;
    private final int durationTicks;
    /**
     * Both flags are read once in the constructor and the fields are final, so later reads give
     * the values from before the session began.
     */
    private final boolean attackerWasInvulnerable;
    private final boolean victimWasInvulnerable;
    private int age;
    private boolean killed;
    private boolean qteSuccessRequested;
    private boolean qteSuccessActive;
    private boolean qteFailureNotified;
    /**
     * -1 means no QTE success loop has started; startQteSuccess overwrites both fields.
     */
    private int qteSuccessStartAge = -1;
    private int qteSuccessEndAge = -1;
    /**
     * These are placeholders until startQteSuccess stores the hold positions it is given.
     */
    private class_243 qteHoldAttackerPos = class_243.field_1353;
    private class_243 qteHoldVictimPos = class_243.field_1353;

    public FinisherSession(
            class_3222 attacker,
            class_1309 victim,
            class_1282 originalSource,
            class_243 attackerPos,
            class_243 attackerTargetPos,
            class_243 victimPos,
            FinisherStyle style,
            int durationTicks
    ) {
        this.attacker = attacker;
        this.victim = victim;
        this.originalSource = originalSource;
        this.attackerPos = attackerPos;
        this.attackerTargetPos = attackerTargetPos;
        this.victimPos = victimPos;
        this.style = style;
        this.durationTicks = durationTicks;
        this.attackerWasInvulnerable = attacker.method_5655();
        this.victimWasInvulnerable = victim.method_5655();
    }

    public class_3222 attacker() {
        return this.attacker;
    }

    public class_1309 victim() {
        return this.victim;
    }

    public class_1282 originalSource() {
        return this.originalSource;
    }

    public class_243 attackerPos() {
        return this.attackerPos;
    }

    public class_243 attackerTargetPos() {
        return this.attackerTargetPos;
    }

    public class_243 victimPos() {
        return this.victimPos;
    }

    public FinisherStyle style() {
        return this.style;
    }

    public int durationTicks() {
        return this.durationTicks;
    }

    public boolean attackerWasInvulnerable() {
        return this.attackerWasInvulnerable;
    }

    public boolean victimWasInvulnerable() {
        return this.victimWasInvulnerable;
    }

    public int age() {
        return this.age;
    }

    public boolean killed() {
        return this.killed;
    }

    public boolean qteSuccessRequested() {
        return this.qteSuccessRequested;
    }

    public boolean qteSuccessActive() {
        return this.qteSuccessActive;
    }

    public boolean qteFailureNotified() {
        return this.qteFailureNotified;
    }

    /**
     * Returns -1 until startQteSuccess has run, so compare it with age only once qteSuccessActive
     * is true.
     */
    public int qteSuccessEndAge() {
        return this.qteSuccessEndAge;
    }

    public class_243 qteHoldAttackerPos() {
        return this.qteHoldAttackerPos;
    }

    public class_243 qteHoldVictimPos() {
        return this.qteHoldVictimPos;
    }

    /**
     * This is the only writer of age, so age counts the calls made since construction, starting
     * from 0.
     */
    public void incrementAge() {
        this.age++;
    }

    public void markKilled() {
        this.killed = true;
    }

    public void requestQteSuccess() {
        this.qteSuccessRequested = true;
    }

    /**
     * Opens a window of at least one tick. With startAge 40, loopTicks 20 gives an end age of 60,
     * and loopTicks 0 or a negative value gives 41.
     */
    public void startQteSuccess(int startAge, int loopTicks, class_243 attackerPos, class_243 victimPos) {
        this.qteSuccessRequested = false;
        this.qteSuccessActive = true;
        this.qteSuccessStartAge = startAge;
        this.qteSuccessEndAge = startAge + Math.max(1, loopTicks);
        this.qteHoldAttackerPos = attackerPos;
        this.qteHoldVictimPos = victimPos;
    }

    public void markQteFailureNotified() {
        this.qteFailureNotified = true;
    }
}
