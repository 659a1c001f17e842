/*
 * Drives one first_finisher QTE against the local player and checks, tick by tick, when the press
 * window opens, how presses are counted and when the single result packet goes out. The two tests
 * share the joined player and run in a fixed order, so the second starts its command only after
 * the first has ticked well past its result.
 */
package com.example.finishers.client;

import static com.example.finishers.client.ClientTestSupport.HOST;
import static com.example.finishers.client.ClientTestSupport.MC;
import static com.example.finishers.client.ClientTestSupport.SESSION;
import static com.example.finishers.client.ClientTestSupport.onClient;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.finishers.FinishersMod;
import com.example.finishers.client.animation.EntityAnimationPlayer;

import net.minecraft.class_1657;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.Session;

/** The local player as a QTE victim of first_finisher (window 20..34, 3 presses, result at 40). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QteClientTest {
    private static class_3222 attacker;

    @BeforeAll
    static void joinAttacker() {
        attacker = SESSION.join("Attacker", true, 0.5, 3.5);
        SESSION.tick();
    }

    private static String prompt() {
        // Renders a frame first so lastHud holds current texts; returns null when no prompt is
        // drawn.
        SESSION.frame(0.0F);
        return HOST.lastHud.texts().stream().filter(text -> text.startsWith("M1 / R1")).findFirst().orElse(null);
    }

    private static long resultsSent() {
        return Session.packets(attacker).stream().filter(p -> p.id().equals(FinishersMod.FINISHER_QTE_RESULT_PACKET)).count();
    }

    @Test
    @Order(1)
    void clicksInTheWindowArePressesAndSuccessFreezesTheAttackerAndLoopsTheVictim() {
        // The command runs at tick 0, and tick(19) stops one tick short of the window at 20, so
        // this click falls outside it and draws no prompt.
        assertEquals(1, SESSION.command(attacker, "finishers_qte_test"));
        SESSION.tick(19);
        int attacks = HOST.attacks;
        HOST.click(0);
        assertEquals(null, prompt());
        // Tick 20 opens the window; the next two clicks count at once, before any tick, giving
        // 2/3.
        SESSION.tick();
        assertEquals("M1 / R1  0/3", prompt());
        HOST.click(0);
        HOST.click(1);
        assertEquals("M1 / R1  2/3", prompt());
        HOST.click(0);
        SESSION.tick();
        // Clicks taken as presses leave the host's attack count unchanged.
        assertEquals(attacks, HOST.attacks);
        assertEquals("M1 / R1  3/3", prompt());
        // Tick 21 plus 18 is tick 39, which sends nothing; tick 40 sends exactly one result.
        SESSION.tick(18);
        assertEquals(0, resultsSent());
        SESSION.tick();
        assertEquals(1, resultsSent());
        assertEquals(null, prompt());
        assertTrue(HOST.lastHud.draws.stream().anyMatch(d -> d.color() == (212 << 24 | 0xFFFFFF)));
        class_1657 onClient = onClient(attacker);
        // The joined player's animation holds at 40 even five ticks later, while the local
        // player's qte.success keeps advancing.
        assertEquals(40.0F, EntityAnimationPlayer.tickValue(onClient, 0.5F));
        assertTrue(EntityAnimationPlayer.isPlaying(MC.field_1724, "qte.success"));
        SESSION.tick(5);
        assertEquals(40.0F, EntityAnimationPlayer.tickValue(onClient, 0.5F));
        assertEquals(6.0F, EntityAnimationPlayer.tickValue(MC.field_1724, 0.5F));
        SESSION.tick(40);
    }

    @Test
    @Order(2)
    void aMissedWindowPlaysTheFailureAnimation() {
        assertEquals(1, SESSION.command(attacker, "finishers_qte_test"));
        // With no presses the window passes; failure starts on tick 40, not at 39.
        SESSION.tick(39);
        assertFalse(EntityAnimationPlayer.isPlaying(MC.field_1724, "qte.failure"));
        SESSION.tick();
        assertTrue(EntityAnimationPlayer.isPlaying(MC.field_1724, "qte.failure"));
    }
}
