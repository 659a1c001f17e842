/*
 * Runs a ServerTestSupport session to check the shield counter that makes the death fallback pick
 * SOLO, the lockout after an incoming hit, and the re-pick of chain-combat styles. Each test puts
 * its players at their own coordinates, each foe three blocks away in z. Time moves only through
 * SESSION.tick, so each tick count in the asserts marks an exact boundary.
 */
package com.example.finishers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.finishers.finisher.FinisherManager;
import com.example.finishers.finisher.FinisherStyle;
import java.util.stream.IntStream;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** The shield counter, the incoming-hit lockout, chain combat and the timers they rest on. */
class CombatRulesTest extends ServerTestSupport {
    /** The foe hits the raised shield of the player in front of it, blocked each time. */
    private static void blockHits(class_3222 player, class_3222 foe, int hits) {
        // Each blocked attack must return false, and afterwards the player's method_6032 value
        // must still be 20.0F.
        for (int i = 0; i < hits; i++) {
            assertFalse(SESSION.attack(foe, player, 4.0F));
        }
        assertEquals(20.0F, player.method_6032());
    }

    private static class_3222 shielded(double x, double z) {
        // SESSION.shield is followed by five ticks before the helper returns and any blocks are
        // tried.
        class_3222 player = join(true, x, z);
        SESSION.shield(player, true);
        SESSION.tick(5);
        return player;
    }

    /** Whether the death fallback would certainly pick SOLO (the other pick is random among three styles). */
    private static boolean alwaysSolo(class_3222 player, class_3222 foe) {
        // A random pick would almost never give SOLO thirty times in a row, so true means the
        // counter forced it.
        return IntStream.range(0, 30).allMatch(i -> FinisherManager.styleForDeathFallback(player, foe) == FinisherStyle.SOLO);
    }

    @Test
    void threeBlockedHitsThenAKillGiveSolo() {
        class_3222 player = shielded(-12.5, -12.5);
        class_3222 foe = join(true, -12.5, -9.5);
        // Three blocks arm the counter, so the next killing blow must start SOLO.
        blockHits(player, foe, 3);
        SESSION.attack(player, foe, 100.0F);
        assertEquals(FinisherStyle.SOLO, startedStyle(player));
        untilFree(player);
    }

    @Test
    void shieldCounterStaysReadyFor80TicksAndItsCountRestartsAfter100() {
        class_3222 player = shielded(-6.5, -12.5);
        class_3222 foe = join(true, -6.5, -9.5);
        blockHits(player, foe, 3);
        // SOLO is still forced 79 ticks after the third block and no longer one tick later, so the
        // ready window is 80 ticks.
        SESSION.tick(79);
        assertTrue(alwaysSolo(player, foe));
        SESSION.tick();
        assertFalse(alwaysSolo(player, foe));

        class_3222 slow = shielded(-0.5, -12.5);
        class_3222 late = shielded(5.5, -12.5);
        class_3222 slowFoe = join(true, -0.5, -9.5);
        class_3222 lateFoe = join(true, 5.5, -9.5);
        // slow's first two blocks come one tick before late's; after 99 more ticks, slow's third
        // block lands 100 ticks after the first two and late's 99. Only late still counts three.
        blockHits(slow, slowFoe, 2);
        SESSION.tick();
        blockHits(late, lateFoe, 2);
        SESSION.tick(99);
        blockHits(slow, slowFoe, 1);
        blockHits(late, lateFoe, 1);
        assertFalse(alwaysSolo(slow, slowFoe));
        assertTrue(alwaysSolo(late, lateFoe));
    }

    @Test
    void aHitFromTheVictimWithinFiveSecondsBlocksTheFallback() {
        class_3222 free = join(true, -12.5, 4.5);
        class_3222 freeFoe = join(true, -12.5, 7.5);
        class_3222 locked = join(true, -4.5, 4.5);
        class_3222 lockedFoe = join(true, -4.5, 7.5);
        // freeFoe's hit lands one tick before lockedFoe's, so at the kills free was last hit 100
        // ticks ago and locked 99 ticks ago; only the 99-tick case falls inside the lockout.
        SESSION.attack(freeFoe, free, 1.0F);
        SESSION.tick();
        SESSION.attack(lockedFoe, locked, 1.0F);
        SESSION.tick(99);
        SESSION.attack(locked, lockedFoe, 100.0F);
        SESSION.attack(free, freeFoe, 100.0F);

        // The locked-out kill happens outright: the foe dies and no start packet is sent.
        assertFalse(lockedFoe.method_5805());
        assertEquals(0, count(locked, FinishersMod.START_FINISHER_PACKET));
        assertEquals(1, count(free, FinishersMod.START_FINISHER_PACKET));
        untilFree(free);
    }

    @Test
    void chainCombatKillWindowPicksAnotherChainStyleAfterThirtySecondsOfLockout() {
        // Eight players in parallel, so a repeated pick would show with near certainty.
        int n = 8;
        class_3222[] players = new class_3222[n];
        class_1308[] firsts = new class_1308[n];
        FinisherStyle[] chained = new FinisherStyle[n];
        for (int i = 0; i < n; i++) {
            // Players stand 20 blocks apart in x, each with two field_6051 mobs two blocks to
            // either side.
            double x = 200.5 + 20 * i;
            players[i] = join(true, x, 0.5);
            firsts[i] = SESSION.spawn(class_1299.field_6051, x - 2.0, 64, 3.5);
            class_1308 second = SESSION.spawn(class_1299.field_6051, x + 2.0, 64, 3.5);
            // Hitting two mobs and then killing the second makes a chain-combat kill, whose style
            // must carry the CHAIN_COMBAT trigger.
            SESSION.attack(players[i], firsts[i], 1.0F);
            SESSION.attack(players[i], second, 1.0F);
            SESSION.attack(players[i], second, 100.0F);
            chained[i] = startedStyle(players[i]);
            assertEquals(FinisherStyle.Trigger.CHAIN_COMBAT, chained[i].trigger());
        }
        // 599 ticks after the first chain kill the lockout still holds: a new mob that is hit gets
        // no kill window.
        SESSION.tick(599);
        for (int i = 0; i < n; i++) {
            assertFalse(FinisherManager.isInFinisher(players[i]));
            SESSION.attack(players[i], firsts[i], 1.0F);
            class_1308 third = SESSION.spawn(class_1299.field_6051, 200.5 + 20 * i, 64, 5.5);
            SESSION.attack(players[i], third, 1.0F);
            assertFalse(FinisherManager.hasChainCombatKillWindow(players[i], third));
        }
        // The 600th tick ends the lockout; the next chain kill must pick a different CHAIN_COMBAT
        // style, so at least two such styles must be loaded.
        SESSION.tick();
        for (int i = 0; i < n; i++) {
            SESSION.attack(players[i], firsts[i], 1.0F);
            assertTrue(FinisherManager.hasChainCombatKillWindow(players[i], firsts[i]));
            SESSION.attack(players[i], firsts[i], 100.0F);
            assertEquals(FinisherStyle.Trigger.CHAIN_COMBAT, startedStyle(players[i]).trigger());
            assertNotEquals(chained[i], startedStyle(players[i]));
        }
        untilFree(players[n - 1]);
    }
}
