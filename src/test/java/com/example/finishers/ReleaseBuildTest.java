/*
 * Checks, in a run without the debug marker, that the mod reports a release build, that no name
 * directly under the server command tree's root starts with "finishers_" or ends with "_test", and
 * that running finishers_list as the session player returns 0.
 */
package com.example.finishers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.tree.CommandNode;
import java.util.List;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import standin.Session;

/** Run without the debug marker (the "release" surefire execution). */
@Tag("release")
class ReleaseBuildTest {
    @Test
    void aDefaultBuildRegistersNoTestCommand() {
        Session session = Session.start();
        assertFalse(FinishersBuild.isDebugBuild());
        List<String> commands = session.server().method_3734().method_9235().getRoot().getChildren().stream().map(CommandNode::getName).toList();
        assertTrue(commands.stream().noneMatch(name -> name.startsWith("finishers_") || name.endsWith("_test")), commands::toString);
        assertEquals(0, session.command(session.player(), "finishers_list"));
    }
}
