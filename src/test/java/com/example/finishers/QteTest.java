/*
 * Starts first_finisher on pairs of joined players with finishers_qte_test, drives presses through
 * qteInput at chosen ticks, and then reads the result packets and the positions. Each pair stands
 * at its own coordinates, with the victim three blocks from the attacker in z.
 */
package com.example.finishers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_2246;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** The QTE of first_finisher (window 20..34, pause 40, success loop 20 ticks), started by finishers_qte_test. */
class QteTest extends ServerTestSupport {
    private static class_3222[] qtePair(double x, double z) {
        class_3222 attacker = join(true, x, z);
        class_3222 victim = join(true, x, z + 3.0);
        assertEquals(1, SESSION.command(attacker, "finishers_qte_test"));
        return new class_3222[] {attacker, victim};
    }

    /** The success flag of the last QTE result the player got. */
    private static boolean lastResult(class_3222 player) {
        // Reads past two values with method_10816 to reach the success boolean, so this depends on
        // the field order of the result packet.
        class_2540 buf = last(player, FinishersMod.FINISHER_QTE_RESULT_PACKET);
        buf.method_10816();
        buf.method_10816();
        return buf.readBoolean();
    }

    private static boolean clear(class_3222 player) {
        return SESSION.world().method_8587(player, player.method_5829());
    }

    @Test
    void pressInTheWindowHoldsLoopsThenPushesBothApart() {
        class_3222[] pair = qtePair(-12.5, -12.5);
        // A press at age 25 is inside the window; by age 40, the pause, exactly one result packet
        // has been sent, and both players see success.
        SESSION.tick(25);
        qteInput(pair[1], pair[0]);
        SESSION.tick(15);
        assertEquals(1, count(pair[0], FinishersMod.FINISHER_QTE_RESULT_PACKET));
        assertTrue(lastResult(pair[0]) && lastResult(pair[1]));
        class_243 held = pair[1].method_19538();
        // Through the 20-tick success loop the victim stays at the held position and no stop
        // packet is sent for 19 more ticks.
        SESSION.tick(19);
        assertEquals(held, pair[1].method_19538());
        assertEquals(0, count(pair[0], FinishersMod.STOP_FINISHER_PACKET));
        double before = pair[0].method_19538().method_1025(held);

        // The next tick stops the finisher, the victim lives, and the two end up further apart
        // than before, both clear.
        SESSION.tick();
        assertEquals(1, count(pair[0], FinishersMod.STOP_FINISHER_PACKET));
        assertTrue(pair[1].method_5805());
        assertTrue(pair[0].method_19538().method_1025(pair[1].method_19538()) > before);
        assertTrue(clear(pair[0]) && clear(pair[1]));
    }

    @Test
    void noPressSendsOneFailureAndTheFinisherRunsToItsEnd() {
        class_3222[] pair = qtePair(-4.5, -12.5);
        // Without a press one failure result arrives by tick 40, the victim is dead by tick 70,
        // and the stop packet comes by tick 100.
        SESSION.tick(40);
        assertEquals(1, count(pair[1], FinishersMod.FINISHER_QTE_RESULT_PACKET));
        assertFalse(lastResult(pair[1]));
        SESSION.tick(30);
        assertFalse(pair[1].method_5805());
        SESSION.tick(30);
        assertEquals(1, count(pair[0], FinishersMod.FINISHER_QTE_RESULT_PACKET));
        assertEquals(1, count(pair[0], FinishersMod.STOP_FINISHER_PACKET));
    }

    @Test
    void pressesCountFromTheStartTickUntilThePause() {
        // Presses at 19 and 40 fail and those at 20 and 39 succeed, so presses count from
        // startTick until the pause at 40, past the window end of 34.
        int[] ages = {19, 20, 39, 40};
        boolean[] success = {false, true, true, false};
        class_3222[][] pairs = new class_3222[4][];
        for (int i = 0; i < 4; i++) {
            pairs[i] = qtePair(40.5 + 20 * i, 40.5);
        }
        // All four pairs advance in the same loop, so each press lands at its exact age.
        for (int age = 0; age <= 41; age++) {
            for (int i = 0; i < 4; i++) {
                if (ages[i] == age) {
                    qteInput(pairs[i][1], pairs[i][0]);
                }
            }
            SESSION.tick();
        }
        for (int i = 0; i < 4; i++) {
            assertEquals(success[i], lastResult(pairs[i][0]), "press at age " + ages[i]);
            untilFree(pairs[i][0]);
        }
    }

    @Test
    void pushbackLandsOnClearGroundWhenTheSpotBehindIsBlocked() {
        class_3222[] pair = qtePair(8.5, 0.5);
        // The victim stands at z 3.5; pushed back it would land at z 5.0, inside this wall.
        for (int y = 64; y <= 66; y++) {
            // Fills x 8, z 5 for y 64 to 66 with field_10340 blocks, making a wall three blocks
            // high.
            SESSION.setBlock(8, y, 5, class_2246.field_10340.method_9564());
        }
        SESSION.tick(25);
        qteInput(pair[1], pair[0]);
        untilFree(pair[0]);

        assertTrue(clear(pair[0]) && clear(pair[1]));
        // Either the method_23321 value plus 0.3 stays at or below 5.0, or the method_23318 value
        // reaches 67, the top of the wall.
        assertTrue(pair[1].method_23321() + 0.3 <= 5.0 || pair[1].method_23318() >= 67.0, pair[1].method_19538().toString());
        assertTrue(pair[1].method_19538().method_1025(pair[0].method_19538()) > 1.21);
    }
}
