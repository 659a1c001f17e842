/*
 * Runs the debug commands through SESSION.command and checks each return code, the last chat line
 * and the id of the style that started. A fresh mob is spawned near the player for each command
 * and discarded once the finisher has ended.
 */
package com.example.finishers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** The debug build's test commands (the default test run has the debug marker). */
class DebugCommandsTest extends ServerTestSupport {
    @Test
    void testCommandsStartTheirStyleOnTheNearestTarget() {
        class_3222 player = join(true, -12.5, -12.5);
        // Each row is the command, the expected style id and the expected chat line.
        String[][] runs = {
            {"finishers_test", "paired", "Started first test finisher on Zombie"},
            {"finishers_test2", "solo", "Started second test finisher on Zombie"},
            {"finishers_test3", "dragon_slice", "Started Dragon Slice on Zombie"},
            {"finishers_test6", "finisher6", "Started Finisher 6 on Zombie"},
            {"finishers_test_style first_finisher", "first_finisher", "Started First Finisher on Zombie"},
        };
        for (String[] run : runs) {
            // Each run spawns its own field_6051 mob and discards it after the finisher, so no mob
            // from an earlier run is left nearby.
            class_1308 zombie = SESSION.spawn(class_1299.field_6051, -12.5, 64, -8.5);
            assertEquals(1, SESSION.command(player, run[0]), run[0]);
            assertEquals(run[2], lastChat(player));
            assertEquals(run[1], startedStyle(player).id());
            untilFree(player);
            zombie.discard();
        }
        // finishers_qte_test needs a player victim and starts first_finisher on it.
        class_3222 victim = join(true, -12.5, -9.5);
        assertEquals(1, SESSION.command(player, "finishers_qte_test"));
        assertEquals("Started QTE test finisher on " + victim.method_5477().getString(), lastChat(player));
        assertEquals("first_finisher", startedStyle(player).id());
        untilFree(player);
    }

    @Test
    void testCommandsSayWhyNothingStarted() {
        class_3222 player = join(true, 12.5, -12.5);
        // Without a target in range the command returns 0 and gives the reason in chat.
        assertEquals(0, SESSION.command(player, "finishers_test"));
        assertEquals("No living entity found within 8 blocks.", lastChat(player));
        assertEquals(0, SESSION.command(player, "finishers_qte_test"));
        assertEquals("No player victim found within 8 blocks.", lastChat(player));
        // A field_6085 mob is in range, yet finishers_test2 still returns 0 and reports that it
        // could not start.
        class_1308 cow = SESSION.spawn(class_1299.field_6085, 12.5, 64, -9.5);
        assertEquals(0, SESSION.command(player, "finishers_test2"));
        assertEquals("Could not start finisher right now.", lastChat(player));
        cow.discard();
        assertEquals(0, SESSION.command(player, "finishers_test_style nope"));
        assertEquals("Unknown finisher style: nope", lastChat(player));
    }

    @Test
    void styleIdsAreSuggestedListedAndReloaded() throws CommandSyntaxException {
        class_3222 player = SESSION.player();
        // Built-ins come first, then the file entries in file order, as FinisherStyle.load builds
        // the list.
        List<String> ids = List.of("paired", "solo", "first_finisher", "dragon_slice", "finisher6");
        assertEquals(ids, SESSION.suggest(player, "finishers_test_style "));
        // Suggestions filter by prefix: "fi" matches only first_finisher and finisher6.
        assertEquals(List.of("first_finisher", "finisher6"), SESSION.suggest(player, "finishers_test_style fi"));
        assertEquals(1, SESSION.command(player, "finishers_list"));
        assertEquals("Loaded finishers: " + String.join(", ", ids), lastChat(player));
        // The reload reads the same resource again, so the list does not change.
        assertEquals(1, SESSION.command(player, "finishers_reload"));
        assertEquals("Reloaded finishers: " + String.join(", ", ids), lastChat(player));
    }
}
