/*
 * Edits one finisher style's tuning data in a tabbed screen and previews it on the local player.
 * Initialization loads the data once and the animation timelines each time, then rebuild()
 * recreates every button and text field for the current mode. The fields list, the labels list and
 * the order of addField calls must match the indices that saveCurrentFields reads back. Tab
 * switches, entry stepping and Save call saveCurrentFields first, so typed text reaches data
 * before the widgets are discarded. Timeline mode draws a posed player, a top-down camera-path map
 * and a keyframe chart; a preview tick, advanced by the tick hook or set by the scrubber, drives
 * all three.
 */
package com.example.finishers.client.gui;

import com.example.finishers.client.animation.FinisherAnimationPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_490;

public class FinisherEditorScreen extends class_437 {
    private final String styleId;
    /**
     * Working copy of the tuning, edited in place by saveCurrentFields, addEntry and deleteEntry;
     * only the Save button writes it out.
     */
    private FinisherTuning.Data data;
    /**
     * Timelines keyed by animation name; a step whose animation is not a key yields null, which
     * the preview treats as having no timeline.
     */
    private Map<String, AnimationMetadata.Timeline> animations;
    private Mode mode = Mode.TIMELINE;
    /**
     * One index shared by all modes: it points into animation steps for Timeline and Anims, and
     * into camera or movement keyframes otherwise, so it is clamped whenever the mode or a list
     * size changes.
     */
    private int selectedIndex;
    /**
     * First bone row shown in the chart; scrolling moves it by three, and drawing clamps it to the
     * row count.
     */
    private int timelineScroll;
    /**
     * Preview position in ticks, from 0 to previewLengthTicks(); it resets to 0 when the Timeline
     * step changes.
     */
    private int previewTick;
    private boolean previewPlaying;
    /**
     * Text fields of the current form in creation order; saveCurrentFields reads them by position.
     */
    private final List<class_342> fields = new ArrayList<>();
    /**
     * Parallel to fields; render draws each label on the same 24-pixel row as its field.
     */
    private final List<String> labels = new ArrayList<>();
    /**
     * Message drawn above the footer; the empty string hides it.
     */
    private String status = "";
    /**
     * Top-left of the form, set by rebuild and read by render to place the labels and the panel.
     */
    private int formX;
    private int formY;

    public FinisherEditorScreen(String styleId) {
        super(class_2561.method_43470("Finisher Editor"));
        this.styleId = styleId;
    }

    @Override
    protected void method_25426() {
        // A resize runs this again; the data already loaded keeps the edits not yet saved.
        if (data == null) {
            data = FinisherTuning.load(styleId);
        }
        // Unlike data, timelines are read again on every initialization.
        animations = AnimationMetadata.loadAll();
        // Keeps an earlier selection within the size of the data.
        selectedIndex = Math.min(selectedIndex, currentSize() - 1);
        rebuild();
    }

    /**
     * Discards all widgets and builds the tab row, the mode's action buttons, the form fields and
     * the footer buttons from current state. Text typed into a field is lost unless
     * saveCurrentFields runs before this, which is why handlers that leave a form call it first.
     */
    private void rebuild() {
        method_37067();
        fields.clear();
        labels.clear();
        int center = field_22789 / 2;
        int y = 24;
        // Five tabs share the width less 56 pixels of margin, held between 58 and 86 pixels; a
        // 400-pixel screen gives (400-56)/5 = 68.
        int tabWidth = Math.max(58, Math.min(86, (field_22789 - 56) / 5));
        int tabGap = 4;
        // Centers five tabs and four gaps: with width 68 and gap 4 the row is 356 wide, so it
        // starts 178 left of center.
        int tabStart = center - ((tabWidth * 5) + (tabGap * 4)) / 2;
        addTab(Mode.TIMELINE, tabStart, y, tabWidth);
        addTab(Mode.CAMERA, tabStart + tabWidth + tabGap, y, tabWidth);
        addTab(Mode.MOVEMENT, tabStart + (tabWidth + tabGap) * 2, y, tabWidth);
        addTab(Mode.EFFECTS, tabStart + (tabWidth + tabGap) * 3, y, tabWidth);
        addTab(Mode.ANIMATION, tabStart + (tabWidth + tabGap) * 4, y, tabWidth);

        y += 30;
        if (mode == Mode.TIMELINE) {
            // Timeline has no form fields, so stepping here needs no save; the preview restarts at
            // tick 0 for the new step.
            method_37063(class_4185.method_46430(class_2561.method_43470("< Step"), button -> {
                selectedIndex = Math.max(0, selectedIndex - 1);
                previewTick = 0;
                rebuild();
            }).method_46434(center - 152, y, 62, 20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("Step >"), button -> {
                selectedIndex = Math.min(currentSize() - 1, selectedIndex + 1);
                previewTick = 0;
                rebuild();
            }).method_46434(center - 84, y, 62, 20).method_46431());
            // Rebuilding relabels this button between Play and Pause.
            method_37063(class_4185.method_46430(class_2561.method_43470(previewPlaying ? "Pause" : "Play"), button -> {
                previewPlaying = !previewPlaying;
                rebuild();
            }).method_46434(center - 14, y, 56, 20).method_46431());
            // Frame stepping stops playback and poses the player at once rather than waiting for
            // the next tick; +1f stops at previewLengthTicks().
            method_37063(class_4185.method_46430(class_2561.method_43470("-1f"), button -> {
                previewPlaying = false;
                previewTick = Math.max(0, previewTick - 1);
                applyPreviewFrame();
                rebuild();
            }).method_46434(center + 48, y, 42, 20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("+1f"), button -> {
                previewPlaying = false;
                previewTick = Math.min(previewLengthTicks(), previewTick + 1);
                applyPreviewFrame();
                rebuild();
            }).method_46434(center + 94, y, 42, 20).method_46431());
        } else if (mode != Mode.EFFECTS) {
            // Camera, Move and Anims share list navigation; Effects edits a single object and gets
            // none of these buttons.
            method_37063(class_4185.method_46430(class_2561.method_43470("<"), button -> {
                saveCurrentFields();
                selectedIndex = Math.max(0, selectedIndex - 1);
                rebuild();
            }).method_46434(center - 110, y, 36, 20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470(">"), button -> {
                saveCurrentFields();
                selectedIndex = Math.min(currentSize() - 1, selectedIndex + 1);
                rebuild();
            }).method_46434(center + 74, y, 36, 20).method_46431());
            // Saves the shown entry, appends a default entry for the mode and selects the last
            // index, where the new entry was added.
            method_37063(class_4185.method_46430(class_2561.method_43470("Add"), button -> {
                saveCurrentFields();
                addEntry();
                selectedIndex = currentSize() - 1;
                rebuild();
            }).method_46434(center - 68, y, 62, 20).method_46431());
            // The selected entry is removed without saving its fields first, since the entry
            // itself goes away.
            method_37063(class_4185.method_46430(class_2561.method_43470("Delete"), button -> {
                deleteEntry();
                rebuild();
            }).method_46434(center + 6, y, 62, 20).method_46431());
        }

        y += 28;
        // The form is laid out as a 420-pixel block around the center, but never starts closer
        // than 18 pixels to the left edge.
        formX = Math.max(18, center - 210);
        formY = y;
        switch (mode) {
            case CAMERA -> addCameraFields(formX, formY);
            case MOVEMENT -> addMovementFields(formX, formY);
            case EFFECTS -> addEffectFields(formX, formY);
            case ANIMATION -> addAnimationFields(formX, formY);
            // Timeline builds no fields, so fields stays empty and saveCurrentFields does nothing
            // in this mode.
            default -> {
            }
        }

        int buttonY = field_22790 - 28;
        // Copies the form into data before writing the file; the status notes that server-side
        // movement needs a reload command.
        method_37063(class_4185.method_46430(class_2561.method_43470("Save"), button -> {
            saveCurrentFields();
            FinisherTuning.save(styleId, data);
            status = "Saved. Run /finishers_reload for server movement.";
        }).method_46434(center - 110, buttonY, 102, 20).method_46431());
        // Closes through method_25419, which also stops the preview animation.
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), button -> method_25419())
            .method_46434(center + 8, buttonY, 102, 20).method_46431());
    }

    /**
     * The active tab gets a leading asterisk. On click, the form is saved while mode still names
     * the old tab, since saveCurrentFields picks its branch by mode; the index is then clamped to
     * the new mode's list.
     */
    private void addTab(Mode tab, int x, int y, int width) {
        String label = (mode == tab ? "* " : "") + tab.label;
        method_37063(class_4185.method_46430(class_2561.method_43470(label), button -> {
            saveCurrentFields();
            mode = tab;
            selectedIndex = Math.min(selectedIndex, currentSize() - 1);
            rebuild();
        }).method_46434(x, y, width, 20).method_46431());
    }

    /**
     * Field order fixes indices 0 to 6 in saveCurrentFields' CAMERA branch; rows are 24 pixels
     * apart.
     */
    private void addCameraFields(int x, int y) {
        FinisherTuning.CameraKeyframe keyframe = data.camera_keyframes.get(selectedIndex);
        addField("Tick", Integer.toString(keyframe.tick), x, y);
        addField("Side", format(keyframe.side), x, y + 24);
        addField("Back", format(keyframe.back), x, y + 48);
        addField("Height", format(keyframe.height), x, y + 72);
        addField("Look Height", format(keyframe.look_height), x, y + 96);
        addField("FOV", format(keyframe.fov_multiplier), x, y + 120);
        addField("Easing", keyframe.easing, x, y + 144);
    }

    /**
     * Indices 0 to 3 belong to the selected keyframe; indices 4 to 6 are style-wide and show the
     * same values whichever keyframe is selected.
     */
    private void addMovementFields(int x, int y) {
        FinisherTuning.MovementKeyframe keyframe = data.movement_keyframes.get(selectedIndex);
        addField("Tick", Integer.toString(keyframe.tick), x, y);
        addField("Progress 0-1", format(keyframe.progress), x, y + 24);
        addField("Jump Height", format(keyframe.height), x, y + 48);
        addField("Easing", keyframe.easing, x, y + 72);
        addField("Walk Blocks", format(data.walk_distance_blocks), x, y + 96);
        addField("Kill Tick", Integer.toString(data.kill_tick), x, y + 120);
        addField("Duration", Integer.toString(data.duration_ticks), x, y + 144);
    }

    /**
     * Order matches indices 0 to 5 in the EFFECTS branch of saveCurrentFields.
     */
    private void addEffectFields(int x, int y) {
        addField("Flash Ticks", Integer.toString(data.effects.flash_ticks), x, y);
        addField("Base FOV", format(data.effects.fov_multiplier), x, y + 24);
        addField("Camera Dist", format(data.effects.camera_distance), x, y + 48);
        addField("Slow Start", Integer.toString(data.effects.slow_motion_start_tick), x, y + 72);
        addField("Slow End", Integer.toString(data.effects.slow_motion_end_tick), x, y + 96);
        addField("Slow Scale", format(data.effects.slow_motion_scale), x, y + 120);
    }

    /**
     * Order matches indices 0 to 4 in the ANIMATION branch of saveCurrentFields.
     */
    private void addAnimationFields(int x, int y) {
        FinisherTuning.AnimationStep step = data.animation_steps.get(selectedIndex);
        addField("Actor", step.actor, x, y);
        addField("Animation", step.animation, x, y + 24);
        addField("Start Tick", Integer.toString(step.start_tick), x, y + 48);
        addField("Offset Tick", Integer.toString(step.offset_tick), x, y + 72);
        addField("Speed", format(step.speed), x, y + 96);
    }

    /**
     * Each field starts 112 pixels right of its label and is 18 high. Its width is capped at 220
     * and narrowed on small screens so its right edge stays 24 pixels inside the screen. A null
     * value shows as an empty field.
     */
    private void addField(String label, String value, int x, int y) {
        labels.add(label);
        class_342 field = new class_342(field_22793, x + 112, y,
            Math.min(220, field_22789 - x - 136), 18, class_2561.method_43470(label));
        field.method_1852(value == null ? "" : value);
        fields.add(field);
        method_37063(field);
    }

    /**
     * The default camera keyframe uses the same numbers as the fallback frame in
     * interpolateCameraFrame. Effects and Timeline add nothing.
     */
    private void addEntry() {
        switch (mode) {
            case CAMERA -> data.camera_keyframes.add(new FinisherTuning.CameraKeyframe(0, 4.75, 0.0, 1.65, 1.15, 1.0, "linear"));
            case MOVEMENT -> data.movement_keyframes.add(new FinisherTuning.MovementKeyframe(0, 0.0, 0.0, "linear"));
            case ANIMATION -> data.animation_steps.add(new FinisherTuning.AnimationStep("attacker", "dragon.run", 0, 0, 1.0));
            default -> {
            }
        }
    }

    /**
     * Refuses to empty a list, so the form builders still have an element to read; Effects has
     * nothing to delete. The selection then moves back one: deleting index 2 of three selects
     * index 1, and deleting index 0 keeps index 0.
     */
    private void deleteEntry() {
        if (currentSize() <= 1 || mode == Mode.EFFECTS) return;
        switch (mode) {
            case CAMERA -> data.camera_keyframes.remove(selectedIndex);
            case MOVEMENT -> data.movement_keyframes.remove(selectedIndex);
            case ANIMATION -> data.animation_steps.remove(selectedIndex);
            default -> {
            }
        }
        selectedIndex = Math.max(0, selectedIndex - 1);
    }

    /**
     * Reads the widgets back into data by position. An unparseable number keeps the old value and
     * blank text keeps the old string. It returns at once when no fields exist, as in Timeline
     * mode.
     */
    private void saveCurrentFields() {
        if (fields.isEmpty()) return;
        switch (mode) {
            case CAMERA -> {
                FinisherTuning.CameraKeyframe keyframe = data.camera_keyframes.get(selectedIndex);
                keyframe.tick = intField(0, keyframe.tick);
                keyframe.side = doubleField(1, keyframe.side);
                keyframe.back = doubleField(2, keyframe.back);
                keyframe.height = doubleField(3, keyframe.height);
                keyframe.look_height = doubleField(4, keyframe.look_height);
                keyframe.fov_multiplier = doubleField(5, keyframe.fov_multiplier);
                keyframe.easing = textField(6, keyframe.easing);
            }
            case MOVEMENT -> {
                FinisherTuning.MovementKeyframe keyframe = data.movement_keyframes.get(selectedIndex);
                keyframe.tick = intField(0, keyframe.tick);
                // Progress is held to 0..1, so typing 1.4 stores 1.0.
                keyframe.progress = clamp(doubleField(1, keyframe.progress), 0.0, 1.0);
                keyframe.height = doubleField(2, keyframe.height);
                keyframe.easing = textField(3, keyframe.easing);
                data.walk_distance_blocks = Math.max(0.0, doubleField(4, data.walk_distance_blocks));
                data.kill_tick = Math.max(0, intField(5, data.kill_tick));
                data.duration_ticks = Math.max(1, intField(6, data.duration_ticks));
                // The approach length follows the kill tick, so a kill tick of 30 gives 30
                // approach ticks.
                data.approach_ticks = Math.max(0, data.kill_tick);
            }
            case EFFECTS -> {
                data.effects.flash_ticks = Math.max(0, intField(0, data.effects.flash_ticks));
                // FOV and camera distance have a floor of 0.05, so typing 0 stores 0.05.
                data.effects.fov_multiplier = Math.max(0.05, doubleField(1, data.effects.fov_multiplier));
                data.effects.camera_distance = Math.max(0.05, doubleField(2, data.effects.camera_distance));
                data.effects.slow_motion_start_tick = Math.max(0, intField(3, data.effects.slow_motion_start_tick));
                data.effects.slow_motion_end_tick = Math.max(0, intField(4, data.effects.slow_motion_end_tick));
                // Scale is held to 0.05..1.0: 0 stores 0.05 and 2 stores 1.0.
                data.effects.slow_motion_scale = clamp(doubleField(5, data.effects.slow_motion_scale), 0.05, 1.0);
            }
            case ANIMATION -> {
                FinisherTuning.AnimationStep step = data.animation_steps.get(selectedIndex);
                step.actor = textField(0, step.actor);
                step.animation = textField(1, step.animation);
                step.start_tick = Math.max(0, intField(2, step.start_tick));
                step.offset_tick = Math.max(0, intField(3, step.offset_tick));
                // Speed is held to 0.05..4.0.
                step.speed = clamp(doubleField(4, step.speed), 0.05, 4.0);
            }
            default -> {
            }
        }
        data.sorted();
        // The index is clamped again after sorted() so that it stays within the current list.
        selectedIndex = Math.min(selectedIndex, currentSize() - 1);
    }

    /**
     * Timeline and Anims both count animation steps, so the two modes share one valid range;
     * Effects counts as a single entry.
     */
    private int currentSize() {
        return switch (mode) {
            case TIMELINE -> data.animation_steps.size();
            case CAMERA -> data.camera_keyframes.size();
            case MOVEMENT -> data.movement_keyframes.size();
            case EFFECTS -> 1;
            case ANIMATION -> data.animation_steps.size();
        };
    }

    /**
     * Text is trimmed before parsing, so " 12 " reads as 12. Any exception, including a bad index,
     * returns the fallback.
     */
    private int intField(int index, int fallback) {
        try {
            return Integer.parseInt(fields.get(index).method_1882().trim());
        } catch (Exception exception) {
            return fallback;
        }
    }

    /**
     * Follows the same fallback rule as intField: "2.5" reads as 2.5, while "2,5" keeps the old
     * value.
     */
    private double doubleField(int index, double fallback) {
        try {
            return Double.parseDouble(fields.get(index).method_1882().trim());
        } catch (Exception exception) {
            return fallback;
        }
    }

    /**
     * Blank text keeps the fallback, so a text value cannot be cleared from the form.
     */
    private String textField(int index, String fallback) {
        String value = fields.get(index).method_1882().trim();
        return value.isEmpty() ? fallback : value;
    }

    private double clamp(double value, double min, double max) {
        // min must not exceed max; if it did, min would always win.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Uses two decimals with Locale.ROOT, so the decimal point is '.' and parseDouble can read it
     * back. Saving stores the rounded text, so 0.125 shows as 0.13 and is saved as 0.13.
     */
    private String format(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Cuts the text to fit maxWidth pixels including the ellipsis; the cut never goes below 16
     * pixels, so very narrow limits still show a little text.
     */
    private String trimToWidth(String value, int maxWidth) {
        if (field_22793.method_1727(value) <= maxWidth) return value;
        return field_22793.method_27523(value, Math.max(16, maxWidth - field_22793.method_1727("..."))) + "...";
    }

    /**
     * Advances only in Timeline mode while playing. A looping timeline wraps by modulo, so tick 40
     * of length 40 becomes 0. Otherwise playback stops at the length and rebuilds so the button
     * reads Play. Each call poses the player again.
     */
    @Override
    public void method_25393() {
        super.method_25393();
        if (mode != Mode.TIMELINE || !previewPlaying) return;
        previewTick++;
        int length = Math.max(1, previewLengthTicks());
        AnimationMetadata.Timeline timeline = selectedTimeline();
        if (timeline != null && timeline.loop()) {
            previewTick %= length;
        } else if (previewTick > length) {
            previewTick = length;
            previewPlaying = false;
            rebuild();
        }
        applyPreviewFrame();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Background and title bar come first; super is called last, after all of the custom
        // drawing.
        context.method_25294(0, 0, field_22789, field_22790, 0xF00D1117);
        context.method_25294(0, 0, field_22789, 20, 0xFF161B22);
        context.method_25300(field_22793, "Finisher Editor: " + styleId, field_22789 / 2, 7, 0xFFFFFFFF);
        if (mode == Mode.TIMELINE) {
            renderTimelineMode(context, mouseX, mouseY);
        } else {
            // The panel sits 18 pixels left of and 14 above the form, spans at most 500 pixels,
            // and keeps 42 pixels at the bottom for the footer buttons.
            int panelX = Math.max(12, formX - 18);
            int panelY = Math.max(78, formY - 14);
            int panelW = Math.min(field_22789 - panelX * 2, 500);
            int panelH = Math.max(120, field_22790 - panelY - 42);
            context.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xFF151B22);
            context.method_25294(panelX, panelY, panelX + panelW, panelY + 16, 0xFF202A33);
            context.method_25303(field_22793, mode.label + " Editor", panelX + 8, panelY + 5, 0xFFFFFFFF);
        }
        for (int i = 0; i < labels.size(); i++) {
            // The +5 offset centers label text against the 18-pixel field on each 24-pixel row.
            context.method_25303(field_22793, labels.get(i), formX, formY + i * 24 + 5, 0xFFFFFFFF);
        }
        if (mode != Mode.EFFECTS && mode != Mode.TIMELINE) {
            // Shown one-based, so index 0 of three reads "1/3".
            String indexText = (mode == Mode.ANIMATION ? "Animation Step " : "Keyframe ") + (selectedIndex + 1) + "/" + currentSize();
            context.method_25300(field_22793, indexText, field_22789 / 2, 68, 0xFFE6E6E6);
        }
        // Anims mode shows the selected step's timeline summary, or a not-found message, near the
        // bottom.
        if (mode == Mode.ANIMATION && !data.animation_steps.isEmpty()) {
            String animation = data.animation_steps.get(selectedIndex).animation;
            AnimationMetadata.Timeline summary = animations.get(animation);
            String info = summary == null ? "Animation JSON info not found for " + animation : summary.shortText();
            context.method_25303(field_22793, trimToWidth(info, field_22789 - 32), 16, field_22790 - 48, 0xFFBFD7FF);
        }
        context.method_25303(field_22793, "Config: " + FinisherTuning.path(styleId).getFileName(), 8, field_22790 - 10, 0xFFAAAAAA);
        if (!status.isEmpty()) {
            context.method_25303(field_22793, trimToWidth(status, field_22789 - 16), 8, field_22790 - 20, 0xFF80FF80);
        }
        super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Lays out a preview column on the left and a chart on the right. While a player exists, each
     * draw poses it with applyPreviewFrame, then draws it with offsets taken from the mouse
     * position.
     */
    private void renderTimelineMode(class_332 context, int mouseX, int mouseY) {
        AnimationMetadata.Timeline timeline = selectedTimeline();
        int previewX = 12;
        int previewY = 80;
        // Preview width is a third of the screen, held between 170 and 250.
        int previewWidth = Math.max(170, Math.min(250, field_22789 / 3));
        int previewHeight = Math.max(150, field_22790 - previewY - 42);
        context.method_25294(previewX, previewY, previewX + previewWidth, previewY + previewHeight, 0xFF151B22);
        context.method_25294(previewX, previewY, previewX + previewWidth, previewY + 16, 0xFF202A33);
        context.method_25303(field_22793, "Preview", previewX + 8, previewY + 8, 0xFFFFFFFF);

        // The map is a quarter of the preview height, held between 72 and 112, and sits 24 pixels
        // above the bottom to leave room for the scrub bar.
        int mapH = Math.min(112, Math.max(72, previewHeight / 4));
        int mapY = previewY + previewHeight - mapH - 24;
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            applyPreviewFrame();
            int entitySpace = Math.max(92, mapY - previewY - 18);
            int entityBottom = previewY + entitySpace;
            class_490.method_2486(context, previewX + previewWidth / 2, entityBottom,
                Math.min(66, entitySpace / 2),
                previewX + previewWidth / 2 - mouseX,
                previewY + 50 - mouseY, client.field_1724);
        }
        renderCameraMap(context, previewX + 8, mapY, previewWidth - 16, mapH);

        int scrubY = previewY + previewHeight - 16;
        int scrubX = previewX + 12;
        int scrubW = previewWidth - 24;
        context.method_25294(scrubX, scrubY, scrubX + scrubW, scrubY + 3, 0xFF56606A);
        // Handle position is proportional to the tick: tick 20 of 40 on a 200-pixel bar lands 100
        // pixels in.
        int scrubber = scrubX + Math.round(scrubW * ((float) previewTick / Math.max(1, previewLengthTicks())));
        context.method_25294(scrubber - 1, scrubY - 5, scrubber + 2, scrubY + 8, 0xFF33D6FF);
        context.method_25303(field_22793, "Tick " + previewTick + "/" + previewLengthTicks(), scrubX, scrubY - 14, 0xFFE7EEF7);

        int timelineX = previewX + previewWidth + 12;
        int timelineY = 80;
        int timelineW = field_22789 - timelineX - 16;
        int timelineH = previewHeight;
        context.method_25294(timelineX, timelineY, timelineX + timelineW, timelineY + timelineH, 0xFF11161C);
        context.method_25294(timelineX, timelineY, timelineX + timelineW, timelineY + 34, 0xFF18212A);
        // Without a timeline only the message is drawn in the chart; the preview column has
        // already been drawn.
        if (timeline == null) {
            context.method_25300(field_22793, "No animation JSON found for this step.",
                timelineX + timelineW / 2, timelineY + timelineH / 2, 0xFFFFB0B0);
            return;
        }

        // A non-null timeline means steps exist and selectedTimeline has already clamped
        // selectedIndex.
        FinisherTuning.AnimationStep step = data.animation_steps.get(selectedIndex);
        context.method_25303(field_22793, trimToWidth(step.actor + " : " + step.animation, timelineW - 16),
            timelineX + 8, timelineY + 7, 0xFFFFFFFF);
        context.method_25303(field_22793, trimToWidth(timeline.shortText(), timelineW - 16),
            timelineX + 8, timelineY + 20, 0xFFBFD7FF);

        int rulerY = timelineY + 42;
        int labelW = 132;
        int graphX = timelineX + labelW;
        int graphW = timelineW - labelW - 10;
        // One shared time span for every row, covering the animation and all camera and movement
        // keyframes.
        double timelineSeconds = timelineDurationSeconds(timeline);
        drawRuler(context, graphX, rulerY, graphW, timelineSeconds);

        int rowsStart = rulerY + 18;
        int rowH = 15;
        // Camera and movement rows are drawn at fixed positions; only the bone rows below them
        // scroll.
        List<Row> fixedRows = fixedTimelineRows();
        for (int i = 0; i < fixedRows.size(); i++) {
            drawTimelineRow(context, fixedRows.get(i), timelineX, timelineW, graphX, graphW,
                timelineSeconds, rowsStart + i * rowH, rowH, i);
        }

        int boneHeaderY = rowsStart + fixedRows.size() * rowH + 6;
        context.method_25294(timelineX + 4, boneHeaderY, timelineX + timelineW - 6, boneHeaderY + 16, 0xFF202A33);
        context.method_25303(field_22793, "Animation Bones", timelineX + 10, boneHeaderY + 5, 0xFFFFFFFF);
        context.method_25303(field_22793, "scroll bones only", timelineX + timelineW - 88, boneHeaderY + 5, 0xFF9AA6B2);
        int boneRowsStart = boneHeaderY + 19;
        // Rows that fit under the bone header set the page. The scroll is clamped so the last page
        // stays full: 30 bone rows with 10 visible allow scroll 0 to 20.
        int visibleRows = Math.max(1, (timelineY + timelineH - boneRowsStart - 8) / rowH);
        List<Row> boneRows = boneRows(timeline);
        timelineScroll = Math.max(0, Math.min(timelineScroll, Math.max(0, boneRows.size() - visibleRows)));
        for (int i = 0; i < visibleRows && i + timelineScroll < boneRows.size(); i++) {
            drawTimelineRow(context, boneRows.get(i + timelineScroll), timelineX, timelineW, graphX, graphW,
                timelineSeconds, boneRowsStart + i * rowH, rowH, i);
        }

        // Converts ticks to seconds at 20 per second, then to pixels: tick 30 on a 3-second span
        // with a 300-pixel graph lands at 150.
        int playhead = graphX + (int) Math.round((previewTick / 20.0 / timelineSeconds) * graphW);
        context.method_25294(playhead, rowsStart - 16, playhead + 1, timelineY + timelineH - 8, 0xFF22C8FF);
        context.method_25303(field_22793, "Camera and movement stay pinned", timelineX + timelineW - 178, timelineY + 8, 0xFF9AA6B2);
    }

    /**
     * Header rows are lighter and outdented with no markers; other rows get a marker at each
     * keyframe's time, colored by its easing.
     */
    private void drawTimelineRow(class_332 context, Row row, int timelineX, int timelineW,
                                 int graphX, int graphW, double timelineSeconds, int y, int rowH, int stripeIndex) {
        int color = row.header() ? 0xFF26313B : stripeIndex % 2 == 0 ? 0xFF171D23 : 0xFF1D242B;
        context.method_25294(timelineX + 4, y, timelineX + timelineW - 6, y + rowH - 1, color);
        context.method_25303(field_22793, row.label(), timelineX + (row.header() ? 10 : 24), y + 4,
            row.header() ? 0xFFE9F0F7 : 0xFFB9C1CA);
        if (!row.header()) {
            for (AnimationMetadata.Keyframe keyframe : row.keyframes()) {
                int x = graphX + (int) Math.round((keyframe.seconds() / timelineSeconds) * graphW);
                drawKeyframe(context, x, y + rowH / 2, easingColor(keyframe.easing()));
            }
        }
    }

    /**
     * Draws one mark per whole second up to the rounded-up length. The last mark is capped at the
     * right edge, so 2.5 s gives marks 0 to 3, with 3 at the end.
     */
    private void drawRuler(class_332 context, int x, int y, int width, double lengthSeconds) {
        context.method_25294(x, y, x + width, y + 1, 0xFF59636F);
        int seconds = Math.max(1, (int) Math.ceil(lengthSeconds));
        for (int i = 0; i <= seconds; i++) {
            int tickX = x + (int) Math.round(width * Math.min(1.0, i / lengthSeconds));
            context.method_25294(tickX, y - 4, tickX + 1, y + 7, 0xFF59636F);
            context.method_25303(field_22793, Integer.toString(i), tickX + 2, y - 12, 0xFFB9C1CA);
        }
    }

    /**
     * Plus-shaped marker made of a 3-by-9 bar and a 9-by-3 bar centered on the point.
     */
    private void drawKeyframe(class_332 context, int x, int y, int color) {
        context.method_25294(x - 1, y - 4, x + 2, y + 5, color);
        context.method_25294(x - 4, y - 1, x + 5, y + 2, color);
    }

    /**
     * Groups easing names into color families; null and unknown names share the neutral color.
     */
    private int easingColor(String easing) {
        if (easing == null) return 0xFFE8D6D6;
        return switch (easing) {
            case "easeInQuad", "easeOutQuad", "easeInOutQuad" -> 0xFFFFD166;
            case "easeInCubic", "easeOutCubic", "easeInOutCubic" -> 0xFFFFA6D6;
            case "smoothStep", "smootherStep" -> 0xFFA7F3D0;
            case "catmullrom" -> 0xFF9FE4FF;
            default -> 0xFFE8D6D6;
        };
    }

    /**
     * Draws a schematic top-down map. Marker A slides along a track toward a fixed marker V by the
     * interpolated movement progress. The camera keyframes form a polyline labeled with their
     * ticks. The current interpolated camera gets a marker with a line to the midpoint between the
     * actors.
     */
    private void renderCameraMap(class_332 context, int x, int y, int width, int height) {
        context.method_25294(x, y, x + width, y + height, 0xFF0D1117);
        context.method_25303(field_22793, "Camera Path", x + 4, y + 4, 0xFFE7EEF7);
        // The offset of width/2 modulo 18 puts one vertical grid line exactly at the map's center.
        int gridStart = x + Math.floorMod(width / 2, 18);
        for (int gx = gridStart; gx < x + width; gx += 18) {
            context.method_25294(gx, y + 15, gx + 1, y + height - 4, 0xFF18212A);
        }
        for (int gy = y + 20; gy < y + height; gy += 18) {
            context.method_25294(x + 4, gy, x + width - 4, gy + 1, 0xFF18212A);
        }
        int cx = x + width / 2;
        int cy = y + height / 2 + 12;
        double movementProgress = interpolateMovementProgress(previewTick);
        // Progress 0 puts A at 34 pixels left of center, 0.5 at the center and 1 at 34 right, six
        // pixels short of V.
        int attackerX = cx - 34 + (int) Math.round(movementProgress * 68.0);
        int victimX = cx + 40;
        int actorY = cy;
        drawLine(context, cx - 34, actorY + 12, victimX, actorY + 12, 0xFF344456);
        context.method_25294(attackerX - 5, actorY - 5, attackerX + 6, actorY + 6, 0xFF4C8DFF);
        context.method_25303(field_22793, "A", attackerX - 3, actorY - 3, 0xFFFFFFFF);
        context.method_25294(victimX - 5, actorY - 5, victimX + 6, actorY + 6, 0xFFFFD166);
        context.method_25303(field_22793, "V", victimX - 3, actorY - 3, 0xFF111111);
        context.method_25303(field_22793, "move " + (int) Math.round(movementProgress * 100.0) + "%", x + 4, y + height - 11, 0xFFB9C1CA);

        // MIN_VALUE marks that no earlier point exists, so the first keyframe gets only a marker.
        int previousX = Integer.MIN_VALUE;
        int previousY = Integer.MIN_VALUE;
        for (FinisherTuning.CameraKeyframe keyframe : data.camera_keyframes) {
            int px = cameraMapX(cx, keyframe, height);
            int py = cameraMapY(cy, keyframe, height);
            if (previousX != Integer.MIN_VALUE) {
                drawLine(context, previousX, previousY, px, py, 0xFF6BA6FF);
            }
            drawKeyframe(context, px, py, 0xFFBFD7FF);
            context.method_25303(field_22793, Integer.toString(keyframe.tick), px + 4, py - 10, 0xFF9AA6B2);
            previousX = px;
            previousY = py;
        }

        CameraFrame frame = interpolateCameraFrame(previewTick);
        double scale = cameraMapScale(height);
        // Uses the same projection as cameraMapX and cameraMapY; x + width/2 equals cx.
        int currentX = x + width / 2 + (int) Math.round(frame.side() * scale - frame.back() * scale * 0.35);
        int currentY = cy - (int) Math.round(frame.back() * scale + frame.height() * scale * 0.25);
        context.method_25294(currentX - 3, currentY - 3, currentX + 4, currentY + 4, 0xFF22C8FF);
        drawLine(context, currentX, currentY, (attackerX + victimX) / 2, actorY, 0xFF22C8FF);
        // These two short lines form a caret above the current camera marker.
        drawLine(context, currentX - 5, currentY, currentX, currentY - 8, 0xFF22C8FF);
        drawLine(context, currentX + 5, currentY, currentX, currentY - 8, 0xFF22C8FF);
    }

    // Oblique top-down projection: "back" is skewed sideways and "height" lifts the point slightly.
    private int cameraMapX(int centerX, FinisherTuning.CameraKeyframe keyframe, int mapHeight) {
        double scale = cameraMapScale(mapHeight);
        // At scale 8, side 2 and back 4 give 16 - 11.2, so the point lands 5 pixels right of
        // center.
        return centerX + (int) Math.round(keyframe.side * scale - keyframe.back * scale * 0.35);
    }

    private int cameraMapY(int centerY, FinisherTuning.CameraKeyframe keyframe, int mapHeight) {
        double scale = cameraMapScale(mapHeight);
        // At scale 8, back 4 and height 1.65 give 32 + 3.3, so the point is drawn 35 pixels above
        // center.
        return centerY - (int) Math.round(keyframe.back * scale + keyframe.height * scale * 0.25);
    }

    private double cameraMapScale(int mapHeight) {
        // Pixels per block from the map height: 72 gives about 7.6, and 112 is capped at 11.
        return Math.max(6.0, Math.min(11.0, mapHeight / 9.5));
    }

    private void drawLine(class_332 context, int x1, int y1, int x2, int y2, int color) {
        // Plots one pixel per step along the longer axis, so a 10-by-4 line draws 11 pixels and a
        // zero-length line draws one.
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (steps <= 0) {
            context.method_25294(x1, y1, x1 + 1, y1 + 1, color);
            return;
        }
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            int x = (int) Math.round(x1 + (x2 - x1) * t);
            int y = (int) Math.round(y1 + (y2 - y1) * t);
            context.method_25294(x, y, x + 1, y + 1, color);
        }
    }

    /**
     * Expects keyframes in ascending tick order and uses the first pair whose later tick reaches
     * the requested tick. Before the first keyframe it holds the first, after the last it holds
     * the last, and in between it eases with the later keyframe's easing. Keyframes at ticks 10
     * and 30 give 0.5 at tick 20, before easing.
     */
    private CameraFrame interpolateCameraFrame(int tick) {
        if (data.camera_keyframes.isEmpty()) {
            return new CameraFrame(4.75, 0.0, 1.65, 1.15, 1.0);
        }
        FinisherTuning.CameraKeyframe first = data.camera_keyframes.get(0);
        if (tick <= first.tick) {
            return new CameraFrame(first.side, first.back, first.height, first.look_height, first.fov_multiplier);
        }
        for (int i = 1; i < data.camera_keyframes.size(); i++) {
            FinisherTuning.CameraKeyframe previous = data.camera_keyframes.get(i - 1);
            FinisherTuning.CameraKeyframe next = data.camera_keyframes.get(i);
            if (tick <= next.tick) {
                // The span is at least 1, so two keyframes on the same tick do not divide by zero.
                double span = Math.max(1.0, next.tick - previous.tick);
                double local = applyEasing((tick - previous.tick) / span, next.easing);
                return new CameraFrame(
                    lerp(previous.side, next.side, local),
                    lerp(previous.back, next.back, local),
                    lerp(previous.height, next.height, local),
                    lerp(previous.look_height, next.look_height, local),
                    lerp(previous.fov_multiplier, next.fov_multiplier, local)
                );
            }
        }
        FinisherTuning.CameraKeyframe last = data.camera_keyframes.get(data.camera_keyframes.size() - 1);
        return new CameraFrame(last.side, last.back, last.height, last.look_height, last.fov_multiplier);
    }

    private double lerp(double start, double end, double progress) {
        // Clamps progress, so an overshooting easing cannot extrapolate past either end.
        double t = Math.max(0.0, Math.min(1.0, progress));
        return start + (end - start) * t;
    }

    /**
     * Follows the same ordering and hold rules as interpolateCameraFrame; the result stays in
     * 0..1, and an empty list gives 0.
     */
    private double interpolateMovementProgress(int tick) {
        if (data.movement_keyframes.isEmpty()) return 0.0;
        FinisherTuning.MovementKeyframe first = data.movement_keyframes.get(0);
        if (tick <= first.tick) return clamp(first.progress, 0.0, 1.0);
        for (int i = 1; i < data.movement_keyframes.size(); i++) {
            FinisherTuning.MovementKeyframe previous = data.movement_keyframes.get(i - 1);
            FinisherTuning.MovementKeyframe next = data.movement_keyframes.get(i);
            if (tick <= next.tick) {
                double span = Math.max(1.0, next.tick - previous.tick);
                double local = applyEasing((tick - previous.tick) / span, next.easing);
                return clamp(lerp(previous.progress, next.progress, local), 0.0, 1.0);
            }
        }
        return clamp(data.movement_keyframes.get(data.movement_keyframes.size() - 1).progress, 0.0, 1.0);
    }

    /**
     * Clamps progress to 0..1; null and unknown names fall back to linear. At 0.5, easeInQuad
     * gives 0.25, easeOutCubic 0.875 and smoothStep 0.5.
     */
    private double applyEasing(double progress, String easing) {
        double t = Math.max(0.0, Math.min(1.0, progress));
        return switch (easing == null ? "linear" : easing) {
            case "easeInQuad" -> t * t;
            case "easeOutQuad" -> 1.0 - (1.0 - t) * (1.0 - t);
            case "easeInOutQuad" -> t < 0.5 ? 2.0 * t * t : 1.0 - Math.pow(-2.0 * t + 2.0, 2.0) / 2.0;
            case "easeInCubic" -> t * t * t;
            case "easeOutCubic" -> 1.0 - Math.pow(1.0 - t, 3.0);
            case "easeInOutCubic" -> t < 0.5 ? 4.0 * t * t * t : 1.0 - Math.pow(-2.0 * t + 2.0, 3.0) / 2.0;
            case "smoothStep" -> t * t * (3.0 - 2.0 * t);
            case "smootherStep" -> t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
            default -> t;
        };
    }

    /**
     * Each camera keyframe sets every camera value, so all five camera rows show the same times;
     * the two movement rows match each other in the same way.
     */
    private List<Row> fixedTimelineRows() {
        List<Row> rows = new ArrayList<>();
        rows.add(new Row("Camera", true, List.of()));
        rows.add(new Row("Side", false, cameraRow()));
        rows.add(new Row("Back", false, cameraRow()));
        rows.add(new Row("Height", false, cameraRow()));
        rows.add(new Row("Look", false, cameraRow()));
        rows.add(new Row("FOV", false, cameraRow()));
        rows.add(new Row("Movement", true, List.of()));
        rows.add(new Row("Progress", false, movementRow()));
        rows.add(new Row("Jump Height", false, movementRow()));
        return rows;
    }

    /**
     * Adds one header per bone and then one row per channel; channels without keyframes are
     * skipped.
     */
    private List<Row> boneRows(AnimationMetadata.Timeline timeline) {
        List<Row> rows = new ArrayList<>();
        for (AnimationMetadata.BoneTrack bone : timeline.bones()) {
            rows.add(new Row(bone.name(), true, List.of()));
            for (AnimationMetadata.ChannelTrack channel : bone.channels()) {
                if (!channel.keyframes().isEmpty()) {
                    rows.add(new Row(channel.name(), false, channel.keyframes()));
                }
            }
        }
        return rows;
    }

    private List<AnimationMetadata.Keyframe> cameraRow() {
        // Ticks become seconds at 20 per second, so tick 30 appears at 1.5 s.
        return data.camera_keyframes.stream()
            .map(keyframe -> new AnimationMetadata.Keyframe(keyframe.tick / 20.0, keyframe.easing))
            .toList();
    }

    private List<AnimationMetadata.Keyframe> movementRow() {
        return data.movement_keyframes.stream()
            .map(keyframe -> new AnimationMetadata.Keyframe(keyframe.tick / 20.0, keyframe.easing))
            .toList();
    }

    /**
     * Also clamps selectedIndex into the step range as a side effect, which the drawing code
     * relies on before it indexes animation_steps.
     */
    private AnimationMetadata.Timeline selectedTimeline() {
        if (data.animation_steps.isEmpty()) return null;
        selectedIndex = Math.max(0, Math.min(selectedIndex, data.animation_steps.size() - 1));
        return animations.get(data.animation_steps.get(selectedIndex).animation);
    }

    /**
     * With a timeline, returns the chart span in ticks, rounded up: 2.51 s gives 51. Without one,
     * returns duration_ticks, at least 1.
     */
    private int previewLengthTicks() {
        AnimationMetadata.Timeline timeline = selectedTimeline();
        if (timeline == null) return Math.max(1, data.duration_ticks);
        return Math.max(1, (int) Math.ceil(timelineDurationSeconds(timeline) * 20.0));
    }

    /**
     * Returns the longest of the animation length, duration_ticks and the last camera or movement
     * tick: a 2 s animation, duration 30 and a camera keyframe at tick 50 give 2.5 s.
     */
    private double timelineDurationSeconds(AnimationMetadata.Timeline timeline) {
        int maxTick = Math.max(1, data.duration_ticks);
        for (FinisherTuning.CameraKeyframe keyframe : data.camera_keyframes) {
            maxTick = Math.max(maxTick, keyframe.tick);
        }
        for (FinisherTuning.MovementKeyframe keyframe : data.movement_keyframes) {
            maxTick = Math.max(maxTick, keyframe.tick);
        }
        return Math.max(timeline.lengthSeconds(), maxTick / 20.0);
    }

    /**
     * Poses the local player only for steps whose actor is attacker or player, ignoring case. The
     * frame is offset_tick plus previewTick, so offset 10 at preview tick 5 plays frame 15.
     */
    private void applyPreviewFrame() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || data.animation_steps.isEmpty()) return;
        FinisherTuning.AnimationStep step = data.animation_steps.get(Math.max(0, Math.min(selectedIndex, data.animation_steps.size() - 1)));
        if (!"attacker".equalsIgnoreCase(step.actor) && !"player".equalsIgnoreCase(step.actor)) return;
        FinisherAnimationPlayer.playFrame(client.field_1724, step.animation, Math.max(0, step.offset_tick + previewTick));
    }

    /**
     * In Timeline mode every scroll is consumed: a positive amount moves three rows up and a
     * negative one three rows down; drawing applies the upper bound.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        if (mode == Mode.TIMELINE) {
            timelineScroll = Math.max(0, timelineScroll - (int) Math.signum(amount) * 3);
            return true;
        }
        return super.method_25401(mouseX, mouseY, amount);
    }

    /**
     * Rebuilds the scrub bar geometry with the same formulas as renderTimelineMode, so the two
     * must change together. The hit area spans 8 pixels above the bar to 12 below. A click at 25%
     * of a 40-tick length sets tick 10.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (mode == Mode.TIMELINE && selectedTimeline() != null) {
            int previewX = 12;
            int previewWidth = Math.max(170, Math.min(250, field_22789 / 3));
            int scrubX = previewX + 12;
            int scrubW = previewWidth - 24;
            int scrubY = 80 + Math.max(150, field_22790 - 80 - 42) - 16;
            if (mouseX >= scrubX && mouseX <= scrubX + scrubW && mouseY >= scrubY - 8 && mouseY <= scrubY + 12) {
                previewPlaying = false;
                double progress = (mouseX - scrubX) / Math.max(1.0, scrubW);
                previewTick = Math.max(0, Math.min(previewLengthTicks(), (int) Math.round(previewLengthTicks() * progress)));
                applyPreviewFrame();
                rebuild();
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Stops the preview animation on the player before leaving the screen.
     */
    @Override
    public void method_25419() {
        class_310 client = class_310.method_1551();
        class_1657 player = client.field_1724;
        if (player != null) FinisherAnimationPlayer.stop(player);
        class_310.method_1551().method_1507(null);
    }

    /**
     * Tabs appear in declaration order; the label is also used in the panel title.
     */
    private enum Mode {
        TIMELINE("Timeline"), CAMERA("Camera"), MOVEMENT("Move"), EFFECTS("Effects"), ANIMATION("Anims");

        private final String label;

        Mode(String label) {
            this.label = label;
        }
    }

    /**
     * Header rows draw no keyframe markers.
     */
    private record Row(String label, boolean header, List<AnimationMetadata.Keyframe> keyframes) {
    }

    /**
     * One interpolated camera sample.
     */
    private record CameraFrame(double side, double back, double height, double lookHeight, double fovMultiplier) {
    }
}
