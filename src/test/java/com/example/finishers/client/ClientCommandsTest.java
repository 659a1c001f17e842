/*
 * Runs the client debug commands through the host and checks each feedback line and what the
 * command did to the local player's cutscene and animation state. The commands are also run after
 * the host leaves the world, expecting result 0 and one fixed message. A resource reload must drop
 * cached animation files so that a newly written one is found, and the release-tagged test expects
 * the commands to return −1.
 */
package com.example.finishers.client;

import static com.example.finishers.client.ClientTestSupport.HOST;
import static com.example.finishers.client.ClientTestSupport.MC;
import static com.example.finishers.client.ClientTestSupport.SESSION;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.finishers.client.animation.EntityAnimationPlayer;
import com.example.finishers.client.cutscene.ClientCutscene;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_746;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** The debug client commands and the animation cache reload listener. */
class ClientCommandsTest {
    /**
     * Uses the command text as the assertion message and returns the newest feedback line, so the
     * caller checks the answer to this command only.
     */
    private static String run(String command, int expectedResult) {
        assertEquals(expectedResult, HOST.command(command), command);
        return HOST.feedback.get(HOST.feedback.size() - 1);
    }

    @Test
    void debugCommandsAnswerAndActOnTheLocalPlayer() {
        class_746 player = MC.field_1724;
        assertEquals("Started local finisher animation test.", run("finishers_animtest", 1));
        assertTrue(ClientCutscene.isActive() && !ClientCutscene.isAttackerOnly());
        assertEquals(player.method_5628(), ClientCutscene.getAttackerId());
        assertEquals("Started local solo finisher animation test.", run("finishers_animtest2", 1));
        assertTrue(ClientCutscene.isAttackerOnly());
        // Ends the solo cutscene started just above, passing −1 as the victim id.
        ClientCutscene.stop(player.method_5628(), -1);
        assertEquals("Playing player animation once: test.pose", run("finishers_playanim test.pose", 1));
        assertTrue(EntityAnimationPlayer.isPlaying(player, "test.pose"));
        assertEquals("Holding player animation: test.short", run("finishers_holdanim test.short", 1));
        // test.short ends 11 ticks after a one-shot start, yet here it must still play after 20
        // ticks, because it is held.
        SESSION.tick(20);
        assertTrue(EntityAnimationPlayer.isPlaying(player, "test.short"));
        assertEquals("Stopped client player animation.", run("finishers_stopanim", 1));
        assertFalse(EntityAnimationPlayer.isPlaying(player));
        assertEquals("Cleared Blockbench animation cache.", run("finishers_animreload", 1));

        // Without a client player every command answers 0 with the same message and no cutscene
        // starts. The finally block rejoins so later tests have a player again.
        HOST.leave();
        try {
            for (String command : List.of("finishers_animtest", "finishers_animtest2", "finishers_playanim test.pose",
                    "finishers_holdanim test.pose", "finishers_stopanim")) {
                assertEquals("No client player found.", run(command, 0));
            }
            assertFalse(ClientCutscene.isActive());
        } finally {
            HOST.join(SESSION.world(), SESSION.player());
        }
    }

    @Test
    void aResourceReloadClearsTheAnimationCache() throws Exception {
        // The folder is found from a known test animation resource, and the new file is written
        // beside it.
        Path folder = Path.of(getClass().getResource("/assets/finishers/player_animation/client_test.animation.json").toURI()).getParent();
        Path late = folder.resolve("late.animation.json");
        class_746 player = MC.field_1724;
        // This call runs before the file exists. After the file is written the same call still
        // plays nothing, so lookups are served from the cache until reloadResources clears it.
        EntityAnimationPlayer.playOnce(player, "test.late");
        Files.writeString(late, "{\"animations\": {\"test.late\": {\"animation_length\": 1.0, \"bones\": {}}}}");
        try {
            EntityAnimationPlayer.playOnce(player, "test.late");
            assertFalse(EntityAnimationPlayer.isPlaying(player, "test.late"));
            HOST.reloadResources();
            EntityAnimationPlayer.playOnce(player, "test.late");
            assertTrue(EntityAnimationPlayer.isPlaying(player, "test.late"));
        } finally {
            // The file is deleted even when an assertion fails, so a rerun starts without it.
            Files.delete(late);
        }
    }

    @Test
    @Tag("release")
    void aReleaseBuildHasNoClientTestCommands() {
        // Both commands must return −1 here, where the debug build's commands answer 1.
        assertEquals(-1, HOST.command("finishers_animtest"));
        assertEquals(-1, HOST.command("finishers_playanim test.pose"));
    }
}
