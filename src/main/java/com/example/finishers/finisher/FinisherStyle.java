/*
 * Builds the catalogue of finisher styles from two built-in styles and the entries of a classpath
 * JSON array. Gson reads each entry with snake_case keys into the mutable Definition holder,
 * tuned() may overlay values from a tuning file, and build() freezes the result into this
 * immutable record. reload() rebuilds the list off to the side and swaps it in whole through a
 * volatile field, so all(), byId() and forTrigger() see either the old list or the new one. Static
 * order matters: PAIRED and SOLO must exist before styles = load() runs, because load() copies
 * them into the head of the list.
 */
package com.example.finishers.finisher;

import com.example.finishers.FinishersMod;
import com.example.finishers.client.gui.FinisherTuning;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1309;

/**
 * A finisher definition. PAIRED and SOLO are built in; the other styles are read from
 * data/finishers/finisher_styles.json, and a style with a tuning file
 * (config/finishers/<id>_tuning.json, always for dragon_slice) takes its timing, animation steps,
 * movement and effects from that file.
 */
public record FinisherStyle(
        String id, String displayName, Trigger trigger, String attackerAnimation, String victimAnimation,
        int durationTicks, int killTick, boolean endOnKill, int approachTicks, double walkDistanceBlocks,
        double hitboxGapBlocks, boolean attackerOnly, boolean cinematicBars, boolean hideHud, CameraMode cameraMode,
        boolean lockControls, boolean hideRightHandItem, int flashTicks, int headCameraTick, int fovTick,
        int middleFingerTick, double fovMultiplier, double cameraDistance, int slowMotionStartTick,
        int slowMotionEndTick, double slowMotionScale, List<AnimationStep> animationSteps,
        List<MovementKeyframe> movementKeyframes, List<CameraKeyframe> cameraKeyframes, List<SoundCue> soundCues,
        List<StopSoundCue> stopSoundCues, List<ParticleCue> particleCues, List<CameraShake> cameraShakes,
        List<ScreenTint> screenTints, List<VfxCue> vfxCues, Qte qte) {
    /**
     * Resolved through the class loader, so it is read from the mod's bundled resources and not
     * from the game directory.
     */
    private static final String STYLES_RESOURCE = "data/finishers/finisher_styles.json";
    /**
     * A style with this id always goes through the tuning overlay in Definition.tuned(), even when
     * no tuning file exists; any other id needs a tuning file on disk.
     */
    private static final String TUNED_STYLE = "dragon_slice";
    /**
     * Snake_case naming maps a JSON key such as display_name to displayName and kill_tick to
     * killTick; enum values use Gson's default naming, so they must be spelled as the constant
     * names, e.g. CHAIN_COMBAT.
     */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    /**
     * The two-actor finisher of finishers_animtest.
     */
    public static final FinisherStyle PAIRED = builtIn("paired", "Paired Finisher", "misc.finisher", "misc.stagger", 100, 70, false);
    /**
     * The attacker-only finisher of finishers_animtest2, with the solo values of
     * ClientCutscene.Options.defaults(true).
     */
    public static final FinisherStyle SOLO = builtIn("solo", "Solo Finisher", "misc.finisher2", "", 82, 60, true);

    /**
     * Declared after PAIRED and SOLO because load() puts them into List.of; above them both would
     * still be null, and List.of would throw during class initialisation.
     */
    private static volatile List<FinisherStyle> styles = load();

    /**
     * forTrigger matches on this value, and a style whose JSON has no trigger key gets
     * DEATH_FALLBACK.
     */
    public enum Trigger {
        DEATH_FALLBACK,
        CHAIN_COMBAT
    }

    public enum CameraMode {
        CINEMATIC,
        ATTACKER_FIRST_PERSON_HEAD
    }

    /**
     * canUseForVictim treats any VICTIM step as needing a victim that can play the humanoid
     * stagger.
     */
    public enum Actor {
        ATTACKER,
        VICTIM
    }

    public record Qte(boolean enabled, boolean playerVictimOnly, int startTick, int endTick, int pauseTick,
                      int requiredPresses, String successAnimation, int successLoopStartTick, int successLoopEndTick,
                      String failureAnimation, int failureOffsetTick, double pushbackBlocks, int flashTicks) {
    }

    /**
     * startTick, offsetTick and speed are taken as given; nothing here checks their order or
     * range.
     */
    public record AnimationStep(Actor actor, String animation, int startTick, int offsetTick, double speed) {
    }

    public record MovementKeyframe(int tick, double progress, double height, String easing) {
    }

    public record CameraKeyframe(int tick, double side, double back, double height, double lookHeight,
                                 double fovMultiplier, String easing, String originAnchor, String lookAnchor) {
    }

    public record SoundCue(int tick, String sound, String anchor, float volume, float pitch) {
    }

    public record StopSoundCue(int tick, String sound) {
    }

    public record ParticleCue(int tick, String particle, String anchor, int count, double spread, double speed, double yOffset) {
    }

    public record CameraShake(int startTick, int endTick, double amplitude, double frequency) {
    }

    public record ScreenTint(int startTick, int endTick, int color, double alpha, String easing) {
    }

    public record VfxCue(int tick, int durationTicks, String type, String anchor, int color, double alpha,
                         double radius, double strength, int count) {
    }

    /**
     * Returns the current unmodifiable snapshot; a caller that keeps it does not see later
     * reloads.
     */
    public static List<FinisherStyle> all() {
        return styles;
    }

    /**
     * Linear, case-sensitive search; load() keeps ids unique, so the first hit is the only one,
     * and a null id matches nothing.
     */
    public static Optional<FinisherStyle> byId(String id) {
        return styles.stream().filter(style -> style.id().equals(id)).findFirst();
    }

    /**
     * On a parse or tuning failure the list keeps the entries built before the error, which always
     * includes PAIRED and SOLO, so it is never empty.
     */
    public static void reload() {
        styles = load();
    }

    /**
     * PAIRED when the victim can play the humanoid stagger, SOLO otherwise.
     */
    public static FinisherStyle forVictim(class_1309 victim) {
        // PAIRED is not attacker-only and has the victim animation misc.stagger, so this test
        // comes down to FinisherTargets.canUseHumanoidStagger(victim).
        return PAIRED.canUseForVictim(victim) ? PAIRED : SOLO;
    }

    public static FinisherStyle forTrigger(Trigger trigger, class_1309 victim, FinisherStyle fallback) {
        // PAIRED and SOLO keep the default DEATH_FALLBACK trigger, so for that trigger they
        // compete with file styles that share it.
        List<FinisherStyle> candidates = styles.stream()
                .filter(style -> style.trigger() == trigger && style.canUseForVictim(victim))
                .toList();
        // Picks uniformly, e.g. three candidates give each one a chance of 1 in 3; fallback is
        // returned as it was passed in, without a victim check.
        return candidates.isEmpty() ? fallback : candidates.get(ThreadLocalRandom.current().nextInt(candidates.size()));
    }

    /**
     * An attacker-only style suits any target; one that animates the victim needs a victim that can
     * play the humanoid stagger.
     */
    public boolean canUseForVictim(class_1309 victim) {
        // A victim counts as animated through the victimAnimation field (not empty and not only
        // whitespace) or through any VICTIM step.
        boolean animatesVictim = !victimAnimation.isBlank()
                || animationSteps.stream().anyMatch(step -> step.actor() == Actor.VICTIM);
        // attackerOnly comes first, so an attacker-only style suits any target even when it has
        // VICTIM steps.
        return attackerOnly || !animatesVictim || FinisherTargets.canUseHumanoidStagger(victim);
    }

    /**
     * Built through Definition so the built-ins share the file defaults; solo also sets
     * hideRightHandItem and an FOV of 1.2. These never pass through tuned(), so a tuning file for
     * paired or solo has no effect.
     */
    private static FinisherStyle builtIn(String id, String displayName, String attackerAnimation, String victimAnimation,
                                         int durationTicks, int killTick, boolean solo) {
        Definition definition = new Definition();
        definition.id = id;
        definition.displayName = displayName;
        definition.attackerAnimation = attackerAnimation;
        definition.victimAnimation = victimAnimation;
        definition.durationTicks = durationTicks;
        definition.killTick = killTick;
        definition.attackerOnly = solo;
        definition.hideRightHandItem = solo;
        definition.fovMultiplier = solo ? 1.2 : 1.0;
        return definition.build();
    }

    private static List<FinisherStyle> load() {
        // The built-ins go in first, so they lead the list and win any id clash with a file entry.
        List<FinisherStyle> loaded = new ArrayList<>(List.of(PAIRED, SOLO));
        try (InputStream stream = FinisherStyle.class.getClassLoader().getResourceAsStream(STYLES_RESOURCE)) {
            // A missing resource is only logged, which leaves the two built-ins.
            if (stream == null) {
                FinishersMod.LOGGER.warn("Missing finisher styles resource {}", STYLES_RESOURCE);
                return List.copyOf(loaded);
            }
            Definition[] definitions = GSON.fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), Definition[].class);
            // An entry without an id is dropped without a message, and an id repeated later in the
            // file keeps its first occurrence.
            for (Definition definition : definitions) {
                // Ids must be unique, so a file entry cannot replace PAIRED or SOLO.
                if (definition.id != null && loaded.stream().noneMatch(style -> style.id().equals(definition.id))) {
                    // tuned() runs before build(), so tuned steps stop build() from turning the
                    // two animation fields into steps.
                    loaded.add(definition.tuned().build());
                }
            }
        } catch (Exception exception) {
            // Any exception, from I/O, JSON or a tuning load, ends the loop early; the entries
            // added before it stay in the list.
            FinishersMod.LOGGER.warn("Could not load finisher styles: {}", exception.getMessage());
        }
        // Unmodifiable copy, so callers of all() cannot change the shared list.
        return List.copyOf(loaded);
    }

    /**
     * The JSON form of a style. Keys are snake_case; a missing key keeps the value set here.
     */
    private static final class Definition {
        /**
         * Required: load() drops entries that leave it null.
         */
        String id;
        /**
         * build() uses id in its place when this is null.
         */
        String displayName;
        Trigger trigger = Trigger.DEATH_FALLBACK;
        String attackerAnimation = "";
        String victimAnimation = "";
        int durationTicks = 100;
        int killTick = 70;
        boolean endOnKill;
        int approachTicks = 28;
        double walkDistanceBlocks = 2.0;
        double hitboxGapBlocks = 0.5;
        boolean attackerOnly;
        boolean cinematicBars = true;
        boolean hideHud;
        CameraMode cameraMode = CameraMode.CINEMATIC;
        boolean lockControls = true;
        boolean hideRightHandItem;
        int flashTicks = 8;
        int headCameraTick = 29;
        int fovTick = 51;
        int middleFingerTick = 50;
        double fovMultiplier = 1.0;
        double cameraDistance = 1.05;
        int slowMotionStartTick;
        int slowMotionEndTick;
        double slowMotionScale = 1.0;
        List<AnimationStep> animationSteps = List.of();
        List<MovementKeyframe> movementKeyframes = List.of();
        List<CameraKeyframe> cameraKeyframes = List.of();
        List<SoundCue> soundCues = List.of();
        List<StopSoundCue> stopSoundCues = List.of();
        List<ParticleCue> particleCues = List.of();
        List<CameraShake> cameraShakes = List.of();
        List<ScreenTint> screenTints = List.of();
        List<VfxCue> vfxCues = List.of();
        /**
         * A disabled QTE that needs 2 presses; build() hands this record on without copying it.
         */
        Qte qte = new Qte(false, false, 0, 0, 0, 2, "", 0, 1, "", 0, 0.0, 0);

        /**
         * Overlays timing, steps, movement and effects from FinisherTuning, then returns this so
         * the call can chain into build(). dragon_slice takes whatever FinisherTuning.load returns
         * even when no file exists; other ids reach the load only when their file exists.
         */
        private Definition tuned() {
            if (!TUNED_STYLE.equals(id) && !Files.isRegularFile(FinisherTuning.path(id))) {
                return this;
            }
            FinisherTuning.Data tuning = FinisherTuning.load(id);
            durationTicks = tuning.duration_ticks;
            approachTicks = tuning.approach_ticks;
            killTick = tuning.kill_tick;
            walkDistanceBlocks = tuning.walk_distance_blocks;
            // The actor is compared with Locale.ROOT lower case; only "victim" gives VICTIM, and
            // any other text, e.g. "Attacker" or a misspelling, gives ATTACKER.
            animationSteps = tuning.animation_steps.stream()
                    .map(step -> new AnimationStep("victim".equals(step.actor.toLowerCase(Locale.ROOT)) ? Actor.VICTIM : Actor.ATTACKER,
                            step.animation, step.start_tick, step.offset_tick, step.speed))
                    .toList();
            // Tuned keyframes replace the JSON list completely; the two lists are not merged.
            movementKeyframes = tuning.movement_keyframes.stream()
                    .map(keyframe -> new MovementKeyframe(keyframe.tick, keyframe.progress, keyframe.height, keyframe.easing))
                    .toList();
            // Only these effect values come from tuning; camera keyframes, cues, shakes, tints,
            // QTE and the remaining fields keep their JSON values.
            flashTicks = tuning.effects.flash_ticks;
            fovMultiplier = tuning.effects.fov_multiplier;
            cameraDistance = tuning.effects.camera_distance;
            slowMotionStartTick = tuning.effects.slow_motion_start_tick;
            slowMotionEndTick = tuning.effects.slow_motion_end_tick;
            slowMotionScale = tuning.effects.slow_motion_scale;
            return this;
        }

        /**
         * Freezes the holder: fills steps when there are none, uses the id as display name when
         * none is set, and copies every list with List.copyOf so the record holds unmodifiable
         * lists.
         */
        private FinisherStyle build() {
            if (animationSteps.isEmpty()) {
                // Without steps the client plays nothing, so the two animations become steps at tick 0.
                animationSteps = new ArrayList<>();
                // For example, PAIRED's misc.finisher and misc.stagger give one ATTACKER step and
                // one VICTIM step, both at tick 0 with speed 1.0; SOLO's blank victim animation
                // leaves it a single step.
                if (!attackerAnimation.isBlank()) {
                    animationSteps.add(new AnimationStep(Actor.ATTACKER, attackerAnimation, 0, 0, 1.0));
                }
                if (!victimAnimation.isBlank()) {
                    animationSteps.add(new AnimationStep(Actor.VICTIM, victimAnimation, 0, 0, 1.0));
                }
            }
            return new FinisherStyle(id, displayName == null ? id : displayName, trigger, attackerAnimation, victimAnimation,
                    durationTicks, killTick, endOnKill, approachTicks, walkDistanceBlocks, hitboxGapBlocks, attackerOnly,
                    cinematicBars, hideHud, cameraMode, lockControls, hideRightHandItem, flashTicks, headCameraTick, fovTick,
                    middleFingerTick, fovMultiplier, cameraDistance, slowMotionStartTick, slowMotionEndTick, slowMotionScale,
                    List.copyOf(animationSteps), List.copyOf(movementKeyframes), List.copyOf(cameraKeyframes),
                    List.copyOf(soundCues), List.copyOf(stopSoundCues), List.copyOf(particleCues),
                    List.copyOf(cameraShakes), List.copyOf(screenTints), List.copyOf(vfxCues), qte);
        }
    }
}
