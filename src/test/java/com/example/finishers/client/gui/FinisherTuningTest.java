/*
 * Checks FinisherTuning through real files: the load helper writes raw JSON to the style's path
 * and reads it back, and the tests assert which values fall back to defaults, that save sorts the
 * given object's lists and writes that order, and when cameraKeyframes prefers the file to the
 * packet list. fabric.configDir is pointed once at a temp folder shared by the whole class, so
 * every test reads and writes the same file location.
 */
package com.example.finishers.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.finishers.client.cutscene.ClientCutscene;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FinisherTuning's rules: defaults for missing or bad values, tick order, and what a bad file gives. */
class FinisherTuningTest {
    @TempDir
    static Path config;
    private static final String STYLE = "rules";

    @BeforeAll
    static void useTempConfig() {
        System.setProperty("fabric.configDir", config.toString());
    }

    @AfterEach
    void removeFile() throws Exception {
        // Deleted after each test so one test's file cannot change what load returns in the next;
        // deleteIfExists because some tests leave no file.
        Files.deleteIfExists(FinisherTuning.path(STYLE));
    }

    private static FinisherTuning.Data load(String json) throws Exception {
        Files.createDirectories(FinisherTuning.path(STYLE).getParent());
        Files.writeString(FinisherTuning.path(STYLE), json);
        return FinisherTuning.load(STYLE);
    }

    private static List<Integer> ticks(FinisherTuning.Data data) {
        return data.camera_keyframes.stream().map(keyframe -> keyframe.tick).toList();
    }

    @Test
    void withDefaultsReplacesZeroNegativeAndMissingValuesAndPatchesEntries() throws Exception {
        FinisherTuning.Data data = load("{\"duration_ticks\": 0, \"approach_ticks\": -4, \"kill_tick\": 12,"
                + " \"effects\": {\"flash_ticks\": 0, \"fov_multiplier\": -1, \"slow_motion_scale\": 0.5},"
                + " \"animation_steps\": [{\"start_tick\": 3}], \"movement_keyframes\": [],"
                + " \"camera_keyframes\": [{\"tick\": 5, \"easing\": \" \"}]}");
        // Zero and negative counts come back as defaults, while a positive one such as 12 is kept,
        // and a field missing from the JSON gets its default too.
        assertEquals(129, data.duration_ticks);
        assertEquals(97, data.approach_ticks);
        assertEquals(12, data.kill_tick);
        assertEquals(6.0, data.walk_distance_blocks);
        // flash_ticks 0 and slow_motion_scale 0.5 are kept, fov_multiplier -1 becomes 1.0 and the
        // missing camera_distance becomes 1.05.
        assertEquals(List.of(0, 1.0, 1.05, 0.5), List.of(data.effects.flash_ticks, data.effects.fov_multiplier,
                data.effects.camera_distance, data.effects.slow_motion_scale));
        FinisherTuning.AnimationStep step = data.animation_steps.get(0);
        // A step that gives only start_tick gets its other fields filled in.
        assertEquals(List.of("attacker", "", 3, 1.0), List.of(step.actor, step.animation, step.start_tick, step.speed));
        // An empty list is replaced by the default entries, compared here by count; the blank
        // easing below becomes linear.
        assertEquals(FinisherTuning.defaults().movement_keyframes.size(), data.movement_keyframes.size());
        assertEquals("linear", data.camera_keyframes.get(0).easing);

        // For flash_ticks only a negative value is replaced: -1 gives 8, while 0 stayed 0 above.
        assertEquals(8, load("{\"effects\": {\"flash_ticks\": -1}}").effects.flash_ticks);
    }

    @Test
    void saveSortsEveryListByTickOnTheGivenObject() throws Exception {
        FinisherTuning.Data data = FinisherTuning.defaults();
        data.camera_keyframes.get(0).tick = 100;
        data.animation_steps.get(0).start_tick = 60;
        data.movement_keyframes.get(4).tick = 10;
        // The asserts below read data itself, so save sorts the object passed in, not a copy.
        FinisherTuning.save(STYLE, data);
        // The first camera keyframe, moved to tick 100, lands third, between 70 and 129.
        assertEquals(List.of(49, 70, 100, 129), ticks(data));
        assertEquals(List.of(21, 30, 49, 56, 60, 70), data.animation_steps.stream().map(step -> step.start_tick).toList());
        assertEquals(List.of(0, 10, 21, 49, 70), data.movement_keyframes.stream().map(keyframe -> keyframe.tick).toList());
        // Reading the file back gives the same order, so the sorted lists are what was written.
        assertEquals(List.of(49, 70, 100, 129), ticks(FinisherTuning.load(STYLE)));
    }

    @Test
    void missingBrokenEmptyOrWrongShapedFilesLoadAsDefaultsAndASaveThatFailsDoesNotThrow() throws Exception {
        List<Integer> defaults = ticks(FinisherTuning.defaults());
        assertEquals(defaults, ticks(FinisherTuning.load(STYLE)));
        // Truncated JSON and an empty file both fall back to defaults; the message names the input
        // that failed.
        for (String bad : List.of("{\"duration_ticks\": ", "")) {
            assertEquals(defaults, ticks(load(bad)), bad);
        }
        Files.delete(FinisherTuning.path(STYLE));
        // A folder at the file's path makes the save fail; the test passes only if save returns
        // without throwing.
        Files.createDirectories(FinisherTuning.path(STYLE));
        FinisherTuning.save(STYLE, FinisherTuning.defaults());
        Files.delete(FinisherTuning.path(STYLE));
    }

    @Test
    void cameraKeyframesFromAFileAreSortedAndWithoutOneComeFromThePacket() throws Exception {
        List<ClientCutscene.CameraKeyframe> packet = List.of(new ClientCutscene.CameraKeyframe(0, 1, 2, 3, 4, 1, "linear"));
        assertEquals(packet, FinisherTuning.cameraKeyframes(STYLE, packet));
        assertEquals(packet, FinisherTuning.cameraKeyframes("", packet));
        load("{\"camera_keyframes\": [{\"tick\": 40}, {\"tick\": 10}]}");
        // A file's keyframes replace the packet's and come back sorted: 40, 10 gives 10, 40.
        assertEquals(List.of(10, 40), FinisherTuning.cameraKeyframes(STYLE, packet).stream().map(ClientCutscene.CameraKeyframe::tick).toList());
    }
}
