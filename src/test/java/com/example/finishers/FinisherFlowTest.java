/*
 * Plays whole finishers on the test server from the killing blow and checks the packets to each
 * side, the victim hold and kill tick, damage immunity, the mob roll, and the notices for clients
 * without the mod. Tests begin with SESSION.attack or join and move on through SESSION.tick,
 * counting the packets each player received.
 */
package com.example.finishers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.finishers.finisher.FinisherManager;
import com.example.finishers.finisher.FinisherStyle;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import org.junit.jupiter.api.Test;

/** Finishers on the server, from the killing blow to the end, through the handlers FinishersMod registers. */
class FinisherFlowTest extends ServerTestSupport {
    @Test
    void killingBlowOnAPlayerPlaysAFinisherToTheEnd() {
        class_3222 attacker = join(true, -10.5, -10.5);
        class_3222 victim = join(true, -10.5, -7.5);
        // A 100-damage blow does not kill: the victim stays alive with a method_6032 value of 2.0,
        // each side gets one start packet, and method_5655 is true for both.
        SESSION.attack(attacker, victim, 100.0F);

        assertTrue(victim.method_5805());
        assertEquals(2.0F, victim.method_6032());
        assertEquals(1, count(attacker, FinishersMod.START_FINISHER_PACKET));
        assertEquals(1, count(victim, FinishersMod.START_FINISHER_PACKET));
        assertTrue(attacker.method_5655() && victim.method_5655());
        assertEquals(180.0F, Math.abs(class_3532.method_15393(attacker.method_36454() - victim.method_36454())), 0.01F);

        FinisherStyle style = startedStyle(attacker);
        class_243 held = victim.method_19538();
        // The victim is moved 3 blocks in x, but the following ticks put it back at the held
        // position.
        victim.method_5859(held.field_1352 + 3.0, held.field_1351, held.field_1350);
        // After killTick - 1 ticks it is still alive, and the next tick kills it, so the kill
        // lands exactly on killTick.
        SESSION.tick(style.killTick() - 1);
        assertEquals(held, victim.method_19538());
        assertTrue(victim.method_5805());
        SESSION.tick();
        assertFalse(victim.method_5805());

        untilFree(attacker);
        // Each side gets exactly one stop packet once the finisher ends.
        assertEquals(1, count(attacker, FinishersMod.STOP_FINISHER_PACKET));
        assertEquals(1, count(victim, FinishersMod.STOP_FINISHER_PACKET));
        assertFalse(attacker.method_5655());
    }

    @Test
    void spectatorsStartNoFinisherAndAVictimLeavingEndsOne() {
        class_3222 spectator = join(true, 4.5, -14.5);
        class_3222 target = join(true, 4.5, -11.5);
        spectator.setSpectator(true);
        // A spectator's blow kills outright and sends no start packet.
        SESSION.attack(spectator, target, 100.0F);
        assertFalse(target.method_5805());
        assertEquals(0, count(spectator, FinishersMod.START_FINISHER_PACKET));

        class_3222 attacker = join(true, 8.5, -14.5);
        class_3222 victim = join(true, 8.5, -11.5);
        SESSION.attack(attacker, victim, 100.0F);
        // The victim leaving ends the finisher on the next tick, with one stop packet to the
        // attacker.
        SESSION.leave(victim);
        SESSION.tick();
        assertFalse(FinisherManager.isInFinisher(attacker));
        assertEquals(1, count(attacker, FinishersMod.STOP_FINISHER_PACKET));
        assertFalse(attacker.method_5655());
    }

    @Test
    void aZombieWhoseRollSucceedsIsHeldWithoutAiUntilItsKill() {
        Kill kill = killZombieUntil(true, true);
        class_1308 zombie = kill.zombie();
        // method_5987 is true while the mob is held and false once the finisher has ended.
        assertTrue(zombie.method_5987());
        assertEquals(2.0F, zombie.method_6032());
        SESSION.tick(startedStyle(kill.attacker()).killTick());
        assertFalse(zombie.method_5805());
        untilFree(kill.attacker());
        assertFalse(zombie.method_5987());
    }

    @Test
    void entitiesInAFinisherTakeNoOtherDamage() {
        class_3222 attacker = join(true, -4.5, -10.5);
        class_3222 victim = join(true, -4.5, -7.5);
        class_3222 bystander = join(false, -2.5, -9.5);
        SESSION.attack(attacker, victim, 100.0F);

        // A bystander's attacks on either participant return false, and lava damage on the victim
        // is refused, leaving the values at 20.0 and 2.0.
        assertFalse(SESSION.attack(bystander, attacker, 5.0F));
        assertFalse(SESSION.attack(bystander, victim, 5.0F));
        assertFalse(victim.method_5643(new class_1282("lava", null), 50.0F));
        assertEquals(20.0F, attacker.method_6032());
        assertEquals(2.0F, victim.method_6032());
        untilFree(attacker);
    }

    @Test
    void aFailedRollLetsTheMobDieAndMarksItsNextDeathSkipped() {
        Kill kill = killZombieUntil(true, false);
        assertFalse(kill.zombie().method_5805());
        assertEquals(0, count(kill.attacker(), FinishersMod.START_FINISHER_PACKET));
        // The skip mark is used up by the first call: true once, then false.
        assertTrue(FinisherManager.consumeSimpleTargetSkip(kill.zombie()));
        assertFalse(FinisherManager.consumeSimpleTargetSkip(kill.zombie()));
    }

    @Test
    void mobRollIsTwentyPercentAndTwoRightAfterAMobFinisher() {
        // One attacker, no ticks: its second kill is a chain-combat one that starts the re-arm
        // lockout, so every later kill is decided by the roll alone.
        class_3222 attacker = join(false, 10.5, -10.5);
        // Kills 0 and 1 are left out of the counts, because the second is the chain-combat kill.
        // Each later kill is counted as fresh or after-hit, depending on whether the kill before
        // it added an action-bar line.
        int fresh = 0, freshHits = 0, afterHit = 0, afterHitHits = 0;
        boolean previous = false;
        for (int i = 0; i < 1500; i++) {
            int before = attacker.actionBar.size();
            class_1308 zombie = SESSION.spawn(class_1299.field_6051, 10.5, 64, -8.5);
            SESSION.attack(attacker, zombie, 100.0F);
            zombie.discard();
            boolean hit = attacker.actionBar.size() > before;
            if (i >= 2) {
                if (previous) {
                    afterHit++;
                    afterHitHits += hit ? 1 : 0;
                } else {
                    fresh++;
                    freshHits += hit ? 1 : 0;
                }
            }
            previous = hit;
        }
        double freshRate = freshHits / (double) fresh;
        // A 20% rate is expected; 0.14 to 0.26 allows for sampling spread over roughly 1,200 fresh
        // kills.
        assertTrue(freshRate > 0.14 && freshRate < 0.26, "fresh rate " + freshRate);
        // A 2% rate is expected right after a mob finisher; the test checks it stays under 0.08.
        assertTrue(afterHitHits / (double) afterHit < 0.08, afterHitHits + " of " + afterHit);
    }

    @Test
    void attackerWithoutTheModGetsTheVanillaFallbackAndOneNotice() {
        // Counts are taken before the kill, so only what this kill adds is compared.
        int particles = SESSION.world().particles.size();
        int sounds = SESSION.world().sounds.size();
        Kill kill = killZombieUntil(false, true);
        class_3222 attacker = kill.attacker();

        assertFalse(kill.zombie().method_5805());
        // A client without the mod gets no packets at all; the kill adds 3 particles and one
        // field_14706 sound instead.
        assertTrue(standin.Session.packets(attacker).isEmpty());
        assertEquals(3, SESSION.world().particles.size() - particles);
        assertEquals(class_3417.field_14706, SESSION.world().sounds.get(SESSION.world().sounds.size() - 1).sound());
        assertEquals(1, SESSION.world().sounds.size() - sounds);
        assertTrue(attacker.actionBar.get(0).startsWith("Finisher resolved server-side."));

        // Over 220 ticks the download link shows in chat once, and the missing-client line shows
        // in the action bar ten times.
        SESSION.tick(220);
        assertEquals(1, attacker.chat.size());
        assertTrue(attacker.chat.get(0).contains("[Download Advanced Finishers]"));
        assertEquals(10, attacker.actionBar.stream().filter(line -> line.startsWith("Advanced Finishers client missing")).count());
    }

    @Test
    void joiningWithoutTheModGetsTheNoticeAfterTheJoinDelay() {
        class_3222 vanilla = join(false, 14.5, 14.5);
        class_3222 modded = join(true, 12.5, 14.5);
        // The join notice has not arrived after 39 ticks and has arrived by tick 41, and only the
        // client without the mod receives it.
        SESSION.tick(39);
        assertTrue(vanilla.chat.isEmpty());
        SESSION.tick(2);
        assertEquals(1, vanilla.chat.size());
        assertTrue(vanilla.chat.get(0).startsWith("This server has Advanced Finishers installed, but your client does not."));
        SESSION.tick(40);
        assertTrue(modded.chat.isEmpty() && modded.actionBar.isEmpty());
    }
}
