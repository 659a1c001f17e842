/*
 * Runs paired finisher cutscenes between a player attacker and a living victim, and keeps the
 * short-lived combat memory that decides whether one starts and which style it uses. Each
 * countdown is a concurrent map keyed by entity UUID (shield-block chains, recent incoming hits,
 * recent targets, chain-combat windows and lockouts, mob back-to-back windows, death skips), and
 * tick() decrements and purges all of them once per call. A started session is stored under both
 * participants and advanced by tickSession, which pins both entities in place, applies the kill at
 * the style's kill tick and resolves an optional QTE before end() restores flags and notifies
 * clients.
 */
package com.example.finishers.finisher;

import com.example.finishers.FinishersMod;
import com.example.finishers.network.FinisherNetworking;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

/**
 * Holds only static state, so every caller shares the same maps, and tick() must be called
 * regularly for any window or session to advance or expire.
 */
public final class FinisherManager {
    /**
     * Chance of a finisher on a non-player victim, compared with nextDouble() using <=; drops to
     * the back-to-back chance while the attacker is inside its recent-mob window.
     */
    private static final double MOB_TARGET_CHANCE = 0.20D;
    private static final double MOB_BACK_TO_BACK_CHANCE = 0.02D;

    /**
     * Durations are written as seconds times 20 ticks, so this window is 300 ticks and the three
     * 30-second values below are 600.
     */
    private static final int MOB_BACK_TO_BACK_WINDOW_TICKS = 15 * 20;
    private static final int CHAIN_COMBAT_WINDOW_TICKS = 30 * 20;
    private static final int CHAIN_COMBAT_REARM_LOCKOUT_TICKS = 30 * 20;
    /**
     * A shield counter needs this many blocks against the same attacker; the count is capped here,
     * so further blocks only refresh its timers.
     */
    private static final int SHIELD_COUNTER_REQUIRED_BLOCKS = 3;
    private static final int SHIELD_COUNTER_CHAIN_TICKS = 5 * 20;
    private static final int SHIELD_COUNTER_READY_TICKS = 4 * 20;
    private static final int INCOMING_HIT_FINISHER_LOCKOUT_TICKS = 5 * 20;
    /**
     * Extra ticks after the QTE end tick during which a late input is still accepted, never later
     * than the pause tick.
     */
    private static final int QTE_NETWORK_GRACE_TICKS = 8;
    /**
     * Landing searches step 0.5 blocks at a time for up to 10 steps, so they look at most 5 blocks
     * either way.
     */
    private static final double QTE_SAFE_LANDING_STEP_BLOCKS = 0.5D;
    private static final int QTE_SAFE_LANDING_SEARCH_STEPS = 10;

    /**
     * Each session is put under both the attacker's and the victim's UUID, so a lookup by either
     * participant finds it and either one blocks a new session.
     */
    private static final Map<UUID, FinisherSession> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, ShieldCounter> SHIELD_COUNTERS = new ConcurrentHashMap<>();
    private static final Map<UUID, CombatWindow> INCOMING_HIT_WINDOWS = new ConcurrentHashMap<>();
    /**
     * Victim UUID to a tick countdown set when a mob finisher roll fails; consumeSimpleTargetSkip
     * removes it, and tick() purges it after 2 ticks if nothing consumed it.
     */
    private static final Map<UUID, Integer> SIMPLE_TARGET_SKIP_DEATH = new ConcurrentHashMap<>();
    private static final Map<UUID, String> LAST_SIMPLE_TARGET_STYLE = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> RECENT_MOB_FINISHER_ATTACKERS = new ConcurrentHashMap<>();
    private static final Map<UUID, CombatWindow> RECENT_ATTACK_TARGETS = new ConcurrentHashMap<>();
    private static final Map<UUID, CombatWindow> CHAIN_COMBAT_KILL_WINDOWS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> CHAIN_COMBAT_REARM_LOCKOUTS = new ConcurrentHashMap<>();
    private static final Map<UUID, String> LAST_CHAIN_COMBAT_STYLE = new ConcurrentHashMap<>();
    /**
     * Per-thread flag raised only around the scripted kill damage in tickSession, so a death
     * handler reached from that damage sees isFinalKill() and canStart refuses a new finisher.
     */
    private static final ThreadLocal<Boolean> FINAL_KILL = ThreadLocal.withInitial(() -> false);

    private FinisherManager() {
    }

    /**
     * Refusal order is cheap checks first; the final test rejects the pair when either UUID
     * already keys a session, so nobody is in two finishers at once.
     */
    public static boolean canStart(class_3222 attacker, class_1309 victim) {
        if (isFinalKill()) {
            return false;
        }

        if (attacker.method_7325()) {
            return false;
        }

        // A killing blow reaches here from ALLOW_DEATH with the victim's health already at 0, so
        // only a removed victim is refused.
        if (victim == attacker || victim.method_31481()) {
            return false;
        }

        if (victim instanceof class_3222 victimPlayer && victimPlayer.method_7325()) {
            return false;
        }

        if (!FinisherTargets.canTriggerFinisher(victim)) {
            return false;
        }

        return !SESSIONS.containsKey(attacker.method_5667())
                && !SESSIONS.containsKey(victim.method_5667());
    }

    public static boolean isInFinisher(class_1309 entity) {
        return SESSIONS.containsKey(entity.method_5667());
    }

    /**
     * Re-applies the pinning done by holdStill for any entity in a session, and while the victim
     * is alive keeps its method_6032 value at no less than 2.0 through method_6033.
     */
    public static void protectEntityInFinisher(class_1309 entity) {
        FinisherSession session = SESSIONS.get(entity.method_5667());
        if (session == null) {
            return;
        }

        entity.method_18799(class_243.field_1353);
        entity.field_6037 = true;

        if (entity == session.victim() && entity.method_5805()) {
            entity.method_6033(Math.max(2.0F, entity.method_6032()));
        }
    }

    public static boolean isFinalKill() {
        return FINAL_KILL.get();
    }

    /**
     * Starts a fresh counter when there is none, the blocker was a different attacker, or the old
     * one expired, so three blocks must come from one attacker without letting the chain lapse; a
     * block also clears the incoming-hit window, removing the veto that styleForDeathFallback
     * would otherwise apply.
     */
    public static void registerBlockedAttack(class_3222 player, class_1309 attacker) {
        rememberCombatTarget(player, attacker);

        ShieldCounter current = SHIELD_COUNTERS.get(player.method_5667());
        if (current == null || !current.matches(attacker) || current.expired()) {
            current = new ShieldCounter(attacker.method_5667(), 0, 0, 0);
        }

        SHIELD_COUNTERS.put(player.method_5667(), current.recordBlock());
        INCOMING_HIT_WINDOWS.remove(player.method_5667());
    }

    /**
     * Every hit taken replaces the window with a new 100-tick one naming this attacker;
     * styleForDeathFallback then returns null for that attacker as victim until it runs out or a
     * block clears it.
     */
    public static void registerIncomingHit(class_3222 player, class_1309 attacker) {
        rememberCombatTarget(player, attacker);
        INCOMING_HIT_WINDOWS.put(player.method_5667(), new CombatWindow(
                attacker.method_5667(),
                INCOMING_HIT_FINISHER_LOCKOUT_TICKS
        ));
    }

    /**
     * Chain-combat styles and player victims always pass; any other victim is rolled against 20%,
     * or 2% if this attacker landed a mob finisher within the last 300 ticks.
     */
    public static boolean shouldAttemptStyle(class_3222 attacker, class_1309 victim, FinisherStyle style) {
        if (style.trigger() == FinisherStyle.Trigger.CHAIN_COMBAT) {
            return true;
        }

        if (victim instanceof class_3222) {
            return true;
        }

        boolean recentMobFinisher = RECENT_MOB_FINISHER_ATTACKERS.containsKey(attacker.method_5667());
        double chance = recentMobFinisher ? MOB_BACK_TO_BACK_CHANCE : MOB_TARGET_CHANCE;
        boolean shouldStart = ThreadLocalRandom.current().nextDouble() <= chance;

        // A failed roll marks the victim to skip its death handling for 2 ticks and clears the
        // back-to-back window, so the next mob roll is back at 20% instead of staying at 2%.
        if (!shouldStart) {
            SIMPLE_TARGET_SKIP_DEATH.put(victim.method_5667(), 2);
            if (recentMobFinisher) {
                RECENT_MOB_FINISHER_ATTACKERS.remove(attacker.method_5667());
            }
            FinishersMod.LOGGER.info(
                    "Skipped mob {} finisher for {} against {} at {}% chance",
                    style.id(),
                    attacker.method_5477().getString(),
                    victim.method_5864().method_5882(),
                    Math.round(chance * 100.0D)
            );
            return false;
        }

        // A successful roll remembers the style for simple targets, which randomSimpleTargetStyle
        // uses to avoid repeats, and opens the 300-tick back-to-back window.
        if (FinisherTargets.isSimpleFinisherTarget(victim)) {
            LAST_SIMPLE_TARGET_STYLE.put(attacker.method_5667(), style.id());
        }
        RECENT_MOB_FINISHER_ATTACKERS.put(attacker.method_5667(), MOB_BACK_TO_BACK_WINDOW_TICKS);
        return true;
    }

    /**
     * Always refreshes the attacker's recent target to this victim for 600 ticks; a chain-combat
     * kill window is armed only when a still-live window named a different target.
     */
    public static void recordOutgoingCombat(class_3222 attacker, class_1309 victim) {
        if (victim == attacker) {
            return;
        }

        UUID attackerUuid = attacker.method_5667();
        CombatWindow previousTarget = RECENT_ATTACK_TARGETS.get(attackerUuid);
        // Example: hit A, then hit B 200 ticks later; A's window still has 400 ticks, so this is a
        // new combat and B may get a kill window. Hitting A again, or hitting B after A's window
        // has lapsed, arms nothing.
        boolean enteredDifferentCombat = previousTarget != null
                && !previousTarget.expired()
                && !previousTarget.matches(victim);

        RECENT_ATTACK_TARGETS.put(attackerUuid, new CombatWindow(
                victim.method_5667(),
                CHAIN_COMBAT_WINDOW_TICKS
        ));

        if (!enteredDifferentCombat) {
            return;
        }

        // Only one kill window at a time, none during the 600-tick rearm lockout, and none when no
        // chain-combat style could be used on this victim.
        if (CHAIN_COMBAT_KILL_WINDOWS.containsKey(attackerUuid)
                || CHAIN_COMBAT_REARM_LOCKOUTS.containsKey(attackerUuid)
                || !hasChainCombatCandidates(victim)) {
            return;
        }

        CHAIN_COMBAT_KILL_WINDOWS.put(attackerUuid, new CombatWindow(
                victim.method_5667(),
                CHAIN_COMBAT_WINDOW_TICKS
        ));
    }

    /**
     * The window must be live, name this exact victim, and at least one chain-combat style must
     * still be usable, since canUseForVictim is checked again at kill time.
     */
    public static boolean hasChainCombatKillWindow(class_3222 attacker, class_1309 victim) {
        CombatWindow window = CHAIN_COMBAT_KILL_WINDOWS.get(attacker.method_5667());
        return window != null
                && !window.expired()
                && window.matches(victim)
                && hasChainCombatCandidates(victim);
    }

    /**
     * Consumes the window before choosing: the kill window and recent target are removed and the
     * 600-tick lockout starts, so one chain yields at most one chain-combat finisher.
     */
    public static FinisherStyle selectChainCombatStyle(class_3222 attacker, class_1309 victim) {
        if (!hasChainCombatKillWindow(attacker, victim)) {
            return null;
        }

        CHAIN_COMBAT_KILL_WINDOWS.remove(attacker.method_5667());
        RECENT_ATTACK_TARGETS.remove(attacker.method_5667());
        CHAIN_COMBAT_REARM_LOCKOUTS.put(attacker.method_5667(), CHAIN_COMBAT_REARM_LOCKOUT_TICKS);

        List<FinisherStyle> candidates = FinisherStyle.all().stream()
                .filter(style -> style.trigger() == FinisherStyle.Trigger.CHAIN_COMBAT)
                .filter(style -> style.canUseForVictim(victim))
                .toList();

        if (candidates.isEmpty()) {
            return null;
        }

        FinisherStyle selected = candidates.get(ThreadLocalRandom.current().nextInt(candidates.size()));
        String lastStyle = LAST_CHAIN_COMBAT_STYLE.get(attacker.method_5667());

        // One reroll among the other candidates avoids repeating the attacker's previous chain
        // style; with a single candidate the repeat is allowed.
        if (candidates.size() > 1 && selected.id().equals(lastStyle)) {
            List<FinisherStyle> alternates = candidates.stream()
                    .filter(style -> !style.id().equals(lastStyle))
                    .toList();
            selected = alternates.get(ThreadLocalRandom.current().nextInt(alternates.size()));
        }

        LAST_CHAIN_COMBAT_STYLE.put(attacker.method_5667(), selected.id());
        return selected;
    }

    private static boolean hasChainCombatCandidates(class_1309 victim) {
        return FinisherStyle.all().stream()
                .anyMatch(style -> style.trigger() == FinisherStyle.Trigger.CHAIN_COMBAT
                        && style.canUseForVictim(victim));
    }

    /**
     * Same bookkeeping as the first step of recordOutgoingCombat but never arms a kill window, so
     * being hit or blocking only updates which target counts as current.
     */
    private static void rememberCombatTarget(class_3222 player, class_1309 target) {
        if (target == player) {
            return;
        }

        RECENT_ATTACK_TARGETS.put(player.method_5667(), new CombatWindow(
                target.method_5667(),
                CHAIN_COMBAT_WINDOW_TICKS
        ));
    }

    /**
     * Returns true at most once per marked victim, because the entry is removed by the same call
     * that tests it.
     */
    public static boolean consumeSimpleTargetSkip(class_1309 victim) {
        return SIMPLE_TARGET_SKIP_DEATH.remove(victim.method_5667()) != null;
    }

    /**
     * Checks run in priority order: simple targets use the random pick; a ready shield counter
     * against this victim forces SOLO; a recent hit taken from this victim yields null, meaning no
     * style; otherwise the death-fallback style for the victim.
     */
    public static FinisherStyle styleForDeathFallback(class_3222 attacker, class_1309 victim) {
        if (FinisherTargets.isSimpleFinisherTarget(victim)) {
            return randomSimpleTargetStyle(attacker, victim);
        }

        ShieldCounter shieldCounter = SHIELD_COUNTERS.get(attacker.method_5667());
        if (shieldCounter != null && shieldCounter.readyFor(victim)) {
            return FinisherStyle.SOLO;
        }

        CombatWindow incomingHit = INCOMING_HIT_WINDOWS.get(attacker.method_5667());
        if (incomingHit != null && incomingHit.matches(victim)) {
            return null;
        }

        return FinisherStyle.forTrigger(
                FinisherStyle.Trigger.DEATH_FALLBACK,
                victim,
                FinisherStyle.forVictim(victim)
        );
    }

    /**
     * Spends the shield counter once a SOLO or shield_counter finisher actually starts against the
     * blocked attacker, so one block chain pays out a single finisher.
     */
    public static void consumeStartedStyle(class_3222 attacker, class_1309 victim, FinisherStyle style) {
        if (style == FinisherStyle.SOLO || "shield_counter".equals(style.id())) {
            ShieldCounter shieldCounter = SHIELD_COUNTERS.get(attacker.method_5667());
            if (shieldCounter != null && shieldCounter.matches(victim)) {
                SHIELD_COUNTERS.remove(attacker.method_5667());
            }
        }
    }

    /**
     * Victims that cannot take the solo finisher always get PAIRED; otherwise a coin flip is
     * flipped once more if it equals the last style stored for this attacker, so eligible targets
     * alternate styles.
     */
    private static FinisherStyle randomSimpleTargetStyle(class_3222 attacker, class_1309 victim) {
        if (!FinisherTargets.canUseSimpleSoloFinisher(victim)) {
            return FinisherStyle.PAIRED;
        }

        FinisherStyle selected = ThreadLocalRandom.current().nextBoolean()
                ? FinisherStyle.PAIRED
                : FinisherStyle.SOLO;

        String lastStyle = LAST_SIMPLE_TARGET_STYLE.get(attacker.method_5667());
        if (selected.id().equals(lastStyle)) {
            selected = selected == FinisherStyle.PAIRED ? FinisherStyle.SOLO : FinisherStyle.PAIRED;
        }
        return selected;
    }

    /**
     * The packet is honoured only from the victim of a session whose attacker and victim ids both
     * match the ids sent, so a player cannot answer a QTE in someone else's finisher.
     */
    public static void handleQteInput(class_3222 player, int attackerId, int victimId) {
        FinisherSession session = SESSIONS.get(player.method_5667());
        if (session == null
                || !session.victim().method_5667().equals(player.method_5667())
                || session.attacker().method_5628() != attackerId
                || session.victim().method_5628() != victimId) {
            return;
        }

        FinisherStyle.Qte qte = session.style().qte();
        // Input after a success request, during success playback, or after the failure result was
        // sent is dropped, so a late press cannot flip a failure into a success.
        if (!isQteEligible(session)
                || session.qteSuccessRequested()
                || session.qteSuccessActive()
                || session.qteFailureNotified()) {
            return;
        }

        int age = session.age();
        // Example: startTick 20, endTick 30, pauseTick 35 gives min(35, 38) = 35, so presses at
        // age 20 through 35 count; with pauseTick 32 the grace is cut to 32.
        int latestAcceptedTick = Math.min(qte.pauseTick(), qte.endTick() + QTE_NETWORK_GRACE_TICKS);
        if (age >= qte.startTick() && age <= latestAcceptedTick) {
            session.requestQteSuccess();
        }
    }

    public static void start(class_3222 attacker, class_1309 victim, class_1282 source) {
        start(attacker, victim, source, FinisherStyle.forVictim(victim));
    }

    /**
     * Positions are computed before anything moves: the victim's spot is grounded at its current
     * y, the attacker's end spot sits the final centre distance away along the victim-to-attacker
     * line, and its start spot is walkDistanceBlocks farther out along the same line.
     */
    public static void start(class_3222 attacker, class_1309 victim, class_1282 source, FinisherStyle style) {
        class_3218 world = attacker.method_51469();
        class_243 victimPos = snapToGround(world, victim.method_19538(), victim.method_23318());
        class_243 attackerTargetPos = getAttackerTargetPos(attacker, victim, victimPos, style);
        class_243 attackerPos = getAttackerStartPos(attacker, victim, victimPos, style);

        holdStill(attacker, attackerPos);
        holdStill(victim, victimPos);
        faceEachOther(attacker, victim);

        // The session starts with style.durationTicks() as its lifetime; tickSession ends it once
        // its age reaches that value.
        FinisherSession session = new FinisherSession(
                attacker,
                victim,
                source,
                attackerPos,
                attackerTargetPos,
                victimPos,
                style,
                style.durationTicks()
        );
        SESSIONS.put(attacker.method_5667(), session);
        SESSIONS.put(victim.method_5667(), session);

        // method_5684(true) is undone in end() from the values the session holds as
        // attackerWasInvulnerable and victimWasInvulnerable.
        attacker.method_5684(true);
        victim.method_5684(true);
        // Mobs also get method_5977(true), which end() reverses with false.
        if (victim instanceof class_1308 mob) {
            mob.method_5977(true);
        }

        FinisherNetworking.sendStart(attacker.method_51469(), attacker, victim, style, attackerPos, attackerTargetPos);
    }

    /**
     * Each map is counted down and then purged in the same call, so an entry created with N ticks
     * survives N calls; the ShieldCounter and CombatWindow entries are replaced with new immutable
     * records rather than changed in place.
     */
    public static void tick() {
        SHIELD_COUNTERS.replaceAll((uuid, counter) -> counter.tickDown());
        SHIELD_COUNTERS.entrySet().removeIf(entry -> entry.getValue().expired());
        INCOMING_HIT_WINDOWS.replaceAll((uuid, window) -> window.tickDown());
        INCOMING_HIT_WINDOWS.entrySet().removeIf(entry -> entry.getValue().expired());
        RECENT_ATTACK_TARGETS.replaceAll((uuid, window) -> window.tickDown());
        RECENT_ATTACK_TARGETS.entrySet().removeIf(entry -> entry.getValue().expired());
        CHAIN_COMBAT_KILL_WINDOWS.replaceAll((uuid, window) -> window.tickDown());
        CHAIN_COMBAT_KILL_WINDOWS.entrySet().removeIf(entry -> entry.getValue().expired());
        CHAIN_COMBAT_REARM_LOCKOUTS.replaceAll((uuid, ticks) -> ticks - 1);
        CHAIN_COMBAT_REARM_LOCKOUTS.entrySet().removeIf(entry -> entry.getValue() <= 0);
        SIMPLE_TARGET_SKIP_DEATH.replaceAll((uuid, ticks) -> ticks - 1);
        SIMPLE_TARGET_SKIP_DEATH.entrySet().removeIf(entry -> entry.getValue() <= 0);
        RECENT_MOB_FINISHER_ATTACKERS.replaceAll((uuid, ticks) -> ticks - 1);
        RECENT_MOB_FINISHER_ATTACKERS.entrySet().removeIf(entry -> entry.getValue() <= 0);

        // Each session is stored under both participants, so visit it only once
        Iterator<FinisherSession> iterator = SESSIONS.values().stream().distinct().iterator();
        while (iterator.hasNext()) {
            tickSession(iterator.next());
        }
    }

    /**
     * Ends at once if the attacker is removed, or if the victim is removed before the scripted
     * kill; after the kill a removed victim lets the cutscene run on.
     */
    private static void tickSession(FinisherSession session) {
        class_3222 attacker = session.attacker();
        class_1309 victim = session.victim();

        if (attacker.method_31481() || (victim.method_31481() && !session.killed())) {
            end(session);
            return;
        }

        session.incrementAge();

        // During QTE success playback both entities stay at the positions captured when success
        // began, and the session finishes through pushBackAndEnd at qteSuccessEndAge rather than
        // through the normal duration.
        if (session.qteSuccessActive()) {
            holdStill(attacker, session.qteHoldAttackerPos());
            if (!victim.method_31481()) {
                holdStill(victim, session.qteHoldVictimPos());
            }
            faceEachOther(attacker, victim);

            if (session.age() >= session.qteSuccessEndAge()) {
                pushBackAndEnd(session);
                return;
            }

            return;
        }

        // Normal playback moves the attacker along the cutscene path each tick while the victim
        // stays on its grounded spot.
        holdStill(attacker, getAttackerCutscenePos(session));
        if (!victim.method_31481()) {
            holdStill(victim, session.victimPos());
        }
        faceEachOther(attacker, victim);

        // Success is tried before the failure notice, so a request already in by the pause tick
        // wins; when it starts, the rest of this tick is skipped.
        if (tryStartQteSuccess(session)) {
            return;
        }

        notifyQteFailureIfNeeded(session);

        // The kill happens exactly once, at killTick; markKilled runs first so a removed victim no
        // longer ends the session early.
        if (session.age() == session.style().killTick() && !session.killed()) {
            session.markKilled();
            if (victim.method_5805()) {
                // The flag set by method_5684 is dropped for the hit and FINAL_KILL is raised so
                // the resulting death cannot start another finisher; the finally block lowers the
                // flag again and restores the victim's own value only if it survived the 10000
                // damage.
                FINAL_KILL.set(true);
                victim.method_5684(false);
                try {
                    victim.method_5643(attacker.method_48923().method_48802(attacker), 10000.0F);
                } finally {
                    FINAL_KILL.set(false);
                    if (victim.method_5805()) {
                        victim.method_5684(session.victimWasInvulnerable());
                    }
                }
            }

            // Styles that end on the kill still play on to the full duration when a QTE failure
            // was sent, so the failure animation is not cut short.
            if (session.style().endOnKill() && !shouldContinueAfterQteFailure(session)) {
                end(session);
                return;
            }
        }

        if (session.age() >= session.durationTicks()) {
            end(session);
        }
    }

    /**
     * Removes both UUID keys before restoring flags, and the victim's flag is restored only while
     * method_5805 holds for it; a stop message always goes to clients.
     */
    private static void end(FinisherSession session) {
        SESSIONS.remove(session.attacker().method_5667());
        SESSIONS.remove(session.victim().method_5667());
        session.attacker().method_5684(session.attackerWasInvulnerable());

        if (session.victim().method_5805()) {
            session.victim().method_5684(session.victimWasInvulnerable());
        }

        if (session.victim() instanceof class_1308 mob) {
            mob.method_5977(false);
        }

        FinisherNetworking.sendStop(session.attacker().method_51469(), session.attacker(), session.victim());
    }

    /**
     * A style with playerVictimOnly needs a player victim whose client supportsEnhancedFinishers;
     * other enabled styles are eligible for any victim.
     */
    private static boolean isQteEligible(FinisherSession session) {
        FinisherStyle.Qte qte = session.style().qte();
        if (!qte.enabled()) {
            return false;
        }

        if (!qte.playerVictimOnly()) {
            return true;
        }

        return session.victim() instanceof class_3222 victimPlayer
                && FinisherNetworking.supportsEnhancedFinishers(victimPlayer);
    }

    /**
     * Starts success at the first tick where age has reached pauseTick with a request pending,
     * freezing both entities at their current cutscene spots and passing the success loop length
     * from successLoopStartTick to successLoopEndTick.
     */
    private static boolean tryStartQteSuccess(FinisherSession session) {
        if (!isQteEligible(session)
                || !session.qteSuccessRequested()
                || session.age() < session.style().qte().pauseTick()) {
            return false;
        }

        FinisherStyle.Qte qte = session.style().qte();
        class_243 attackerPos = getAttackerCutscenePos(session);
        class_243 victimPos = session.victimPos();
        int loopTicks = qte.successLoopEndTick() - qte.successLoopStartTick();

        // Example: successLoopStartTick 40 and successLoopEndTick 55 give 15 loop ticks to
        // startQteSuccess.
        session.startQteSuccess(session.age(), loopTicks, attackerPos, victimPos);
        holdStill(session.attacker(), attackerPos);
        if (!session.victim().method_31481()) {
            holdStill(session.victim(), victimPos);
        }
        faceEachOther(session.attacker(), session.victim());

        FinisherNetworking.sendQteResult(
                session.attacker().method_51469(),
                session.attacker(),
                session.victim(),
                true,
                qte.flashTicks()
        );
        return true;
    }

    /**
     * Sent once, on the first tick at or past pauseTick without a request; markQteFailureNotified
     * also makes handleQteInput ignore any later press.
     */
    private static void notifyQteFailureIfNeeded(FinisherSession session) {
        if (!isQteEligible(session)
                || session.qteSuccessRequested()
                || session.qteFailureNotified()
                || session.age() < session.style().qte().pauseTick()) {
            return;
        }

        session.markQteFailureNotified();
        FinisherNetworking.sendQteResult(
                session.attacker().method_51469(),
                session.attacker(),
                session.victim(),
                false,
                0
        );
    }

    private static boolean shouldContinueAfterQteFailure(FinisherSession session) {
        return isQteEligible(session) && session.qteFailureNotified();
    }

    /**
     * Separates the pair along the line from victim to attacker, falling back to the attacker's
     * method_36454 heading when they stand on the same spot, and places each at halfDistance plus
     * pushbackBlocks from their midpoint.
     */
    private static void pushBackAndEnd(FinisherSession session) {
        class_243 attackerPos = session.qteHoldAttackerPos();
        class_243 victimPos = session.qteHoldVictimPos();
        class_243 direction = new class_243(attackerPos.field_1352 - victimPos.field_1352, 0.0D,
                attackerPos.field_1350 - victimPos.field_1350);
        double currentDistance = Math.sqrt(direction.method_1027());

        if (direction.method_1027() < 0.0001D) {
            direction = class_243.method_1030(0.0F, session.attacker().method_36454()).method_1029();
        } else {
            direction = direction.method_1029();
        }

        double pushback = session.style().qte().pushbackBlocks();
        // Example: attacker at x=2, victim at x=0, final centre distance 1.1, pushback 1.5:
        // halfDistance is max(1.0, 0.55) = 1.0, so the attacker lands at x=3.5 and the victim at
        // x=-1.5 before the landing search.
        double halfDistance = Math.max(
                currentDistance * 0.5D,
                getFinalCenterDistance(session.attacker(), session.victim(), session.style()) * 0.5D
        );
        class_243 midpoint = attackerPos.method_1019(victimPos).method_1021(0.5D);

        class_243 attackerDestination = midpoint.method_1019(direction.method_1021(halfDistance + pushback));
        class_243 victimDestination = midpoint.method_1020(direction.method_1021(halfDistance + pushback));
        SafeLandingPair safeLanding = resolveQteSafeLandingPair(session, attackerDestination, victimDestination, direction);

        holdStill(session.attacker(), safeLanding.attackerPos());
        if (!session.victim().method_31481()) {
            holdStill(session.victim(), safeLanding.victimPos());
        }
        end(session);
    }

    /**
     * Tries a pair at one shared height first, the higher of the two grounded heights; if none is
     * clear, each entity searches on its own, the victim in the opposite direction, and a shared
     * height is tried once more before accepting two separate spots that may differ in height.
     */
    private static SafeLandingPair resolveQteSafeLandingPair(
            FinisherSession session,
            class_243 attackerDestination,
            class_243 victimDestination,
            class_243 direction
    ) {
        class_3218 world = session.attacker().method_51469();
        class_243 attackerGround = snapToGround(world, attackerDestination, attackerDestination.field_1351);
        class_243 victimGround = snapToGround(world, victimDestination, victimDestination.field_1351);
        double sharedY = Math.max(attackerGround.field_1351, victimGround.field_1351);

        class_243 attackerBase = new class_243(attackerGround.field_1352, sharedY, attackerGround.field_1350);
        class_243 victimBase = new class_243(victimGround.field_1352, sharedY, victimGround.field_1350);
        SafeLandingPair sameLevelPair = findSameLevelLandingPair(world, session.attacker(), session.victim(), attackerBase, victimBase, direction, sharedY);
        if (sameLevelPair != null) {
            return sameLevelPair;
        }

        class_243 attackerSafe = findSafeLanding(world, session.attacker(), attackerBase, direction);
        class_243 victimSafe = findSafeLanding(world, session.victim(), victimBase, direction.method_1021(-1.0D));
        double fallbackSharedY = Math.max(attackerSafe.field_1351, victimSafe.field_1351);
        SafeLandingPair fallbackPair = findSameLevelLandingPair(
                world,
                session.attacker(),
                session.victim(),
                new class_243(attackerSafe.field_1352, fallbackSharedY, attackerSafe.field_1350),
                new class_243(victimSafe.field_1352, fallbackSharedY, victimSafe.field_1350),
                direction,
                fallbackSharedY
        );
        return fallbackPair != null ? fallbackPair : new SafeLandingPair(attackerSafe, victimSafe);
    }

    /**
     * For each height offset in the order 0, +1, +2, -1, checks steps of 0.5 up to 5 blocks, first
     * moving both apart, then both toward each other; the first pair where both boxes are clear
     * wins, and null means all 84 combinations were blocked.
     */
    private static SafeLandingPair findSameLevelLandingPair(
            class_3218 world,
            class_1297 attacker,
            class_1297 victim,
            class_243 attackerBase,
            class_243 victimBase,
            class_243 direction,
            double sharedY
    ) {
        double[] yOffsets = {0.0D, 1.0D, 2.0D, -1.0D};
        for (double yOffset : yOffsets) {
            double candidateY = sharedY + yOffset;
            for (int step = 0; step <= QTE_SAFE_LANDING_SEARCH_STEPS; step++) {
                double distance = step * QTE_SAFE_LANDING_STEP_BLOCKS;

                SafeLandingPair farther = landingPairIfClear(
                        world,
                        attacker,
                        victim,
                        new class_243(attackerBase.field_1352, candidateY, attackerBase.field_1350).method_1019(direction.method_1021(distance)),
                        new class_243(victimBase.field_1352, candidateY, victimBase.field_1350).method_1020(direction.method_1021(distance))
                );
                if (farther != null) {
                    return farther;
                }

                // Step 0 has no distance, so the nearer test would repeat the farther one.
                if (step == 0) {
                    continue;
                }

                SafeLandingPair nearer = landingPairIfClear(
                        world,
                        attacker,
                        victim,
                        new class_243(attackerBase.field_1352, candidateY, attackerBase.field_1350).method_1020(direction.method_1021(distance)),
                        new class_243(victimBase.field_1352, candidateY, victimBase.field_1350).method_1019(direction.method_1021(distance))
                );
                if (nearer != null) {
                    return nearer;
                }
            }
        }

        return null;
    }

    private static SafeLandingPair landingPairIfClear(
            class_3218 world,
            class_1297 attacker,
            class_1297 victim,
            class_243 attackerPos,
            class_243 victimPos
    ) {
        if (!isClearAt(world, attacker, attackerPos) || !isClearAt(world, victim, victimPos)) {
            return null;
        }

        return new SafeLandingPair(attackerPos, victimPos);
    }

    /**
     * Single-entity version of the pair search around a grounded base; when nothing is clear it
     * returns the grounded base unchecked, so the result is always non-null.
     */
    private static class_243 findSafeLanding(class_3218 world, class_1297 entity, class_243 base, class_243 direction) {
        class_243 groundedBase = snapToGround(world, base, base.field_1351);
        double[] yOffsets = {0.0D, 1.0D, 2.0D, -1.0D};
        for (double yOffset : yOffsets) {
            class_243 yBase = new class_243(groundedBase.field_1352, groundedBase.field_1351 + yOffset, groundedBase.field_1350);
            for (int step = 0; step <= QTE_SAFE_LANDING_SEARCH_STEPS; step++) {
                double distance = step * QTE_SAFE_LANDING_STEP_BLOCKS;
                class_243 forward = yBase.method_1019(direction.method_1021(distance));
                if (isClearAt(world, entity, forward)) {
                    return forward;
                }

                if (step == 0) {
                    continue;
                }

                class_243 backward = yBase.method_1020(direction.method_1021(distance));
                if (isClearAt(world, entity, backward)) {
                    return backward;
                }
            }
        }

        return groundedBase;
    }

    /**
     * Moves the entity's method_5829 box by the offset from its current position to pos, shrinks
     * it with method_1011 by a margin of 0.00001, and returns the world's method_8587 result for
     * that box.
     */
    private static boolean isClearAt(class_3218 world, class_1297 entity, class_243 pos) {
        class_243 delta = pos.method_1020(entity.method_19538());
        class_238 box = entity.method_5829().method_989(delta.field_1352, delta.field_1351, delta.field_1350).method_1011(0.00001D);
        return world.method_8587(entity, box);
    }

    /**
     * Repositions only when method_1025 reports more than 0.000001, so an entity already on its
     * spot is not moved again every tick, while the motion reset and field_6037 are applied every
     * call.
     */
    private static void holdStill(class_1297 entity, class_243 pos) {
        entity.method_18799(class_243.field_1353);
        entity.field_6037 = true;
        if (entity.method_19538().method_1025(pos) > 0.000001D) {
            entity.method_5859(pos.field_1352, pos.field_1351, pos.field_1350);
        }
    }

    /**
     * Keyframes take priority; without them the attacker eases from its start spot to its end spot
     * over approachTicks with easeInOutQuad, e.g. approachTicks 10 at age 5 gives t 0.5 and
     * progress 0.5, and after that stays at the end spot.
     */
    private static class_243 getAttackerCutscenePos(FinisherSession session) {
        List<FinisherStyle.MovementKeyframe> keyframes = session.style().movementKeyframes();
        if (!keyframes.isEmpty()) {
            MovementFrame frame = interpolateMovement(keyframes, session.age());
            return session.attackerPos()
                    .method_35590(session.attackerTargetPos(), frame.progress())
                    .method_1031(0.0D, frame.height(), 0.0D);
        }

        int approachTicks = session.style().approachTicks();
        if (approachTicks > 0 && session.age() < approachTicks) {
            double progress = applyEasing((double) session.age() / approachTicks, "easeInOutQuad");
            return session.attackerPos().method_35590(session.attackerTargetPos(), progress);
        }

        return session.attackerTargetPos();
    }

    /**
     * Assumes keyframes are ordered by tick. Before the first keyframe its values hold, after the
     * last one its values hold, and between two keyframes the next one's easing shapes the blend.
     */
    private static MovementFrame interpolateMovement(List<FinisherStyle.MovementKeyframe> keyframes, int tick) {
        FinisherStyle.MovementKeyframe first = keyframes.get(0);
        if (tick <= first.tick()) {
            return new MovementFrame(first.progress(), first.height());
        }

        for (int i = 1; i < keyframes.size(); i++) {
            FinisherStyle.MovementKeyframe previous = keyframes.get(i - 1);
            FinisherStyle.MovementKeyframe next = keyframes.get(i);
            if (tick <= next.tick()) {
                // The span is at least 1 so two keyframes on the same tick cannot divide by zero.
                // Example: keyframes at ticks 10 and 20 with progress 0 and 1, linear, give
                // progress 0.5 at tick 15.
                double span = Math.max(1.0D, next.tick() - previous.tick());
                double local = applyEasing((tick - previous.tick()) / span, next.easing());
                double progress = lerp(previous.progress(), next.progress(), local);
                double height = lerp(previous.height(), next.height(), local);
                return new MovementFrame(progress, height);
            }
        }

        FinisherStyle.MovementKeyframe last = keyframes.get(keyframes.size() - 1);
        return new MovementFrame(last.progress(), last.height());
    }

    /**
     * The progress is clamped to 0..1 so this never overshoots either end value.
     */
    private static double lerp(double start, double end, double progress) {
        return start + (end - start) * Math.max(0.0D, Math.min(1.0D, progress));
    }

    /**
     * Unknown or null easing names fall back to linear. Example for easeInOutQuad: t 0.25 gives 2
     * * 0.0625 = 0.125, and t 0.75 gives 1 - 0.5^2 / 2 = 0.875.
     */
    private static double applyEasing(double progress, String easing) {
        double t = Math.max(0.0D, Math.min(1.0D, progress));
        return switch (easing == null ? "linear" : easing) {
            case "easeInQuad" -> t * t;
            case "easeOutQuad" -> 1.0D - (1.0D - t) * (1.0D - t);
            case "easeInOutQuad" -> t < 0.5D
                    ? 2.0D * t * t
                    : 1.0D - Math.pow(-2.0D * t + 2.0D, 2.0D) / 2.0D;
            case "easeInCubic" -> t * t * t;
            case "easeOutCubic" -> 1.0D - Math.pow(1.0D - t, 3.0D);
            case "easeInOutCubic" -> t < 0.5D
                    ? 4.0D * t * t * t
                    : 1.0D - Math.pow(-2.0D * t + 2.0D, 3.0D) / 2.0D;
            case "smoothStep" -> t * t * (3.0D - 2.0D * t);
            case "smootherStep" -> t * t * t * (t * (t * 6.0D - 15.0D) + 10.0D);
            default -> t;
        };
    }

    /**
     * The end spot is computed at the victim's height and then grounded, falling back to the
     * victim's height when no ground is found in range.
     */
    private static class_243 getAttackerTargetPos(class_3222 attacker, class_1309 victim, class_243 victimPos, FinisherStyle style) {
        class_243 horizontalDirection = getVictimToAttackerDirection(attacker, victim);
        double centerDistance = getFinalCenterDistance(attacker, victim, style);

        class_243 rawPos = new class_243(
                victimPos.field_1352 + horizontalDirection.field_1352 * centerDistance,
                victimPos.field_1351,
                victimPos.field_1350 + horizontalDirection.field_1350 * centerDistance
        );

        return snapToGround(attacker.method_51469(), rawPos, victimPos.field_1351);
    }

    /**
     * Same as the end spot but walkDistanceBlocks farther from the victim, so the attacker walks
     * that far inward during the approach.
     */
    private static class_243 getAttackerStartPos(class_3222 attacker, class_1309 victim, class_243 victimPos, FinisherStyle style) {
        class_243 horizontalDirection = getVictimToAttackerDirection(attacker, victim);
        double centerDistance = getFinalCenterDistance(attacker, victim, style) + style.walkDistanceBlocks();

        class_243 rawPos = new class_243(
                victimPos.field_1352 + horizontalDirection.field_1352 * centerDistance,
                victimPos.field_1351,
                victimPos.field_1350 + horizontalDirection.field_1350 * centerDistance
        );

        return snapToGround(attacker.method_51469(), rawPos, victimPos.field_1351);
    }

    /**
     * Scans one block column from 2 above pos down to 8 below, clamped to the world's
     * method_31607..method_31600 range, skipping blocks where method_26215 or the shape's
     * method_1110 is true, and returns the first shape top that is not more than 2 above pos.
     * Example: y 64.3 scans 66 down to 56. With no hit it keeps x and z and uses fallbackY.
     */
    private static class_243 snapToGround(class_3218 world, class_243 pos, double fallbackY) {
        class_2338.class_2339 mutable = new class_2338.class_2339();
        int x = class_3532.method_15357(pos.field_1352);
        int z = class_3532.method_15357(pos.field_1350);
        int startY = Math.min(world.method_31600() - 1, class_3532.method_15357(pos.field_1351 + 2.0D));
        int endY = Math.max(world.method_31607(), class_3532.method_15357(pos.field_1351 - 8.0D));

        for (int y = startY; y >= endY; y--) {
            mutable.method_10103(x, y, z);
            class_2680 state = world.method_8320(mutable);

            if (state.method_26215()) {
                continue;
            }

            class_265 shape = state.method_26220(world, mutable);
            if (shape.method_1110()) {
                continue;
            }

            double groundY = y + shape.method_1105(class_2350.class_2351.field_11052);
            if (groundY <= pos.field_1351 + 2.0D) {
                return new class_243(pos.field_1352, groundY, pos.field_1350);
            }
        }

        return new class_243(pos.field_1352, fallbackY, pos.field_1350);
    }

    /**
     * Example: hitboxGapBlocks 0.5 with both method_17681 values at 0.6 gives 0.5 + 0.3 + 0.3 =
     * 1.1 between the two centres.
     */
    private static double getFinalCenterDistance(class_3222 attacker, class_1309 victim, FinisherStyle style) {
        return style.hitboxGapBlocks() + attacker.method_17681() / 2.0D + victim.method_17681() / 2.0D;
    }

    /**
     * Horizontal unit vector from victim to attacker; when they share the same x and z, the
     * attacker's method_36454 value in degrees, times 0.017453292 to get radians, gives (-sin, 0,
     * cos), so 0 gives (0, 0, 1) and 90 gives (-1, 0, 0).
     */
    private static class_243 getVictimToAttackerDirection(class_3222 attacker, class_1309 victim) {
        class_243 victimToAttacker = attacker.method_19538().method_1020(victim.method_19538());
        class_243 horizontalDirection = new class_243(victimToAttacker.field_1352, 0.0D, victimToAttacker.field_1350);

        if (horizontalDirection.method_1027() < 0.0001D) {
            float yawRadians = attacker.method_36454() * 0.017453292F;
            horizontalDirection = new class_243(-Math.sin(yawRadians), 0.0D, Math.cos(yawRadians));
        }

        return horizontalDirection.method_1029();
    }

    /**
     * The headings use atan2(-dx, dz) in degrees, so a target straight along +z gives 0 and one
     * along +x gives -90; both headings are computed from positions read before either entity
     * turns.
     */
    private static void faceEachOther(class_3222 attacker, class_1309 victim) {
        class_243 attackerToVictim = victim.method_19538().method_1020(attacker.method_19538());
        class_243 victimToAttacker = attacker.method_19538().method_1020(victim.method_19538());

        forceFacing(attacker, (float) Math.toDegrees(Math.atan2(-attackerToVictim.field_1352, attackerToVictim.field_1350)));
        forceFacing(victim, (float) Math.toDegrees(Math.atan2(-victimToAttacker.field_1352, victimToAttacker.field_1350)));
    }

    /**
     * Writes the heading to the current and the previous fields together, and the second angle to
     * 0, so no turn is blended in between ticks.
     */
    private static void forceFacing(class_1309 entity, float yaw) {
        entity.method_36456(yaw);
        entity.field_5982 = yaw;
        entity.method_36457(0.0F);
        entity.field_6004 = 0.0F;

        entity.method_5847(yaw);
        entity.field_6259 = yaw;
        entity.field_6283 = yaw;
        entity.field_6220 = yaw;
    }

    /**
     * Immutable countdown naming one entity; tickDown returns a new record, and the count may go
     * negative if nothing purges it.
     */
    private record CombatWindow(UUID sourceUuid, int ticks) {
        private boolean matches(class_1309 entity) {
            return sourceUuid.equals(entity.method_5667());
        }

        private boolean expired() {
            return ticks <= 0;
        }

        private CombatWindow tickDown() {
            return new CombatWindow(sourceUuid, ticks - 1);
        }
    }

    /**
     * Tracks blocks against one attacker with two timers: chainTicks, 100 after each block, must
     * stay positive for further blocks to add to the count, and readyTicks, 80 once the count
     * reaches 3, limits how long the counter stays usable.
     */
    private record ShieldCounter(UUID sourceUuid, int blocks, int chainTicks, int readyTicks) {
        private boolean matches(class_1309 entity) {
            return sourceUuid.equals(entity.method_5667());
        }

        private boolean readyFor(class_1309 entity) {
            return matches(entity) && blocks >= SHIELD_COUNTER_REQUIRED_BLOCKS && readyTicks > 0;
        }

        /**
         * Survives while either timer is positive, so a ready counter outlives its block chain
         * until readyTicks runs out.
         */
        private boolean expired() {
            return chainTicks <= 0 && readyTicks <= 0;
        }

        private ShieldCounter tickDown() {
            return new ShieldCounter(sourceUuid, blocks, chainTicks - 1, readyTicks - 1);
        }

        /**
         * Example: three blocks each within 100 ticks of the last reach count 3 and set readyTicks
         * to 80; a fourth block keeps the count at 3 and resets both timers.
         */
        private ShieldCounter recordBlock() {
            int nextBlocks = Math.min(SHIELD_COUNTER_REQUIRED_BLOCKS, blocks + 1);
            int nextReadyTicks = nextBlocks >= SHIELD_COUNTER_REQUIRED_BLOCKS
                    ? SHIELD_COUNTER_READY_TICKS
                    : readyTicks;
            return new ShieldCounter(sourceUuid, nextBlocks, SHIELD_COUNTER_CHAIN_TICKS, nextReadyTicks);
        }
    }

    private record MovementFrame(double progress, double height) {
    }

    private record SafeLandingPair(class_243 attackerPos, class_243 victimPos) {
    }
}
