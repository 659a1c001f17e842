/*
 * Checks that a saved dragon_slice tuning file changes the kill and end ticks after
 * finishers_reload, and that forVictim chooses by what the victim can play. removeTuning deletes
 * the file and reloads after each test, so the next test starts from the untuned catalogue.
 */
package com.example.finishers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.finishers.client.gui.FinisherTuning;
import com.example.finishers.finisher.FinisherStyle;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_1308;
import net.minecraft.class_1299;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Session;

class FinisherStyleTest extends ServerTestSupport {
    /**
     * A single session player, shared by every test in this class.
     */
    private static final class_3222 PLAYER = SESSION.player();

    @AfterEach
    void removeTuning() throws Exception {
        Files.deleteIfExists(FinisherTuning.path("dragon_slice"));
        FinisherStyle.reload();
    }

    @Test
    void reloadTakesKillAndEndFromASavedTuningFile() throws Exception {
        // Starts from the tuning defaults and changes only the kill tick to 40 and the duration to
        // 60.
        FinisherTuning.Data tuning = FinisherTuning.defaults();
        tuning.kill_tick = 40;
        tuning.duration_ticks = 60;
        FinisherTuning.save("dragon_slice", tuning);

        SESSION.command(PLAYER, "finishers_reload");
        assertTrue(lastChat(PLAYER).startsWith("Reloaded finishers: paired, solo"));
        class_1308 zombie = SESSION.spawn(class_1299.field_6051, 2.5, Session.GROUND_Y, 0.5);
        SESSION.command(PLAYER, "finishers_test_style dragon_slice");
        // The mob is alive after 39 ticks and dead on the 40th, so the tuned kill tick is in use.
        SESSION.tick(39);
        assertTrue(zombie.method_5805());
        SESSION.tick(1);
        assertFalse(zombie.method_5805());
        // The stop packet is the newest one on tick 60, not tick 59, which matches the tuned
        // duration.
        SESSION.tick(19);
        assertEquals(FinishersMod.START_FINISHER_PACKET, lastChannel());
        SESSION.tick(1);
        assertEquals(FinishersMod.STOP_FINISHER_PACKET, lastChannel());
    }

    @Test
    void victimPicksASuitingStyle() {
        class_1308 zombie = SESSION.spawn(class_1299.field_6051, 5.5, Session.GROUND_Y, 5.5);
        class_1308 creeper = SESSION.spawn(class_1299.field_6046, -5.5, Session.GROUND_Y, -5.5);

        assertTrue(FinisherStyle.PAIRED.canUseForVictim(zombie));
        // The field_6046 mob cannot take PAIRED, which animates the victim, so forVictim falls
        // back to SOLO for it.
        assertFalse(FinisherStyle.PAIRED.canUseForVictim(creeper));
        assertTrue(FinisherStyle.SOLO.canUseForVictim(creeper));
        assertSame(FinisherStyle.PAIRED, FinisherStyle.forVictim(zombie));
        assertSame(FinisherStyle.SOLO, FinisherStyle.forVictim(creeper));
        zombie.discard();
        creeper.discard();
    }

    private static class_2960 lastChannel() {
        // Channel of the newest packet sent to PLAYER.
        List<class_2960> channels = channels(PLAYER);
        return channels.get(channels.size() - 1);
    }
}
