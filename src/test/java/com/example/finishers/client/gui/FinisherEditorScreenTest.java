/*
 * Opens the finisher editor through the client commands and drives it only by simulated mouse,
 * keyboard, scroll, ticks and frames. It then reads back widget texts, drawn text and animation
 * state. Helpers find widgets by their visible label, so every click and keystroke goes through
 * the screen's own input handling. After each test the open screen is closed and the saved
 * dragon_slice tuning is deleted, so the next test starts from defaults with no screen. The last
 * test also checks that a cutscene picks up a saved camera value.
 */
package com.example.finishers.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.finishers.client.animation.EntityAnimationPlayer;
import com.example.finishers.client.cutscene.ClientCutscene;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_746;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import standin.ClientHost;
import standin.Session;

/** The editor opened by the client commands and driven by clicks, typing, ticks and frames. */
class FinisherEditorScreenTest {
    @TempDir
    static Path config;
    private static Session session;
    private static ClientHost host;
    private static class_310 mc;

    @BeforeAll
    static void start() {
        // Set before Session.start() so the session uses the temporary directory as its Fabric
        // config directory.
        System.setProperty("fabric.configDir", config.toString());
        session = Session.start();
        host = session.client();
        mc = host.client();
    }

    @AfterEach
    void closeAndForget() throws Exception {
        // Closing through method_25419 runs the screen's own close handling. Deleting the file
        // keeps one test's save from becoming the next test's starting values.
        if (mc.field_1755 != null) {
            mc.field_1755.method_25419();
        }
        Files.deleteIfExists(FinisherTuning.path("dragon_slice"));
    }

    private static void open(String command) {
        // The screen appears only on the third tick after the command, so three ticks are run.
        assertEquals(1, host.command(command));
        session.tick(3);
    }

    /**
     * Matches the exact label text; the first match wins, and a missing label fails the test with
     * that label in the message.
     */
    private static class_339 widget(String label) {
        return mc.field_1755.children().stream().filter(child -> child.method_25369().getString().equals(label))
                .findFirst().orElseThrow(() -> new AssertionError("no widget " + label));
    }

    /**
     * fields=true keeps the class_342 children, whose text text() reads; false keeps every other
     * child, in screen order.
     */
    private static List<String> labels(boolean fields) {
        return mc.field_1755.children().stream().filter(child -> child instanceof class_342 == fields)
                .map(child -> child.method_25369().getString()).toList();
    }

    private static void click(String label) {
        class_339 widget = widget(label);
        // One pixel inside the widget's top-left corner, so the click lands on it.
        host.moveMouse(widget.method_46426() + 1, widget.method_46427() + 1);
        host.click(0);
    }

    private static void type(String label, String text) {
        click(label);
        // One backspace per character of the current text empties the field before the new text is
        // typed.
        for (int i = text(label).length(); i > 0; i--) {
            host.pressKey(GLFW.GLFW_KEY_BACKSPACE);
        }
        host.type(text);
    }

    private static String text(String label) {
        return ((class_342) widget(label)).method_1882();
    }

    private static List<String> render() {
        session.frame(0.0F);
        return host.lastScreen.texts();
    }

    @Test
    void bothCommandsAnswerAndOpenTheDragonSliceEditorOnTheThirdTick() {
        for (String command : List.of("finishers_editor", "finisher_editor")) {
            // Both command names give the same feedback. After two ticks there is no screen, and
            // after the third the editor is open on dragon_slice. Done closes it, so the second
            // command starts with none.
            assertEquals(1, host.command(command));
            assertEquals("Opening finisher editor...", host.feedback.get(host.feedback.size() - 1));
            session.tick(2);
            assertNull(mc.field_1755, command);
            session.tick();
            assertInstanceOf(FinisherEditorScreen.class, mc.field_1755, command);
            assertTrue(render().contains("Finisher Editor: dragon_slice"));
            click("Done");
        }
    }

    @Test
    void theScreenBuildsTabsFieldsAndButtonsAndDrawsThePlayer() {
        open("finishers_editor");
        // A leading asterisk marks the selected tab; the step and play buttons show here but are
        // missing from the Effects list below.
        assertEquals(List.of("* Timeline", "Camera", "Move", "Effects", "Anims", "< Step", "Step >", "Play", "-1f", "+1f",
                "Save", "Done"), labels(false));
        render();
        // The player is drawn as an entity whose draw text carries its id.
        assertTrue(host.lastScreen.draws.stream().anyMatch(draw -> draw.kind().equals("entity")
                && draw.text().equals("entity " + mc.field_1724.method_5628())));
        click("Camera");
        assertEquals(List.of("Tick", "Side", "Back", "Height", "Look Height", "FOV", "Easing"), labels(true));
        assertEquals("4.75", text("Side"));
        click("Move");
        assertEquals(List.of("Tick", "Progress 0-1", "Jump Height", "Easing", "Walk Blocks", "Kill Tick", "Duration"), labels(true));
        click("Effects");
        assertEquals(List.of("Flash Ticks", "Base FOV", "Camera Dist", "Slow Start", "Slow End", "Slow Scale"), labels(true));
        assertEquals(List.of("Timeline", "Camera", "Move", "* Effects", "Anims", "Save", "Done"), labels(false));
        click("Anims");
        assertEquals(List.of("Actor", "Animation", "Start Tick", "Offset Tick", "Speed"), labels(true));
        assertTrue(render().contains("Animation Step 1/6"));
    }

    @Test
    void editsStepAddDeleteClampSaveAndDoneClosesAndStopsThePose() {
        open("finisher_editor");
        class_746 player = mc.field_1724;
        render();
        assertTrue(EntityAnimationPlayer.isPlaying(player, "dragon.run"));
        click("Camera");
        // The typed abc is not kept: after stepping to the next keyframe (tick 49) and back, Tick
        // shows 0 again.
        type("Tick", "abc");
        type("Side", "5.5");
        click(">");
        // Resizing to 640 x 360 rebuilds the screen, yet Side still reads 5.50, shown with two
        // decimals, so the edit outlives the rebuild.
        mc.field_1755.method_25423(mc, 640, 360);
        assertEquals("49", text("Tick"));
        click("<");
        assertEquals("0", text("Tick"));
        assertEquals("5.50", text("Side"));
        // Add goes from four keyframes to five and selects the new one. Five deletes then leave
        // one, so the last keyframe is kept.
        click("Add");
        assertTrue(render().contains("Keyframe 5/5"));
        for (int i = 0; i < 5; i++) {
            click("Delete");
        }
        assertTrue(render().contains("Keyframe 1/1"));
        click("Effects");
        // Out-of-range values are clamped on save: -3 flash ticks become 0, a base FOV of 0
        // becomes 0.05, and a slow scale of 9 becomes 1.0.
        type("Flash Ticks", "-3");
        type("Base FOV", "0");
        type("Slow Scale", "9");
        click("Save");
        assertTrue(render().contains("Saved. Run /finishers_reload for server movement."));

        FinisherTuning.Data saved = FinisherTuning.load("dragon_slice");
        assertEquals(1, saved.camera_keyframes.size());
        assertEquals(5.5, saved.camera_keyframes.get(0).side);
        assertEquals(0, saved.effects.flash_ticks);
        assertEquals(0.05, saved.effects.fov_multiplier);
        assertEquals(1.0, saved.effects.slow_motion_scale);
        // Done closes the screen and stops the preview pose, leaving the player with an empty
        // animation name.
        click("Done");
        assertNull(mc.field_1755);
        assertEquals("", EntityAnimationPlayer.animationName(player));
    }

    @Test
    void timelinePlaysStepsScrubsScrollsAndPosesThePlayerWithTheStepsAnimation() {
        open("finishers_editor");
        class_746 player = mc.field_1724;
        click("Anims");
        // The Anims tab shows the step's animation file, length, loop mode, keyframe count and
        // easing. After editor.bones is typed in, the Timeline shows that animation's own data.
        assertTrue(render().contains("player_animation/dragon_slice.animation.json | 1.05s | no loop | 0 keyframes | linear/default"));
        type("Animation", "editor.bones");
        click("Timeline");
        List<String> texts = render();
        assertTrue(texts.contains("attacker : editor.bones"));
        assertTrue(texts.contains("player_animation/editor_test.animation.json | 1.50s | loops | 7 keyframes | easeInQuad"));

        // Five ticks of playback put both the editor and the player's animation at tick 5 of 129.
        click("Play");
        session.tick(5);
        assertTrue(render().contains("Tick 5/129"));
        assertEquals("editor.bones", EntityAnimationPlayer.animationName(player));
        assertEquals(5.0F, EntityAnimationPlayer.tickValue(player, 0.0F));
        // While paused, +1f twice and -1f once lands on 6, and three game ticks don't move it.
        click("Pause");
        click("+1f");
        click("+1f");
        click("-1f");
        session.tick(3);
        assertTrue(render().contains("Tick 6/129"));
        assertEquals(6.0F, EntityAnimationPlayer.tickValue(player, 0.0F));

        // The scrubber bar runs from x 24 over 226 px at y 422 on the 854 x 480 window.
        click("Play");
        session.tick(2);
        // 113 is half the 226 px bar, which lands on tick 65 of 129; clicking the bar also pauses
        // playback, so Play shows again.
        host.moveMouse(24 + 113, 422);
        host.click(0);
        assertTrue(render().contains("Tick 65/129") && labels(false).contains("Play"));
        assertEquals(65.0F, EntityAnimationPlayer.tickValue(player, 0.0F));

        // Scrolling down moves the bone list one row. A second scroll down stays at b2, the end of
        // the list, and scrolling up returns to b1.
        assertEquals("b1", firstBoneRow());
        host.scroll(-1);
        assertEquals("b2", firstBoneRow());
        host.scroll(-1);
        assertEquals("b2", firstBoneRow());
        host.scroll(1);
        assertEquals("b1", firstBoneRow());

        // Step > selects the next animation step, which poses the player with dragon.flying.pose.
        click("Step >");
        assertTrue(render().contains("attacker : dragon.flying.pose"));
        assertEquals("dragon.flying.pose", EntityAnimationPlayer.animationName(player));
        click("Play");
        // 130 ticks run past the 129-tick length; playback stops at 129 and the button returns to
        // Play.
        session.tick(130);
        assertTrue(render().contains("Tick 129/129") && labels(false).contains("Play"));
    }

    private static String firstBoneRow() {
        List<String> texts = render();
        // The first bone row is the text drawn right after the scroll hint.
        return texts.get(texts.indexOf("scroll bones only") + 1);
    }

    @Test
    void savedValuesAreReadBackAndACutsceneUsesTheSavedCamera() throws Exception {
        // Saves Side 5.5, then closes and reopens the editor to show that the value is read back.
        open("finishers_editor");
        click("Camera");
        type("Side", "5.5");
        click("Save");
        click("Done");
        open("finishers_editor");
        click("Camera");
        assertEquals("5.50", text("Side"));
        click("Done");

        // With an entity spawned beside the player, finishers_test3 starts a cutscene. Its private
        // static cameraKeyframes, read by reflection, holds four entries, the first with the saved
        // side 5.5.
        session.spawn(class_1299.field_6051, 2.5, Session.GROUND_Y, 0.5);
        assertEquals(1, session.command(session.player(), "finishers_test3"));
        session.tick();
        Field field = ClientCutscene.class.getDeclaredField("cameraKeyframes");
        field.setAccessible(true);
        List<?> keyframes = (List<?>) field.get(null);
        assertEquals(4, keyframes.size());
        assertEquals(5.5, ((ClientCutscene.CameraKeyframe) keyframes.get(0)).side());
        session.tick(140);
    }
}
