/*
 * Runs one client-side finisher cutscene at a time, held entirely in static state. A start
 * overload fills every field from its arguments and Options. tick advances age once per game tick
 * and fires the time-keyed cues. stop, or age reaching durationTicks, resets the fields and
 * restores the saved perspective. Render hooks read the same state: getCameraPose and
 * getFovMultiplier drive the camera, renderHud draws letterbox bars, flash, tints, screen effects
 * and the quick-time prompt, and renderEnvironment draws the world effects that cues have spawned.
 * An optional quick-time window lets a local victim send presses to the server, and
 * handleQteResult then switches to a success or failure branch.
 */
package com.example.finishers.client.cutscene;

import com.example.finishers.FinishersMod;
import com.example.finishers.client.animation.BlockbenchAnimation;
import com.example.finishers.client.animation.FinisherAnimationPlayer;
import com.example.finishers.client.animation.MobAnimationPlayer;
import com.example.finishers.client.animation.SoloFinisherCameraAnimation;
import com.example.finishers.client.gui.FinisherTuning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3419;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5498;
import net.minecraft.class_7833;

public final class ClientCutscene {
    /**
     * Default two-actor camera, used when no camera keyframes exist: getCameraPose puts the eye
     * this many blocks sideways from the midpoint, CAMERA_HEIGHT above it, and aims
     * CAMERA_LOOK_HEIGHT above the midpoint.
     */
    private static final double CAMERA_SIDE_DISTANCE = 4.75;
    private static final double CAMERA_HEIGHT = 1.65;
    private static final double CAMERA_LOOK_HEIGHT = 1.15;
    /**
     * Defaults for the solo camera and approach. They seed the matching fields below and are also
     * what Options.defaults hands back to start, so changing one here changes both the idle value
     * and the default options.
     */
    private static final double DEFAULT_SOLO_CAMERA_DISTANCE = 1.05;
    private static final int DEFAULT_SOLO_APPROACH_TICKS = 28;
    private static final int DEFAULT_SOLO_HEAD_CAMERA_TICK = 29;
    private static final int DEFAULT_SOLO_FOV_TICK = 51;
    private static final int DEFAULT_SOLO_MIDDLE_FINGER_TICK = 50;
    private static final int DEFAULT_FLASH_TICKS = 8;
    private static final double DEFAULT_SOLO_FOV_MULTIPLIER = 1.2;
    /**
     * Playback scale inside an unresolved quick-time window. getVisualTick and
     * currentSlowMotionMultiplier check the window first, so this scale wins over any overlapping
     * Options slow-motion span.
     */
    private static final double QTE_SLOW_MOTION_SCALE = 0.35;
    /**
     * Added to the feet position to get the head origin in both head cameras.
     * SOLO_LOOK_DOWN_OFFSET lowers the look target below that head, so the solo camera tilts
     * slightly downward.
     */
    private static final double SOLO_HEAD_BASE_HEIGHT = 1.62;
    private static final double SOLO_LOOK_DOWN_OFFSET = 0.08;
    /**
     * One shared source for all effect jitter, so particle, crack, scar and flying-block placement
     * differs on every run.
     */
    private static final Random EFFECT_RANDOM = new Random();
    /**
     * Sound instances started by playSoundCue, keyed by lower-cased name. One instance can be
     * stored under up to three keys (cue text, parsed id, derived file id), so a stop cue written
     * in any of those forms finds it. stopAllTrackedSounds removes the duplicates before stopping.
     */
    private static final Map<String, List<class_1113>> TRACKED_SOUNDS = new HashMap<>();

    /**
     * World effects spawned by VFX cues. Each entry records the age it began and its duration.
     * tick drops it once age minus start exceeds the duration, renderEnvironment draws it, and
     * both start and stop clear all four lists.
     */
    private static final List<FlyingBlock> FLYING_BLOCKS = new ArrayList<>();
    private static final List<GroundCrack> GROUND_CRACKS = new ArrayList<>();
    private static final List<GroundScar> GROUND_SCARS = new ArrayList<>();
    private static final List<GroundCrater> GROUND_CRATERS = new ArrayList<>();
    /**
     * True between start and stop. Every public query and render hook returns its neutral value
     * while this is false.
     */
    private static boolean active;
    private static boolean attackerOnly;
    private static boolean cinematicBars = true;
    private static boolean hideHud;
    private static boolean headBoneCamera;
    private static boolean lockControls = true;
    private static boolean hideRightHandItem;
    /**
     * Ticks since start, raised once per tick before cues fire. Every start tick, window and
     * keyframe in this class is measured against it, with tickDelta added for render-time values.
     */
    private static int age;
    /**
     * flashTicks counts down from flashDurationTicks, and renderHud fades the white flash by their
     * ratio. Both must be set together, as start and handleQteResult do.
     */
    private static int flashTicks;
    private static int flashDurationTicks;
    /**
     * Age at which tick calls stop. handleQteResult may raise it so the success loop has time to
     * play.
     */
    private static int durationTicks;
    private static int soloApproachTicks = DEFAULT_SOLO_APPROACH_TICKS;
    private static int soloHeadCameraTick = DEFAULT_SOLO_HEAD_CAMERA_TICK;
    private static int soloFovTick = DEFAULT_SOLO_FOV_TICK;
    private static int soloMiddleFingerTick = DEFAULT_SOLO_MIDDLE_FINGER_TICK;
    private static double soloFovMultiplier = DEFAULT_SOLO_FOV_MULTIPLIER;
    private static double soloCameraDistance = DEFAULT_SOLO_CAMERA_DISTANCE;
    /**
     * Optional slow-motion span for camera and animation timing. start clamps end to at least
     * start and scale into 0.05..1. Equal ticks, or a scale of 1, turn slow motion off.
     */
    private static int slowMotionStartTick;
    private static int slowMotionEndTick;
    private static double slowMotionScale = 1.0;
    /**
     * Entity ids of the two participants. stop, handleQteResult and the control-lock checks
     * compare incoming or local ids against these.
     */
    private static int attackerId;
    private static int victimId;
    /**
     * Style id passed to FinisherTuning when camera keyframes are loaded. It is never null after
     * start.
     */
    private static String styleId = "";
    /**
     * Solo path endpoints: getSoloVisualPos moves the attacking entity between them.
     * lastAttackerVisualPos holds the position applied on the previous tick, which
     * moveEntityForCutscene reads.
     */
    private static class_243 soloStartPos = class_243.field_1353;
    private static class_243 soloStopPos = class_243.field_1353;
    private static class_243 lastAttackerVisualPos = class_243.field_1353;
    /**
     * Yaw the attacking entity is held at. The victim faces this plus 180 degrees, and
     * direction-based effects use it when the two entity centres coincide.
     */
    private static float soloYaw;
    /**
     * Perspective to restore on stop(). It is captured in start() before the cutscene perspective
     * is set, unless start() replaces a running cutscene.
     */
    private static class_5498 previousPerspective;
    /**
     * Cue lists that start replaces with copies of the caller's lists and stop resets to empty.
     * Keyframe lists are walked in their given order, so they must be sorted by tick for
     * interpolation to give sensible values.
     */
    private static List<AnimationStep> animationSteps = List.of();
    private static List<MovementKeyframe> movementKeyframes = List.of();
    private static List<CameraKeyframe> cameraKeyframes = List.of();
    private static List<SoundCue> soundCues = List.of();
    private static List<StopSoundCue> stopSoundCues = List.of();
    private static List<ParticleCue> particleCues = List.of();
    private static List<CameraShake> cameraShakes = List.of();
    private static List<ScreenTint> screenTints = List.of();
    private static List<VfxCue> vfxCues = List.of();
    /**
     * Blockbench animations for the head-bone camera and for the victim_visual camera anchors.
     * Each is null when not requested or when loading fails, and those cameras then fall back to
     * zero offsets.
     */
    private static BlockbenchAnimation headCameraAnimation;
    private static BlockbenchAnimation victimCameraAnimation;
    /**
     * Fired flags, one per entry of the matching cue list at the same index. They make each cue
     * fire at most once per cutscene, even though its tick check stays true on every later tick.
     */
    private static boolean[] triggeredAnimationSteps = new boolean[0];
    private static boolean[] triggeredSoundCues = new boolean[0];
    private static boolean[] triggeredStopSoundCues = new boolean[0];
    private static boolean[] triggeredParticleCues = new boolean[0];
    private static boolean[] triggeredVfxCues = new boolean[0];
    /**
     * Attacker animation name, kept so the quick-time code can replay, step or freeze it on the
     * attacking player.
     */
    private static String primaryAttackerAnimation = "";
    /**
     * Quick-time state. qtePresses counts accepted presses, capped at requiredPresses, and
     * qteSuccessSent blocks a second packet. qteResolved closes the window once the server
     * answers. The two Active flags choose the branch, the Applied flags make one-shot branch
     * actions run once, and qteBranchStartAge anchors the success loop.
     */
    private static Qte qte = Qte.disabled();
    private static int qtePresses;
    private static boolean qteSuccessSent;
    private static boolean qteResolved;
    private static boolean qteSuccessActive;
    private static boolean qteFailureActive;
    private static boolean qteFrozenAttackerApplied;
    private static boolean qteFailureApplied;
    private static boolean qteSlowVisualApplied;
    private static int qteBranchStartAge;

    private ClientCutscene() {
    }

    /**
     * Start used when no positions are given. The attacking entity's current position becomes the
     * target, and the start point is 4 blocks behind it along its yaw. A missing entity gives the
     * origin and yaw 0, and a blank victim animation makes the cutscene attacker-only through
     * Options.defaults.
     */
    public static void start(int attacker, int victim, String attackerAnimation, String victimAnimation, int duration) {
        class_310 client = class_310.method_1551();
        class_1297 attackerEntity = client.field_1687 == null ? null : client.field_1687.method_8469(attacker);
        class_243 targetPos = attackerEntity == null ? class_243.field_1353 : attackerEntity.method_19538();
        float targetYaw = attackerEntity == null ? 0.0F : attackerEntity.method_36454();
        class_243 startPos = targetPos.method_1020(class_243.method_1030(0.0F, targetYaw).method_1029().method_1021(4.0));
        start(attacker, victim, attackerAnimation, victimAnimation, duration, startPos, targetPos, targetYaw, Options.defaults(victimAnimation.isBlank()));
    }

    /**
     * Uses default options, attacker-only exactly when victimAnimation is blank.
     */
    public static void start(int attacker, int victim, String attackerAnimation, String victimAnimation, int duration,
                             class_243 attackerStartPos, class_243 attackerTargetPos, float attackerYaw) {
        start(attacker, victim, attackerAnimation, victimAnimation, duration, attackerStartPos, attackerTargetPos, attackerYaw, Options.defaults(victimAnimation.isBlank()));
    }

    /**
     * Builds one step per non-blank animation, each starting at tick 0 with speed 1, and turns the
     * quick-time event off.
     */
    public static void start(int attacker, int victim, String attackerAnimation, String victimAnimation, int duration,
                             class_243 attackerStartPos, class_243 attackerTargetPos, float attackerYaw, Options options) {
        start(attacker, victim, attackerAnimation, victimAnimation, duration, attackerStartPos, attackerTargetPos, attackerYaw, options, defaultAnimationSteps(attackerAnimation, victimAnimation), Qte.disabled());
    }

    public static void start(int attacker, int victim, String attackerAnimation, String victimAnimation, int duration,
                             class_243 attackerStartPos, class_243 attackerTargetPos, float attackerYaw,
                             Options options, List<AnimationStep> steps) {
        start(attacker, victim, attackerAnimation, victimAnimation, duration, attackerStartPos, attackerTargetPos, attackerYaw, options, steps, Qte.disabled());
    }

    /**
     * Full start with an empty style id and no movement or camera keyframes, sounds, stop cues,
     * particles, shakes, tints or VFX.
     */
    public static void start(int attacker, int victim, String attackerAnimation, String victimAnimation, int duration,
                             class_243 attackerStartPos, class_243 attackerTargetPos, float attackerYaw,
                             Options options, List<AnimationStep> steps, Qte qteOptions) {
        start("", attacker, victim, attackerAnimation, victimAnimation, duration, attackerStartPos, attackerTargetPos, attackerYaw, options, steps, List.of(), List.of(), List.of(), List.of(), List.of(), List.of(), List.of(), List.of(), qteOptions);
    }

    /**
     * Main entry point; every other overload ends here. Calling it while a cutscene runs replaces
     * that cutscene without calling stop, which is why every field is rewritten in this method.
     */
    public static void start(String finisherStyleId, int attacker, int victim, String attackerAnimation, String victimAnimation, int duration,
                             class_243 attackerStartPos, class_243 attackerTargetPos, float attackerYaw,
                             Options options, List<AnimationStep> steps, List<MovementKeyframe> movementFrames,
                             List<CameraKeyframe> cameraFrames, List<SoundCue> sounds,
                             List<StopSoundCue> stopSounds, List<ParticleCue> particles, List<CameraShake> shakes,
                             List<ScreenTint> tints, List<VfxCue> vfx, Qte qteOptions) {
        class_310 client = class_310.method_1551();
        // Sounds of any previous cutscene are stopped first, since the tracked map is reused for
        // the new cues.
        stopAllTrackedSounds(client);
        boolean replacing = active;
        active = true;
        attackerOnly = options.attackerOnly();
        cinematicBars = options.cinematicBars();
        hideHud = options.hideHud();
        headBoneCamera = options.headBoneCamera();
        lockControls = options.lockControls();
        hideRightHandItem = options.hideRightHandItem();
        age = 0;
        // Negative option values are clamped to 0, so countdowns and tick comparisons never see
        // them.
        flashDurationTicks = Math.max(0, options.flashTicks());
        flashTicks = flashDurationTicks;
        durationTicks = duration;
        soloApproachTicks = Math.max(0, options.approachTicks());
        soloHeadCameraTick = Math.max(0, options.headCameraTick());
        soloFovTick = Math.max(0, options.fovTick());
        soloMiddleFingerTick = Math.max(0, options.middleFingerTick());
        // Lower bounds for the solo camera: the fov multiplier stays at least 0.25 and the camera
        // stays at least 0.1 blocks from the head.
        soloFovMultiplier = Math.max(0.25, options.fovMultiplier());
        soloCameraDistance = Math.max(0.1, options.cameraDistance());
        slowMotionStartTick = Math.max(0, options.slowMotionStartTick());
        // Example: start 30, end 20 and scale 2 become start 30, end 30 and scale 1, which
        // getVisualTick treats as no slow motion.
        slowMotionEndTick = Math.max(slowMotionStartTick, options.slowMotionEndTick());
        slowMotionScale = Math.max(0.05, Math.min(1.0, options.slowMotionScale()));
        attackerId = attacker;
        victimId = victim;
        styleId = finisherStyleId == null ? "" : finisherStyleId;
        soloStartPos = attackerStartPos;
        soloStopPos = attackerTargetPos;
        // Seeding the last visual position with the start position means the first
        // moveEntityForCutscene writes the same value into both the earlier and the current
        // position. The entity then appears at the start point instead of sliding there from where
        // it stood.
        lastAttackerVisualPos = attackerStartPos;
        soloYaw = attackerYaw;
        // A start that replaces a running cutscene keeps the perspective saved before it.
        if (!replacing) {
            previousPerspective = client.field_1690.method_31044();
        }
        FLYING_BLOCKS.clear();
        GROUND_CRACKS.clear();
        GROUND_SCARS.clear();
        GROUND_CRATERS.clear();
        animationSteps = List.copyOf(steps);
        movementKeyframes = List.copyOf(movementFrames);
        // Camera keyframes pass through FinisherTuning with styleId, so styleId has to be assigned
        // before this line.
        cameraKeyframes = FinisherTuning.cameraKeyframes(styleId, cameraFrames);
        soundCues = List.copyOf(sounds);
        stopSoundCues = List.copyOf(stopSounds);
        particleCues = List.copyOf(particles);
        cameraShakes = List.copyOf(shakes);
        screenTints = List.copyOf(tints);
        vfxCues = List.copyOf(vfx);
        // The head animation is loaded only for the head-bone camera. The victim animation is
        // loaded whenever one is named, for the victim_visual anchors.
        headCameraAnimation = headBoneCamera ? BlockbenchAnimation.tryLoadPlayerAnimation(attackerAnimation).orElse(null) : null;
        victimCameraAnimation = victimAnimation.isBlank() ? null : BlockbenchAnimation.tryLoadPlayerAnimation(victimAnimation).orElse(null);
        // Sized after the lists are copied, so the indices in triggerDueCues and
        // playDueAnimationSteps stay in bounds.
        triggeredAnimationSteps = new boolean[animationSteps.size()];
        triggeredSoundCues = new boolean[soundCues.size()];
        triggeredStopSoundCues = new boolean[stopSoundCues.size()];
        triggeredParticleCues = new boolean[particleCues.size()];
        triggeredVfxCues = new boolean[vfxCues.size()];
        primaryAttackerAnimation = attackerAnimation;
        qte = qteOptions;
        qtePresses = 0;
        qteSuccessSent = false;
        qteResolved = false;
        qteSuccessActive = false;
        qteFailureActive = false;
        qteFrozenAttackerApplied = false;
        qteFailureApplied = false;
        qteSlowVisualApplied = false;
        qteBranchStartAge = 0;

        // Chooses between two perspective constants by headBoneCamera. stop restores
        // previousPerspective.
        client.field_1690.method_31043(headBoneCamera ? class_5498.field_26664 : class_5498.field_26665);
        // Clears held keys at once, before the first tick runs.
        lockControls(client);

        class_1297 attackerEntity = client.field_1687 == null ? null : client.field_1687.method_8469(attackerId);
        class_1297 victimEntity = client.field_1687 == null ? null : client.field_1687.method_8469(victimId);
        // Only living entities are moved and turned here. The victim keeps its position and only
        // turns to face the opposite yaw.
        if (attackerEntity instanceof class_1309 attackerLiving) {
            moveEntityForCutscene(attackerEntity, attackerStartPos);
            forceFacing(attackerLiving, attackerYaw);
        }
        if (victimEntity instanceof class_1309 victimLiving) {
            forceFacing(victimLiving, oppositeYaw(attackerYaw));
        }
        // Steps with startTick 0 or less play now, at age 0, instead of waiting for the first
        // tick.
        playDueAnimationSteps(client);
    }

    /**
     * Ends the cutscene when either id matches the running one; the call is ignored only when both
     * differ. The passed ids, not the stored ones, are used to find the entities whose animations
     * are stopped.
     */
    public static void stop(int attacker, int victim) {
        if (attacker != attackerId && victim != victimId) {
            return;
        }

        // Every field goes back to the idle value it had before any start, so the queries return
        // neutral results until the next start.
        active = false;
        attackerOnly = false;
        cinematicBars = true;
        hideHud = false;
        headBoneCamera = false;
        lockControls = true;
        hideRightHandItem = false;
        age = 0;
        flashTicks = 0;
        flashDurationTicks = 0;
        animationSteps = List.of();
        movementKeyframes = List.of();
        cameraKeyframes = List.of();
        soundCues = List.of();
        stopSoundCues = List.of();
        particleCues = List.of();
        cameraShakes = List.of();
        screenTints = List.of();
        vfxCues = List.of();
        headCameraAnimation = null;
        victimCameraAnimation = null;
        styleId = "";
        triggeredAnimationSteps = new boolean[0];
        triggeredSoundCues = new boolean[0];
        triggeredStopSoundCues = new boolean[0];
        triggeredParticleCues = new boolean[0];
        triggeredVfxCues = new boolean[0];
        primaryAttackerAnimation = "";
        slowMotionStartTick = 0;
        slowMotionEndTick = 0;
        slowMotionScale = 1.0;
        qte = Qte.disabled();
        qtePresses = 0;
        qteSuccessSent = false;
        qteResolved = false;
        qteSuccessActive = false;
        qteFailureActive = false;
        qteFrozenAttackerApplied = false;
        qteFailureApplied = false;
        qteSlowVisualApplied = false;
        qteBranchStartAge = 0;
        lastAttackerVisualPos = class_243.field_1353;
        FLYING_BLOCKS.clear();
        GROUND_CRACKS.clear();
        GROUND_SCARS.clear();
        GROUND_CRATERS.clear();

        class_310 client = class_310.method_1551();
        stopAllTrackedSounds(client);
        // previousPerspective stays null until a first start; in that case the perspective is left
        // as it is.
        if (previousPerspective != null) {
            client.field_1690.method_31043(previousPerspective);
        }

        if (client.field_1687 != null) {
            class_1297 attackerEntity = client.field_1687.method_8469(attacker);
            class_1297 victimEntity = client.field_1687.method_8469(victim);
            // Player entities get FinisherAnimationPlayer.stop, and a non-player living victim
            // gets MobAnimationPlayer.stop.
            if (attackerEntity instanceof class_1657 attackerPlayer) {
                FinisherAnimationPlayer.stop(attackerPlayer);
            }
            if (victimEntity instanceof class_1657 victimPlayer) {
                FinisherAnimationPlayer.stop(victimPlayer);
            } else if (victimEntity instanceof class_1309 victimLiving) {
                MobAnimationPlayer.stop(victimLiving);
            }
        }
        // Also stops the mob animation by id, which runs even when the victim entity can no longer
        // be found in the world.
        MobAnimationPlayer.stop(victim);
    }

    /**
     * Per-tick driver, and the order matters. Quick-time presses are read at the old age, then age
     * advances. The attacking entity is repositioned before cues anchored to it fire, and
     * slow-motion and branch visuals run before new animation steps. stop runs near the end, so a
     * cutscene with duration N ends on its Nth tick.
     */
    public static void tick() {
        if (!active) {
            return;
        }

        class_310 client = class_310.method_1551();
        consumeQteInput(client);
        // Key states are cleared each tick only while the local player is one of the two
        // participants; other players keep their controls.
        if (client.field_1724 != null && client.field_1724.method_5628() == attackerId) {
            lockControls(client);
        } else if (client.field_1724 != null && client.field_1724.method_5628() == victimId) {
            lockControls(client);
        }

        age++;
        if (flashTicks > 0) {
            flashTicks--;
        }
        updateCutsceneFacing(client);
        updateAttackerVisual(client);
        triggerDueCues(client);
        applyQteSlowMotionVisuals(client);
        applyQteBranchVisuals(client);
        // While the quick-time success branch runs, pending animation steps are held back so they
        // do not replace the frozen and looping poses.
        if (!qteSuccessActive) {
            playDueAnimationSteps(client);
        }
        if (age >= durationTicks) {
            stop(attackerId, victimId);
        }
        // Expired world effects are dropped once age minus start exceeds the duration. An effect
        // with duration 12 that started at age 5 is last kept at age 17.
        FLYING_BLOCKS.removeIf(block -> age - block.startTick() > block.durationTicks());
        GROUND_CRACKS.removeIf(crack -> age - crack.startTick() > crack.durationTicks());
        GROUND_SCARS.removeIf(scar -> age - scar.startTick() > scar.durationTicks());
        GROUND_CRATERS.removeIf(crater -> age - crater.startTick() > crater.durationTicks());
    }

    /**
     * Draws layers bottom to top: letterbox bars, white flash, tints, screen VFX, then the
     * quick-time prompt.
     */
    public static void renderHud(class_332 drawContext, class_310 client) {
        if (!active) {
            return;
        }

        int width = client.method_22683().method_4486();
        int height = client.method_22683().method_4502();
        if (cinematicBars) {
            // Bar height is a twelfth of the scaled screen height but at least 24. A height of 480
            // gives 40, and a height of 240 gives 24.
            int barHeight = Math.max(24, height / 12);
            drawContext.method_25294(0, 0, width, barHeight, 0xFF000000);
            drawContext.method_25294(0, height - barHeight, width, height, 0xFF000000);
        }
        if (flashTicks > 0 && flashDurationTicks > 0) {
            // Alpha falls linearly with the remaining flash ticks: 4 of 8 left gives 127.
            int alpha = Math.min(255, Math.max(0, (int) (255.0F * (flashTicks / (float) flashDurationTicks))));
            drawContext.method_25294(0, 0, width, height, (alpha << 24) | 0x00FFFFFF);
        }
        renderScreenTints(drawContext, width, height);
        renderVfxOverlays(drawContext, width, height);
        renderQteHud(drawContext, client, width, height);
    }

    /**
     * Draws spawned ground and block effects in world space, and is skipped when no consumer set
     * is available. Each renderer makes positions relative to the camera position it receives
     * here.
     */
    public static void renderEnvironment(WorldRenderContext context) {
        if (!active || context.consumers() == null) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            return;
        }
        class_4587 matrices = context.matrixStack();
        class_4597 consumers = context.consumers();
        class_243 cameraPos = context.camera().method_19326();
        float tickDelta = context.tickDelta();
        renderGroundCracks(matrices, consumers, cameraPos, tickDelta);
        renderGroundCraters(client, matrices, consumers, cameraPos, tickDelta);
        renderGroundScars(client, matrices, consumers, cameraPos, tickDelta);
        renderFlyingBlocks(client, matrices, consumers, cameraPos, tickDelta);
    }

    /**
     * Server answer for the quick-time event. It is ignored unless it matches the running cutscene
     * and a quick-time event is configured. It sets qteResolved, which closes the input window and
     * prompt even if presses are still pending.
     */
    public static void handleQteResult(int attacker, int victim, boolean success, int resultFlashTicks) {
        if (!active || attacker != attackerId || victim != victimId || !qte.enabled()) {
            return;
        }

        qteResolved = true;
        if (success) {
            qteSuccessActive = true;
            qteFailureActive = false;
            qteFrozenAttackerApplied = false;
            qteBranchStartAge = age;
            // Extends the cutscene so one full success loop plus 5 ticks fits. A loop of 10..30 at
            // age 50 with duration 60 gives max(60, 50 + 20 + 5) = 75.
            durationTicks = Math.max(durationTicks, age + Math.max(1, qte.successLoopEndTick() - qte.successLoopStartTick()) + 5);
            flashDurationTicks = Math.max(0, resultFlashTicks);
            flashTicks = flashDurationTicks;
        } else {
            // Failure only sets flags; applyQteBranchVisuals starts the failure animation on the
            // next tick.
            qteFailureActive = true;
            qteSuccessActive = false;
            qteFailureApplied = false;
        }
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Unlike shouldLockPlayerControls, this does not check whether the local player takes part.
     */
    public static boolean shouldLockMouse() {
        return active && lockControls;
    }

    public static boolean shouldLockPlayerControls() {
        class_310 client = class_310.method_1551();
        return active && lockControls && client.field_1724 != null && (client.field_1724.method_5628() == attackerId || client.field_1724.method_5628() == victimId);
    }

    public static boolean isAttackerOnly() {
        return active && attackerOnly;
    }

    public static boolean shouldHideVanillaHud() {
        return active && hideHud;
    }

    /**
     * True only in head-bone mode and only for the attacking entity.
     * shouldForceRenderCutsceneAttacker is its complement for that entity while a cutscene is
     * active.
     */
    public static boolean shouldHideHeadCameraAttacker(class_1297 entity) {
        return active && headBoneCamera && entity != null && entity.method_5628() == attackerId;
    }

    public static boolean shouldForceRenderCutsceneAttacker(class_1297 entity) {
        return active && entity != null && entity.method_5628() == attackerId && !shouldHideHeadCameraAttacker(entity);
    }

    /**
     * Needs both the hideRightHandItem option and attacker-only mode; Options.defaults turns the
     * two on together.
     */
    public static boolean shouldHideRightHandItem(class_1297 entity) {
        return active && hideRightHandItem && attackerOnly && entity != null && entity.method_5628() == attackerId;
    }

    public static boolean shouldShowMiddleFinger(class_1297 entity) {
        // Passing 0 as tickDelta compares the whole-tick age with soloMiddleFingerTick, so the
        // switch happens on a tick boundary.
        return shouldHideRightHandItem(entity) && getAnimationTick(0.0F) >= soloMiddleFingerTick;
    }

    public static int getAttackerId() {
        return attackerId;
    }

    public static float getSoloYaw() {
        return soloYaw;
    }

    /**
     * Raw cutscene time without slow motion; getVisualTick is the slowed variant.
     */
    public static float getAnimationTick(float tickDelta) {
        return age + tickDelta;
    }

    /**
     * Returns null when there is no cutscene, no world or no required entity, so callers must keep
     * their own camera in that case. Attacker-only mode takes priority over head-bone mode, and
     * neither looks up the victim. Shake is applied to every pose returned.
     */
    public static CameraPose getCameraPose(float tickDelta) {
        if (!active) {
            return null;
        }

        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            return null;
        }

        class_1297 attacker = client.field_1687.method_8469(attackerId);
        if (attackerOnly) {
            return applyCameraShake(getAttackerOnlyCameraPose(attacker, tickDelta), tickDelta);
        }
        if (headBoneCamera) {
            return applyCameraShake(getAttackerHeadBoneCameraPose(attacker, tickDelta), tickDelta);
        }

        class_1297 victim = client.field_1687.method_8469(victimId);
        if (attacker == null || victim == null) {
            return null;
        }

        class_243 attackerPos = attacker.method_30950(tickDelta);
        class_243 victimPos = victim.method_30950(tickDelta);
        class_243 midpoint = attackerPos.method_1019(victimPos).method_1021(0.5);
        class_243 attackerToVictim = victimPos.method_1020(attackerPos);
        // The forward direction is the horizontal line from the attacking entity to the victim. If
        // they stand within 0.01 blocks of each other horizontally, the attacking entity's yaw is
        // used instead, so a zero vector is never normalised.
        class_243 forward = new class_243(attackerToVictim.field_1352, 0.0, attackerToVictim.field_1350);
        if (forward.method_1027() < 0.0001) {
            forward = class_243.method_1030(0.0F, attacker.method_36454()).method_1029();
        } else {
            forward = forward.method_1029();
        }
        // side is forward turned 90 degrees in the horizontal plane.
        class_243 side = new class_243(-forward.field_1350, 0.0, forward.field_1352);
        // With keyframes, the camera sits at the origin anchor plus side times frame.side, minus
        // forward times frame.back, plus frame.height upward. It aims at the look anchor raised by
        // lookHeight, and keyframes are read on slowed visual time.
        if (!cameraKeyframes.isEmpty()) {
            CameraFrame frame = interpolateCamera(getVisualTick(tickDelta));
            class_243 origin = cameraAnchorBase(attacker, victim, frame.originAnchor(), tickDelta);
            class_243 cameraPos = origin
                    .method_1019(side.method_1021(frame.side()))
                    .method_1020(forward.method_1021(frame.back()))
                    .method_1031(0.0, frame.height(), 0.0);
            class_243 lookAt = cameraAnchorBase(attacker, victim, frame.lookAnchor(), tickDelta)
                    .method_1031(0.0, frame.lookHeight(), 0.0);
            return applyCameraShake(new CameraPose(cameraPos, lookAt), tickDelta);
        }
        // Without keyframes, the camera uses the fixed side view built from the constants at the
        // top of the class.
        class_243 cameraPos = midpoint.method_1019(side.method_1021(CAMERA_SIDE_DISTANCE)).method_1031(0.0, CAMERA_HEIGHT, 0.0);
        class_243 lookAt = midpoint.method_1031(0.0, CAMERA_LOOK_HEIGHT, 0.0);
        return applyCameraShake(new CameraPose(cameraPos, lookAt), tickDelta);
    }

    /**
     * Keyframes override everything. Otherwise attacker-only mode switches to soloFovMultiplier
     * from soloFovTick on, and an open quick-time window narrows that by a further 0.92, so 1.2
     * inside a window gives 1.104.
     */
    public static double getFovMultiplier(float tickDelta) {
        if (!active) {
            return 1.0;
        }
        if (!cameraKeyframes.isEmpty()) {
            return interpolateCamera(getVisualTick(tickDelta)).fovMultiplier();
        }
        if (attackerOnly && !(age + tickDelta < soloFovTick)) {
            return soloFovMultiplier * (isQteWindowActive() ? 0.92 : 1.0);
        }
        return isQteWindowActive() ? 0.92 : 1.0;
    }

    public record CameraPose(class_243 position, class_243 lookAt) {
    }

    /**
     * Offsets are applied relative to the originAnchor and lookAnchor names resolved by
     * cameraAnchorBase, and easing shapes the segment that ends at this keyframe. The short
     * constructor anchors both ends to the midpoint.
     */
    public record CameraKeyframe(int tick, double side, double back, double height, double lookHeight, double fovMultiplier, String easing,
                                 String originAnchor, String lookAnchor) {
        public CameraKeyframe(int tick, double side, double back, double height, double lookHeight, double fovMultiplier, String easing) {
            this(tick, side, back, height, lookHeight, fovMultiplier, easing, "midpoint", "midpoint");
        }
    }

    /**
     * anchor is resolved by anchorPos on the tick the cue fires. sound is parsed as an identifier,
     * and the cue is skipped when that parse yields null.
     */
    public record SoundCue(int tick, String sound, String anchor, float volume, float pitch) {
    }

    /**
     * sound may be written as the cue text, the parsed id or the derived file id; stopSoundCue
     * tries each.
     */
    public record StopSoundCue(int tick, String sound) {
    }

    /**
     * Spawned by spawnParticleCue. particle names go through particleEffect, where an unknown name
     * falls back to one default effect.
     */
    public record ParticleCue(int tick, String particle, String anchor, int count, double spread, double speed, double yOffset) {
    }

    /**
     * Amplitude fades linearly from full at startTick to zero at endTick, and overlapping shakes
     * add together.
     */
    public record CameraShake(int startTick, int endTick, double amplitude, double frequency) {
    }

    /**
     * Only the low 24 bits of color are used. alpha runs 0..1 and is shaped by easing: fade_in,
     * constant, or fade_out for anything else.
     */
    public record ScreenTint(int startTick, int endTick, int color, double alpha, String easing) {
    }

    /**
     * type chooses either a world effect spawned once at tick or a screen overlay drawn every
     * frame for durationTicks. radius, strength and count are raised to per-type minimums.
     */
    public record VfxCue(int tick, int durationTicks, String type, String anchor, int color, double alpha, double radius, double strength, int count) {
    }

    /**
     * Position at local time t is origin plus velocity times t with a downward t squared term, and
     * spin gives degrees per tick on each axis.
     */
    private record FlyingBlock(class_2680 state, class_243 origin, class_243 velocity, int startTick, int durationTicks, double size, class_243 spin) {
    }

    /**
     * A two-segment line start to mid to end, drawn as dark lines; alpha is its starting opacity.
     */
    private record GroundCrack(class_243 start, class_243 mid, class_243 end, int startTick, int durationTicks, double alpha) {
    }

    /**
     * A flat strip centred at center and turned by yaw, built by addGroundScar.
     */
    private record GroundScar(class_243 center, float yaw, double length, double width, int startTick, int durationTicks) {
    }

    private record GroundCrater(class_243 center, double radius, float yaw, int startTick, int durationTicks) {
    }

    private record CameraFrame(double side, double back, double height, double lookHeight, double fovMultiplier, String originAnchor, String lookAnchor) {
    }

    /**
     * Per-cutscene settings. start clamps the numeric fields instead of rejecting out-of-range
     * values.
     */
    public record Options(boolean attackerOnly, boolean cinematicBars, boolean hideHud, boolean headBoneCamera,
                          boolean lockControls, boolean hideRightHandItem, int flashTicks, int approachTicks,
                          int headCameraTick, int fovTick, int middleFingerTick, double fovMultiplier,
                          double cameraDistance, int slowMotionStartTick, int slowMotionEndTick, double slowMotionScale) {
        /**
         * attackerOnly also turns on hideRightHandItem and the 1.2 solo fov. Letterbox bars and
         * control locking are on, HUD hiding and the head-bone camera are off, and slow motion is
         * disabled by an empty 0..0 span.
         */
        public static Options defaults(boolean attackerOnly) {
            return new Options(attackerOnly, true, false, false, true, attackerOnly, DEFAULT_FLASH_TICKS,
                    DEFAULT_SOLO_APPROACH_TICKS, DEFAULT_SOLO_HEAD_CAMERA_TICK, DEFAULT_SOLO_FOV_TICK,
                    DEFAULT_SOLO_MIDDLE_FINGER_TICK, attackerOnly ? DEFAULT_SOLO_FOV_MULTIPLIER : 1.0,
                    DEFAULT_SOLO_CAMERA_DISTANCE, 0, 0, 1.0);
        }
    }

    /**
     * Quick-time window from startTick to endTick inclusive, in cutscene ticks. pauseTick is the
     * frame the attacking player freezes on after success. The success animation loops over
     * successLoopStartTick..successLoopEndTick, and the failure animation starts at
     * failureOffsetTick.
     */
    public record Qte(boolean enabled, int startTick, int endTick, int pauseTick, int requiredPresses,
                      String successAnimation, int successLoopStartTick, int successLoopEndTick,
                      String failureAnimation, int failureOffsetTick, double pushbackBlocks, int flashTicks) {
        public static Qte disabled() {
            // enabled false turns off every quick-time path. The 0..1 loop span still gives a loop
            // length of 1 if it is read.
            return new Qte(false, 0, 0, 0, 2, "", 0, 1, "", 0, 0.0, 0);
        }
    }

    public enum AnimationActor {
        ATTACKER,
        VICTIM;

        /**
         * Case-insensitive. Any unknown name, including null, gives ATTACKER.
         */
        public static AnimationActor fromName(String name) {
            for (AnimationActor actor : values()) {
                if (actor.name().equalsIgnoreCase(name)) {
                    return actor;
                }
            }
            return ATTACKER;
        }
    }

    /**
     * offsetTick is the frame the animation starts from. speed is multiplied by the slow-motion
     * factor current when the step fires and is not updated afterwards.
     */
    public record AnimationStep(AnimationActor actor, String animation, int startTick, int offsetTick, double speed) {
    }

    /**
     * progress is the fraction of the way from soloStartPos to soloStopPos, and height is an extra
     * lift in blocks.
     */
    public record MovementKeyframe(int tick, double progress, double height, String easing) {
    }

    /**
     * Needs a non-empty list sorted by tick. Before the first keyframe or after the last, that
     * keyframe is held. Between two keyframes, each value is eased by the later keyframe's easing,
     * and the later keyframe's anchors apply to the whole segment. Keyframes at ticks 0 and 20
     * with side 2 and 4, linear, give side 3 at tick 10.
     */
    private static CameraFrame interpolateCamera(float tick) {
        CameraKeyframe first = cameraKeyframes.get(0);
        if (tick <= first.tick()) {
            return new CameraFrame(first.side(), first.back(), first.height(), first.lookHeight(), first.fovMultiplier(), first.originAnchor(), first.lookAnchor());
        }

        for (int i = 1; i < cameraKeyframes.size(); i++) {
            CameraKeyframe previous = cameraKeyframes.get(i - 1);
            CameraKeyframe next = cameraKeyframes.get(i);
            if (tick <= next.tick()) {
                // The span is at least 1, so two keyframes on the same tick do not divide by zero.
                double span = Math.max(1.0, next.tick() - previous.tick());
                double local = applyEasing((tick - previous.tick()) / span, next.easing());
                return new CameraFrame(
                        lerp(previous.side(), next.side(), local),
                        lerp(previous.back(), next.back(), local),
                        lerp(previous.height(), next.height(), local),
                        lerp(previous.lookHeight(), next.lookHeight(), local),
                        lerp(previous.fovMultiplier(), next.fovMultiplier(), local),
                        next.originAnchor(),
                        next.lookAnchor()
                );
            }
        }

        CameraKeyframe last = cameraKeyframes.get(cameraKeyframes.size() - 1);
        return new CameraFrame(last.side(), last.back(), last.height(), last.lookHeight(), last.fovMultiplier(), last.originAnchor(), last.lookAnchor());
    }

    /**
     * Progress is clamped to 0..1, so the result never overshoots either end.
     */
    private static double lerp(double start, double end, double progress) {
        return start + (end - start) * Math.max(0.0, Math.min(1.0, progress));
    }

    /**
     * Unknown or null names are linear. Progress is clamped first, so every curve maps 0 to 0 and
     * 1 to 1. easeInOutQuad gives 0.125 at 0.25 and 0.875 at 0.75.
     */
    private static double applyEasing(double progress, String easing) {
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
     * An open quick-time window overrides slow motion: with the window starting at 40, tick 50
     * maps to 40 + 10 × 0.35 = 43.5. Otherwise, with slow motion over 20..40 at 0.5, tick 30 maps
     * to 25 and tick 50 maps to 20 + 10 + 10 = 40. Time after the span keeps the shortened offset.
     */
    private static float getVisualTick(float tickDelta) {
        float tick = age + tickDelta;
        if (isQteWindowActive()) {
            return (float) (qte.startTick() + (tick - qte.startTick()) * QTE_SLOW_MOTION_SCALE);
        }
        if (slowMotionEndTick <= slowMotionStartTick || slowMotionScale >= 1.0) {
            return tick;
        }
        if (tick <= slowMotionStartTick) {
            return tick;
        }
        if (tick <= slowMotionEndTick) {
            return (float) (slowMotionStartTick + (tick - slowMotionStartTick) * slowMotionScale);
        }

        double slowedDuration = (slowMotionEndTick - slowMotionStartTick) * slowMotionScale;
        return (float) (slowMotionStartTick + slowedDuration + (tick - slowMotionEndTick));
    }

    private static List<AnimationStep> defaultAnimationSteps(String attackerAnimation, String victimAnimation) {
        // Blank names are left out, so an attacker-only call with no victim animation yields one
        // step.
        List<AnimationStep> steps = new ArrayList<>();
        if (!attackerAnimation.isBlank()) {
            steps.add(new AnimationStep(AnimationActor.ATTACKER, attackerAnimation, 0, 0, 1.0));
        }
        if (!victimAnimation.isBlank()) {
            steps.add(new AnimationStep(AnimationActor.VICTIM, victimAnimation, 0, 0, 1.0));
        }
        return List.copyOf(steps);
    }

    /**
     * Fires each step once, in list order, on the first call where age reaches its startTick.
     * Several steps due on the same tick all fire in that call.
     */
    private static void playDueAnimationSteps(class_310 client) {
        if (client.field_1687 == null) {
            return;
        }
        for (int i = 0; i < animationSteps.size(); i++) {
            if (triggeredAnimationSteps[i]) {
                continue;
            }
            AnimationStep step = animationSteps.get(i);
            if (age >= step.startTick()) {
                triggeredAnimationSteps[i] = true;
                playAnimationStep(client, step);
            }
        }
    }

    /**
     * A step with a blank name or no entity is consumed without effect, because the caller has
     * already marked it fired. Player entities in either role use FinisherAnimationPlayer. A
     * non-player entity is animated only as the victim, and MobAnimationPlayer is given the
     * remaining cutscene ticks plus 5 as the play length.
     */
    private static void playAnimationStep(class_310 client, AnimationStep step) {
        if (step.animation().isBlank() || client.field_1687 == null) {
            return;
        }
        class_1297 entity = step.actor() == AnimationActor.ATTACKER
                ? client.field_1687.method_8469(attackerId)
                : client.field_1687.method_8469(victimId);
        if (entity == null) {
            return;
        }
        float yaw = step.actor() == AnimationActor.ATTACKER ? soloYaw : oppositeYaw(soloYaw);
        double speed = step.speed() * currentSlowMotionMultiplier();
        if (entity instanceof class_1657 player) {
            forceFacing(player, yaw);
            FinisherAnimationPlayer.play(player, step.animation(), step.offsetTick(), speed);
        } else if (step.actor() == AnimationActor.VICTIM && entity instanceof class_1309 livingEntity) {
            forceFacing(livingEntity, yaw);
            MobAnimationPlayer.play(livingEntity, step.animation(), step.offsetTick(), Math.max(1, durationTicks - age + 5), speed);
        }
    }

    /**
     * Returns 0.35 inside an open quick-time window, the configured scale inside the slow-motion
     * span checked on whole ticks, and 1 otherwise.
     */
    private static double currentSlowMotionMultiplier() {
        if (isQteWindowActive()) {
            return QTE_SLOW_MOTION_SCALE;
        }
        return slowMotionEndTick > slowMotionStartTick && age >= slowMotionStartTick && age <= slowMotionEndTick
                ? slowMotionScale
                : 1.0;
    }

    /**
     * Fires due cues in a fixed order: sounds, stop-sound cues, particles, then VFX. A cue at tick
     * 0 or less fires on the first tick after start, because start does not call this method.
     */
    private static void triggerDueCues(class_310 client) {
        if (client.field_1687 == null) {
            return;
        }
        for (int i = 0; i < soundCues.size(); i++) {
            if (triggeredSoundCues[i] || age < soundCues.get(i).tick()) {
                continue;
            }
            triggeredSoundCues[i] = true;
            playSoundCue(client, soundCues.get(i));
        }
        for (int i = 0; i < stopSoundCues.size(); i++) {
            if (triggeredStopSoundCues[i] || age < stopSoundCues.get(i).tick()) {
                continue;
            }
            triggeredStopSoundCues[i] = true;
            stopSoundCue(client, stopSoundCues.get(i));
        }
        for (int i = 0; i < particleCues.size(); i++) {
            if (triggeredParticleCues[i] || age < particleCues.get(i).tick()) {
                continue;
            }
            triggeredParticleCues[i] = true;
            spawnParticleCue(client, particleCues.get(i));
        }
        for (int i = 0; i < vfxCues.size(); i++) {
            if (triggeredVfxCues[i] || age < vfxCues.get(i).tick()) {
                continue;
            }
            triggeredVfxCues[i] = true;
            spawnVfxCue(client, vfxCues.get(i));
        }
    }

    /**
     * Plays at the anchor position taken when the cue fires, so the sound does not follow the
     * entity afterwards. The instance is stored in TRACKED_SOUNDS so stop cues and the next start
     * or stop can end it.
     */
    private static void playSoundCue(class_310 client, SoundCue cue) {
        class_2960 id = class_2960.method_12829(cue.sound());
        if (id == null) {
            return;
        }
        class_243 pos = anchorPos(client, cue.anchor());
        class_1113 instance = new class_1109(id, class_3419.field_15248, cue.volume(), cue.pitch(), class_1113.method_43221(), false, 0,
                class_1113.class_1114.field_5476, pos.field_1352, pos.field_1351, pos.field_1350, false);
        client.method_1483().method_4873(instance);
        rememberTrackedSound(cue.sound(), id, instance);
    }

    /**
     * Stops in three ways, so one cue catches the sound however it was named. It ends tracked
     * instances under the cue text and the parsed id, stops by id in one category and again with a
     * null category, then does the same for the derived file id when it differs. The logged count
     * covers tracked instances only.
     */
    private static void stopSoundCue(class_310 client, StopSoundCue cue) {
        class_2960 id = class_2960.method_12829(cue.sound());
        if (id == null) {
            return;
        }
        int stopped = stopTrackedSounds(client, cue.sound());
        stopped += stopTrackedSounds(client, id.toString());
        stopSoundId(client, id);
        class_2960 resolvedSoundId = resolvedSoundFileId(id);
        if (resolvedSoundId != null && !resolvedSoundId.equals(id)) {
            stopped += stopTrackedSounds(client, resolvedSoundId.toString());
            stopSoundId(client, resolvedSoundId);
            FinishersMod.LOGGER.info(
                    "Stopped finisher sound {} using event id {} and resolved file id {} ({} tracked instance(s))",
                    cue.sound(),
                    id,
                    resolvedSoundId,
                    stopped
            );
            return;
        }
        FinishersMod.LOGGER.info("Stopped finisher sound {} ({} tracked instance(s))", cue.sound(), stopped);
    }

    /**
     * Registers the instance under each available name; the file-id key is added only when the id
     * path contains a dot.
     */
    private static void rememberTrackedSound(String cueSound, class_2960 id, class_1113 instance) {
        rememberTrackedSound(cueSound, instance);
        rememberTrackedSound(id.toString(), instance);
        class_2960 resolvedSoundId = resolvedSoundFileId(id);
        if (resolvedSoundId != null) {
            rememberTrackedSound(resolvedSoundId.toString(), instance);
        }
    }

    private static void rememberTrackedSound(String key, class_1113 instance) {
        // Blank keys are skipped, so a cue with an empty sound string adds nothing under that key.
        if (key == null || key.isBlank()) {
            return;
        }
        TRACKED_SOUNDS.computeIfAbsent(soundKey(key), ignored -> new ArrayList<>()).add(instance);
    }

    /**
     * The key's list is removed before stopping, so a second stop for the same key returns 0. An
     * instance that is also stored under other keys stays listed there until those keys are
     * stopped or cleared.
     */
    private static int stopTrackedSounds(class_310 client, String key) {
        if (key == null || key.isBlank()) {
            return 0;
        }
        List<class_1113> instances = TRACKED_SOUNDS.remove(soundKey(key));
        if (instances == null || instances.isEmpty()) {
            return 0;
        }
        int stopped = 0;
        for (class_1113 instance : instances) {
            client.method_1483().method_4870(instance);
            stopped++;
        }
        return stopped;
    }

    /**
     * Distinct instances are collected first because one instance may sit under several keys. The
     * map is cleared before the stops run.
     */
    private static void stopAllTrackedSounds(class_310 client) {
        if (TRACKED_SOUNDS.isEmpty()) {
            return;
        }
        List<class_1113> instances = new ArrayList<>();
        for (List<class_1113> keyedInstances : TRACKED_SOUNDS.values()) {
            for (class_1113 instance : keyedInstances) {
                if (!instances.contains(instance)) {
                    instances.add(instance);
                }
            }
        }
        TRACKED_SOUNDS.clear();
        for (class_1113 instance : instances) {
            client.method_1483().method_4870(instance);
        }
    }

    /**
     * Lower-cases with Locale.ROOT, so keys compare the same on every system locale.
     */
    private static String soundKey(String sound) {
        return sound.toLowerCase(Locale.ROOT);
    }

    private static void stopSoundId(class_310 client, class_2960 id) {
        client.method_1483().method_4875(id, class_3419.field_15248);
        client.method_1483().method_4875(id, null);
    }

    /**
     * Turns the last dot of the path into a slash and keeps the namespace, so path a.b.c becomes
     * a.b/c. Returns null when the path has no dot or ends with one.
     */
    private static class_2960 resolvedSoundFileId(class_2960 eventId) {
        String path = eventId.method_12832();
        int lastDot = path.lastIndexOf('.');
        if (lastDot < 0 || lastDot == path.length() - 1) {
            return null;
        }
        return new class_2960(eventId.method_12836(), path.substring(0, lastDot) + "/" + path.substring(lastDot + 1));
    }

    /**
     * Called only from triggerDueCues, after that method has checked the world. Vertical spread
     * is 65% of the horizontal spread. A count of 0 or less spawns nothing.
     */
    private static void spawnParticleCue(class_310 client, ParticleCue cue) {
        class_2394 effect = particleEffect(cue.particle());
        class_243 pos = anchorPos(client, cue.anchor()).method_1031(0.0, cue.yOffset(), 0.0);
        for (int i = 0; i < cue.count(); i++) {
            double x = pos.field_1352 + randomSigned(cue.spread());
            double y = pos.field_1351 + randomSigned(cue.spread() * 0.65);
            double z = pos.field_1350 + randomSigned(cue.spread());
            // Each velocity component is an independent value within plus or minus the cue speed.
            client.field_1687.method_8406(effect, x, y, z, randomSigned(cue.speed()), randomSigned(cue.speed()), randomSigned(cue.speed()));
        }
    }

    /**
     * Only world-effect types are handled here. Screen types such as speed_lines fall into the
     * empty default and are drawn by renderVfxOverlays instead, and type matching ignores case.
     */
    private static void spawnVfxCue(class_310 client, VfxCue cue) {
        if (client.field_1687 == null) {
            return;
        }

        switch (cue.type().toLowerCase(Locale.ROOT)) {
            case "shockwave" -> spawnParticleRing(client, cue, class_2398.field_11204);
            case "dust_ring" -> spawnParticleRing(client, cue, class_2398.field_11203);
            case "slash_spark" -> spawnSlashSpark(client, cue);
            case "impact_burst" -> spawnImpactBurst(client, cue);
            case "ground_debris" -> spawnGroundDebris(client, cue);
            case "air_burst" -> spawnAirBurst(client, cue);
            case "flying_blocks" -> spawnFlyingBlocks(client, cue);
            case "ground_crack" -> spawnGroundCracks(client, cue);
            case "ground_crater" -> spawnGroundCrater(client, cue);
            default -> {
            }
        }
    }

    /**
     * Places at least 8 particles evenly on a circle 0.55 blocks below the anchor, each moving
     * outward at 0.038 times strength. Every second one adds a slower smoke particle at 58% of the
     * radius, and strength above 1.1 adds one particle at the centre.
     */
    private static void spawnParticleRing(class_310 client, VfxCue cue, class_2394 effect) {
        class_243 center = anchorPos(client, cue.anchor())
                .method_1031(0.0, -0.55, 0.0);
        int count = Math.max(8, cue.count());
        double radius = Math.max(0.15, cue.radius());
        double speed = 0.038 * Math.max(0.2, cue.strength());
        for (int i = 0; i < count; i++) {
            double angle = (Math.PI * 2.0 * i) / count;
            class_243 direction = new class_243(Math.cos(angle), 0.0, Math.sin(angle));
            class_243 pos = center.method_1019(direction.method_1021(radius));
            client.field_1687.method_8406(effect, pos.field_1352, pos.field_1351, pos.field_1350,
                    direction.field_1352 * speed, 0.012, direction.field_1350 * speed);
            if (i % 2 == 0) {
                class_243 inner = center.method_1019(direction.method_1021(radius * 0.58));
                client.field_1687.method_8406(class_2398.field_11251, inner.field_1352, inner.field_1351 + 0.04, inner.field_1350,
                        direction.field_1352 * speed * 0.55, 0.018, direction.field_1350 * speed * 0.55);
            }
        }
        if (cue.strength() > 1.1) {
            client.field_1687.method_8406(class_2398.field_11236, center.field_1352, center.field_1351 + 0.25, center.field_1350, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Draws an arc across the line between the two entities. sweep runs from -1 to 1 along the
     * side vector, scaled by 1.15 times the radius. Height follows 0.28 + 0.82 × sin(πt), so it is
     * 0.28 at the ends and 1.10 in the middle. Velocity pushes each spark further along its side,
     * with extra particles on every third and fifth index.
     */
    private static void spawnSlashSpark(class_310 client, VfxCue cue) {
        class_243 center = anchorPos(client, cue.anchor());
        class_1297 attacker = client.field_1687 == null ? null : client.field_1687.method_8469(attackerId);
        class_1297 victim = client.field_1687 == null ? null : client.field_1687.method_8469(victimId);
        class_243 forward = entityCenter(victim).method_1020(entityCenter(attacker));
        // When the two centres coincide, for example when both entities are missing and both give
        // the origin, the solo yaw supplies the direction.
        if (forward.method_1027() < 0.00001) {
            forward = class_243.method_1030(0.0F, soloYaw);
        } else {
            forward = forward.method_1029();
        }
        class_243 side = new class_243(-forward.field_1350, 0.0, forward.field_1352).method_1029();
        int count = Math.max(10, cue.count());
        double arc = Math.max(0.25, cue.radius());
        double speed = 0.045 * Math.max(0.2, cue.strength());
        client.field_1687.method_8406(class_2398.field_11227, center.field_1352, center.field_1351 + 0.45, center.field_1350, 0.0, 0.0, 0.0);
        for (int i = 0; i < count; i++) {
            double t = count <= 1 ? 0.5 : (double) i / (count - 1);
            double sweep = (t - 0.5) * 2.0;
            class_243 pos = center
                    .method_1019(side.method_1021(sweep * arc * 1.15))
                    .method_1031(0.0, 0.28 + Math.sin(t * Math.PI) * 0.82, 0.0)
                    .method_1019(forward.method_1021(randomSigned(0.12)));
            client.field_1687.method_8406(class_2398.field_11208, pos.field_1352, pos.field_1351, pos.field_1350,
                    side.field_1352 * sweep * speed, randomSigned(speed), side.field_1350 * sweep * speed);
            if (i % 3 == 0) {
                client.field_1687.method_8406(class_2398.field_11205, pos.field_1352, pos.field_1351, pos.field_1350,
                        randomSigned(speed), randomSigned(speed), randomSigned(speed));
            }
            if (i % 5 == 0) {
                client.field_1687.method_8406(class_2398.field_17909, pos.field_1352, pos.field_1351, pos.field_1350, 0.0, 0.0, 0.0);
            }
        }
    }

    /**
     * Two particles always appear at the centre, and a third when strength exceeds 1.15. Then
     * count particles are jittered within plus or minus the radius; every second adds one with an
     * upward vertical speed, and every third adds a slower one in a tighter spread.
     */
    private static void spawnImpactBurst(class_310 client, VfxCue cue) {
        class_243 center = anchorPos(client, cue.anchor());
        int count = Math.max(8, cue.count());
        double spread = Math.max(0.08, cue.radius());
        double speed = 0.075 * Math.max(0.2, cue.strength());
        client.field_1687.method_8406(class_2398.field_17909, center.field_1352, center.field_1351, center.field_1350, 0.0, 0.0, 0.0);
        client.field_1687.method_8406(class_2398.field_11227, center.field_1352, center.field_1351, center.field_1350, 0.0, 0.0, 0.0);
        if (cue.strength() > 1.15) {
            client.field_1687.method_8406(class_2398.field_11236, center.field_1352, center.field_1351, center.field_1350, 0.0, 0.0, 0.0);
        }
        for (int i = 0; i < count; i++) {
            client.field_1687.method_8406(class_2398.field_11205, center.field_1352 + randomSigned(spread), center.field_1351 + randomSigned(spread), center.field_1350 + randomSigned(spread),
                    randomSigned(speed), randomSigned(speed), randomSigned(speed));
            if (i % 2 == 0) {
                client.field_1687.method_8406(class_2398.field_11209, center.field_1352 + randomSigned(spread), center.field_1351 + randomSigned(spread), center.field_1350 + randomSigned(spread),
                        randomSigned(speed), Math.abs(randomSigned(speed)), randomSigned(speed));
            }
            if (i % 3 == 0) {
                client.field_1687.method_8406(class_2398.field_11203, center.field_1352 + randomSigned(spread * 0.65), center.field_1351 + randomSigned(spread * 0.65), center.field_1350 + randomSigned(spread * 0.65),
                        randomSigned(speed * 0.4), randomSigned(speed * 0.4), randomSigned(speed * 0.4));
            }
        }
    }

    /**
     * Uses the ground block's state for block particles when one is found in the column below, and
     * a plain particle otherwise. Count is 1.55 times the cue count but at least 18, so 20 gives
     * 31.
     */
    private static void spawnGroundDebris(class_310 client, VfxCue cue) {
        class_243 center = anchorPos(client, cue.anchor());
        class_2680 state = groundBlockState(client, center);
        class_2394 particleData = state == null
                ? class_2398.field_11203
                : new class_2388(class_2398.field_11217, state);
        int count = Math.max(18, (int) Math.round(cue.count() * 1.55));
        double radius = Math.max(0.25, cue.radius());
        double strength = Math.max(0.25, cue.strength());
        double speed = 0.060 * strength;
        class_243 ground = center.method_1031(0.0, -0.62, 0.0);

        for (int i = 0; i < count; i++) {
            double angle = EFFECT_RANDOM.nextDouble() * Math.PI * 2.0;
            // Taking the square root of a uniform value spreads the points evenly over the disc
            // area instead of bunching them at the centre.
            double distance = radius * Math.sqrt(EFFECT_RANDOM.nextDouble());
            class_243 direction = new class_243(Math.cos(angle), 0.0, Math.sin(angle));
            class_243 pos = ground.method_1019(direction.method_1021(distance));
            double up = 0.075 + EFFECT_RANDOM.nextDouble() * speed * 2.4;
            client.field_1687.method_8406(particleData, pos.field_1352, pos.field_1351 + 0.08, pos.field_1350,
                    direction.field_1352 * speed, up, direction.field_1350 * speed);

            if (i % 3 == 0) {
                client.field_1687.method_8406(class_2398.field_11204, pos.field_1352, pos.field_1351 + 0.04, pos.field_1350,
                        direction.field_1352 * speed * 0.45, 0.022, direction.field_1350 * speed * 0.45);
            }
            if (i % 5 == 0) {
                client.field_1687.method_8406(class_2398.field_11237, pos.field_1352, pos.field_1351 + 0.12, pos.field_1350,
                        direction.field_1352 * speed * 0.25, 0.025, direction.field_1350 * speed * 0.25);
            }
        }
    }

    /**
     * Lays particles along the forward axis from -0.9 to +0.9 times the radius, weaving sideways
     * on a sine wave that also shifts with age, and lifts each 0.15 to 1.4 blocks. Each one moves
     * away from the anchor at 0.035 times strength, with its vertical speed quartered when
     * spawned.
     */
    private static void spawnAirBurst(class_310 client, VfxCue cue) {
        class_243 center = anchorPos(client, cue.anchor());
        class_1297 attacker = client.field_1687 == null ? null : client.field_1687.method_8469(attackerId);
        class_1297 victim = client.field_1687 == null ? null : client.field_1687.method_8469(victimId);
        class_243 forward = entityCenter(victim).method_1020(entityCenter(attacker));
        if (forward.method_1027() < 0.00001) {
            forward = class_243.method_1030(0.0F, soloYaw);
        } else {
            forward = forward.method_1029();
        }
        class_243 side = new class_243(-forward.field_1350, 0.0, forward.field_1352).method_1029();
        int count = Math.max(16, cue.count());
        double radius = Math.max(0.30, cue.radius());
        double speed = 0.035 * Math.max(0.25, cue.strength());

        for (int i = 0; i < count; i++) {
            double t = (double) i / Math.max(1, count - 1);
            double sideWave = Math.sin(t * Math.PI * 4.0 + age * 0.2);
            class_243 offset = side.method_1021(sideWave * radius)
                    .method_1019(forward.method_1021((t - 0.5) * radius * 1.8))
                    .method_1031(0.0, 0.15 + EFFECT_RANDOM.nextDouble() * 1.25, 0.0);
            class_243 pos = center.method_1019(offset);
            // A zero offset cannot be normalised, so that particle moves along forward instead.
            class_243 velocity = offset.method_1027() < 0.00001
                    ? forward.method_1021(speed)
                    : offset.method_1029().method_1021(speed);

            client.field_1687.method_8406(class_2398.field_11204, pos.field_1352, pos.field_1351, pos.field_1350,
                    velocity.field_1352, velocity.field_1351 * 0.25, velocity.field_1350);
            if (i % 4 == 0) {
                client.field_1687.method_8406(class_2398.field_11203, pos.field_1352, pos.field_1351, pos.field_1350,
                        velocity.field_1352 * 0.6, velocity.field_1351 * 0.25, velocity.field_1350 * 0.6);
            }
        }
    }

    /**
     * Stores block entries in FLYING_BLOCKS instead of spawning particles, and spawns nothing when
     * no ground block is found. Count is 2.25 times the cue count and at least 10, each block
     * lives at least 12 ticks, and start distances fall between 18% and 100% of the radius.
     */
    private static void spawnFlyingBlocks(class_310 client, VfxCue cue) {
        class_243 center = anchorPos(client, cue.anchor());
        class_2680 state = groundBlockState(client, center);
        if (state == null) {
            return;
        }

        int count = Math.max(10, (int) Math.round(cue.count() * 2.25));
        double radius = Math.max(0.30, cue.radius());
        double strength = Math.max(0.25, cue.strength());
        int duration = Math.max(12, cue.durationTicks());
        class_243 ground = center.method_1031(0.0, -0.50, 0.0);

        for (int i = 0; i < count; i++) {
            double angle = EFFECT_RANDOM.nextDouble() * Math.PI * 2.0;
            double distance = radius * (0.18 + EFFECT_RANDOM.nextDouble() * 0.82);
            class_243 direction = new class_243(Math.cos(angle), 0.0, Math.sin(angle));
            class_243 origin = ground.method_1019(direction.method_1021(distance));
            class_243 velocity = direction
                    .method_1021(0.035 + EFFECT_RANDOM.nextDouble() * 0.065 * strength)
                    .method_1031(0.0, 0.14 + EFFECT_RANDOM.nextDouble() * 0.12 * strength, 0.0);
            double size = 0.34 + EFFECT_RANDOM.nextDouble() * 0.34 * Math.min(2.1, strength);
            class_243 spin = new class_243(
                    randomSigned(14.0),
                    randomSigned(18.0),
                    randomSigned(14.0)
            );
            FLYING_BLOCKS.add(new FlyingBlock(state, origin, velocity, age, duration, size, spin));
        }
    }

    /**
     * Adds one crater patch, a ring of scars and a spray of block particles. The scar count is
     * half the cue count clamped to 4..12: count 10 gives 5, count 40 gives 12, and count 0 gives
     * 4.
     */
    private static void spawnGroundCrater(class_310 client, VfxCue cue) {
        class_243 center = anchorPos(client, cue.anchor())
                .method_1031(0.0, -0.56, 0.0);
        double radius = Math.max(0.35, cue.radius());
        int duration = Math.max(18, cue.durationTicks());
        GROUND_CRATERS.add(new GroundCrater(
                center.method_1031(0.0, 0.025, 0.0),
                radius,
                (float) randomSigned(180.0),
                age,
                duration
        ));

        int scars = Math.max(4, Math.min(12, cue.count() / 2));
        for (int i = 0; i < scars; i++) {
            double angle = ((Math.PI * 2.0 * i) / scars) + randomSigned(0.35);
            class_243 direction = new class_243(Math.cos(angle), 0.0, Math.sin(angle));
            class_243 side = new class_243(-direction.field_1350, 0.0, direction.field_1352);
            class_243 start = center.method_1019(direction.method_1021(radius * 0.20)).method_1031(0.0, 0.04, 0.0);
            class_243 end = center
                    .method_1019(direction.method_1021(radius * (0.58 + EFFECT_RANDOM.nextDouble() * 0.50)))
                    .method_1019(side.method_1021(randomSigned(radius * 0.13)))
                    .method_1031(0.0, 0.04, 0.0);
            addGroundScar(start, end, age, duration, 0.060 + EFFECT_RANDOM.nextDouble() * 0.040);
        }

        // The ground lookup starts from the already-lowered centre, so it searches a little lower
        // than the anchor itself.
        class_2680 state = groundBlockState(client, center);
        class_2394 particleData = state == null
                ? class_2398.field_11203
                : new class_2388(class_2398.field_11217, state);
        int count = Math.max(18, cue.count());
        double speed = 0.050 * Math.max(0.4, cue.strength());
        for (int i = 0; i < count; i++) {
            double angle = EFFECT_RANDOM.nextDouble() * Math.PI * 2.0;
            class_243 direction = new class_243(Math.cos(angle), 0.0, Math.sin(angle));
            class_243 pos = center.method_1019(direction.method_1021(radius * (0.25 + EFFECT_RANDOM.nextDouble() * 0.70)));
            client.field_1687.method_8406(particleData, pos.field_1352, pos.field_1351 + 0.12, pos.field_1350,
                    direction.field_1352 * speed, 0.040 + EFFECT_RANDOM.nextDouble() * 0.080, direction.field_1350 * speed);
            if (i % 3 == 0) {
                client.field_1687.method_8406(class_2398.field_11204, pos.field_1352, pos.field_1351 + 0.08, pos.field_1350,
                        direction.field_1352 * speed * 0.35, 0.018, direction.field_1350 * speed * 0.35);
            }
        }
    }

    /**
     * Each crack leaves the centre in an evenly spaced, slightly jittered direction, bends once at
     * its midpoint, and gets two scar strips along its segments. Count is 1.45 times the cue count
     * but at least 7, so count 4 gives round(5.8) = 6, which is raised to 7.
     */
    private static void spawnGroundCracks(class_310 client, VfxCue cue) {
        class_243 center = anchorPos(client, cue.anchor())
                .method_1031(0.0, -0.58, 0.0);
        int count = Math.max(7, (int) Math.round(cue.count() * 1.45));
        double radius = Math.max(0.50, cue.radius());
        int duration = Math.max(12, cue.durationTicks());

        for (int i = 0; i < count; i++) {
            double angle = ((Math.PI * 2.0 * i) / count) + randomSigned(0.25);
            class_243 direction = new class_243(Math.cos(angle), 0.0, Math.sin(angle));
            class_243 side = new class_243(-direction.field_1350, 0.0, direction.field_1352);
            double startDistance = 0.15 + EFFECT_RANDOM.nextDouble() * 0.22;
            double endDistance = radius * (0.55 + EFFECT_RANDOM.nextDouble() * 0.55);
            class_243 start = center.method_1019(direction.method_1021(startDistance)).method_1031(0.0, 0.035, 0.0);
            class_243 mid = center
                    .method_1019(direction.method_1021((startDistance + endDistance) * 0.50))
                    .method_1019(side.method_1021(randomSigned(radius * 0.08)))
                    .method_1031(0.0, 0.040, 0.0);
            class_243 end = center
                    .method_1019(direction.method_1021(endDistance))
                    .method_1019(side.method_1021(randomSigned(radius * 0.12)))
                    .method_1031(0.0, 0.035, 0.0);
            GROUND_CRACKS.add(new GroundCrack(start, mid, end, age, duration, 0.80 + EFFECT_RANDOM.nextDouble() * 0.45));
            addGroundScar(start, mid, age, duration, 0.055 + EFFECT_RANDOM.nextDouble() * 0.040);
            addGroundScar(mid, end, age, duration, 0.045 + EFFECT_RANDOM.nextDouble() * 0.035);
        }
    }

    /**
     * Converts a segment to a centre, yaw and length. Yaw is atan2 of x over z in degrees, so a
     * segment along +x gives 90. Length uses only the horizontal distance and is at least 0.18,
     * and the centre is raised 0.012 above the segment.
     */
    private static void addGroundScar(class_243 start, class_243 end, int startTick, int durationTicks, double width) {
        class_243 delta = end.method_1020(start);
        double length = Math.max(0.18, Math.sqrt(delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350));
        float yaw = (float) Math.toDegrees(Math.atan2(delta.field_1352, delta.field_1350));
        class_243 center = start.method_1019(end).method_1021(0.5).method_1031(0.0, 0.012, 0.0);
        GROUND_SCARS.add(new GroundScar(center, yaw, length, width, startTick, durationTicks));
    }

    /**
     * Checks the block column at floor(pos), from that level down through three more blocks, and
     * returns the first state for which method_26215 is false. Returns null when all four pass
     * that test or when no world exists.
     */
    private static class_2680 groundBlockState(class_310 client, class_243 pos) {
        if (client.field_1687 == null) {
            return null;
        }
        class_2338.class_2339 mutable = new class_2338.class_2339();
        int x = (int) Math.floor(pos.field_1352);
        int z = (int) Math.floor(pos.field_1350);
        int startY = (int) Math.floor(pos.field_1351);
        for (int y = startY; y >= startY - 3; y--) {
            mutable.method_10103(x, y, z);
            class_2680 state = client.field_1687.method_8320(mutable);
            if (!state.method_26215()) {
                return state;
            }
        }
        return null;
    }

    /**
     * Opacity falls to 35% of the crack's alpha over its life, and the outer segment is drawn at
     * 88% of that. Every crack goes into one line buffer, and positions are made relative to the
     * camera before drawing.
     */
    private static void renderGroundCracks(class_4587 matrices, class_4597 consumers, class_243 cameraPos, float tickDelta) {
        if (GROUND_CRACKS.isEmpty()) {
            return;
        }

        class_4588 vertices = consumers.getBuffer(class_1921.method_23594());
        class_4587.class_4665 entry = matrices.method_23760();
        for (GroundCrack crack : GROUND_CRACKS) {
            double local = age + tickDelta - crack.startTick();
            double progress = Math.max(0.0, Math.min(1.0, local / Math.max(1.0, crack.durationTicks())));
            float alpha = (float) Math.max(0.0, Math.min(1.0, crack.alpha() * (1.0 - progress * 0.65)));
            drawCrackSegment(vertices, entry, crack.start().method_1020(cameraPos), crack.mid().method_1020(cameraPos), alpha);
            drawCrackSegment(vertices, entry, crack.mid().method_1020(cameraPos), crack.end().method_1020(cameraPos), alpha * 0.88F);
        }
    }

    /**
     * Emits the two ends of one line with a near-black colour, the alpha as 0..255 and an upward
     * normal. Each segment needs exactly these two vertices, start then end.
     */
    private static void drawCrackSegment(class_4588 vertices, class_4587.class_4665 entry, class_243 start, class_243 end, float alpha) {
        vertices.method_22918(entry.method_23761(), (float) start.field_1352, (float) start.field_1351, (float) start.field_1350)
                .method_1336(8, 7, 6, Math.max(0, Math.min(255, Math.round(alpha * 255.0F))))
                .method_23763(entry.method_23762(), 0.0F, 1.0F, 0.0F)
                .method_1344();
        vertices.method_22918(entry.method_23761(), (float) end.field_1352, (float) end.field_1351, (float) end.field_1350)
                .method_1336(8, 7, 6, Math.max(0, Math.min(255, Math.round(alpha * 255.0F))))
                .method_23763(entry.method_23762(), 0.0F, 1.0F, 0.0F)
                .method_1344();
    }

    /**
     * Draws three flattened blocks per crater: a wide main patch and two thinner strips turned 18
     * and -63 degrees and set a few thousandths lower. All three shrink by up to 12% over the
     * crater's duration.
     */
    private static void renderGroundCraters(class_310 client, class_4587 matrices, class_4597 consumers, class_243 cameraPos, float tickDelta) {
        if (GROUND_CRATERS.isEmpty()) {
            return;
        }

        class_2680 craterState = class_2246.field_10458.method_9564();
        class_2680 edgeState = class_2246.field_10439.method_9564();
        for (GroundCrater crater : GROUND_CRATERS) {
            double local = age + tickDelta - crater.startTick();
            if (local < 0.0 || local > crater.durationTicks()) {
                continue;
            }

            double progress = Math.max(0.0, Math.min(1.0, local / Math.max(1.0, crater.durationTicks())));
            double fadeScale = 1.0 - progress * 0.12;
            renderFlatPatch(client, matrices, consumers, cameraPos, craterState,
                    crater.center(), crater.yaw(), crater.radius() * 1.15 * fadeScale, crater.radius() * 0.72 * fadeScale, 0.012);
            renderFlatPatch(client, matrices, consumers, cameraPos, edgeState,
                    crater.center().method_1031(0.0, -0.002, 0.0), crater.yaw() + 18.0F, crater.radius() * 1.35 * fadeScale, crater.radius() * 0.18 * fadeScale, 0.010);
            renderFlatPatch(client, matrices, consumers, cameraPos, edgeState,
                    crater.center().method_1031(0.0, -0.003, 0.0), crater.yaw() - 63.0F, crater.radius() * 1.05 * fadeScale, crater.radius() * 0.16 * fadeScale, 0.010);
        }
    }

    /**
     * Scars narrow by up to 20% and shorten by up to 8% over their duration; each is one flattened
     * block 0.018 high.
     */
    private static void renderGroundScars(class_310 client, class_4587 matrices, class_4597 consumers, class_243 cameraPos, float tickDelta) {
        if (GROUND_SCARS.isEmpty()) {
            return;
        }

        class_2680 scarState = class_2246.field_10458.method_9564();
        for (GroundScar scar : GROUND_SCARS) {
            double local = age + tickDelta - scar.startTick();
            if (local < 0.0 || local > scar.durationTicks()) {
                continue;
            }

            double progress = Math.max(0.0, Math.min(1.0, local / Math.max(1.0, scar.durationTicks())));
            double width = scar.width() * (1.0 - progress * 0.20);
            double length = scar.length() * (1.0 - progress * 0.08);
            renderFlatPatch(client, matrices, consumers, cameraPos, scarState,
                    scar.center(), scar.yaw(), length, width, 0.018);
        }
    }

    /**
     * Draws one block model as a thin box. It translates to the camera-relative centre, turns by
     * yaw, scales to length by height by width, then shifts by half a unit so the unit block is
     * centred on that point. The push and pop must stay paired, or later draws would inherit this
     * transform.
     */
    private static void renderFlatPatch(class_310 client, class_4587 matrices, class_4597 consumers, class_243 cameraPos,
                                        class_2680 state, class_243 center, float yaw, double length, double width, double height) {
        matrices.method_22903();
        matrices.method_22904(center.field_1352 - cameraPos.field_1352, center.field_1351 - cameraPos.field_1351, center.field_1350 - cameraPos.field_1350);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(yaw));
        matrices.method_22905((float) length, (float) height, (float) width);
        matrices.method_22904(-0.5, -0.5, -0.5);
        client.method_1541().method_3353(
                state,
                matrices,
                consumers,
                15728880,
                class_4608.field_21444
        );
        matrices.method_22909();
    }

    /**
     * Position at local time t is origin plus velocity times t, with 0.0028 × t squared taken off
     * the height, so t = 10 drops it 0.28 blocks. Each axis turns by its spin value times t
     * degrees, and the block shrinks to 75% of its size by the end.
     */
    private static void renderFlyingBlocks(class_310 client, class_4587 matrices, class_4597 consumers, class_243 cameraPos, float tickDelta) {
        if (FLYING_BLOCKS.isEmpty()) {
            return;
        }

        for (FlyingBlock block : FLYING_BLOCKS) {
            double local = age + tickDelta - block.startTick();
            if (local < 0.0 || local > block.durationTicks()) {
                continue;
            }

            class_243 pos = block.origin()
                    .method_1019(block.velocity().method_1021(local))
                    .method_1031(0.0, -0.0028 * local * local, 0.0);
            double progress = Math.max(0.0, Math.min(1.0, local / Math.max(1.0, block.durationTicks())));
            double scale = block.size() * (1.0 - progress * 0.25);

            matrices.method_22903();
            matrices.method_22904(pos.field_1352 - cameraPos.field_1352, pos.field_1351 - cameraPos.field_1351, pos.field_1350 - cameraPos.field_1350);
            matrices.method_22907(class_7833.field_40714.rotationDegrees((float) (block.spin().field_1352 * local)));
            matrices.method_22907(class_7833.field_40716.rotationDegrees((float) (block.spin().field_1351 * local)));
            matrices.method_22907(class_7833.field_40718.rotationDegrees((float) (block.spin().field_1350 * local)));
            matrices.method_22905((float) scale, (float) scale, (float) scale);
            matrices.method_22904(-0.5, -0.5, -0.5);
            client.method_1541().method_3353(
                    block.state(),
                    matrices,
                    consumers,
                    15728880,
                    class_4608.field_21444
            );
            matrices.method_22909();
        }
    }

    /**
     * Uniform value from -range to range; a range of 0 gives 0.
     */
    private static double randomSigned(double range) {
        return (EFFECT_RANDOM.nextDouble() * 2.0 - 1.0) * range;
    }

    /**
     * Case-insensitive, with an optional minecraft: prefix removed. Null or unlisted names return
     * the default effect.
     */
    private static class_2394 particleEffect(String name) {
        String key = name == null ? "" : name.toLowerCase(Locale.ROOT);
        if (key.startsWith("minecraft:")) {
            key = key.substring("minecraft:".length());
        }
        return switch (key) {
            case "smoke" -> class_2398.field_11251;
            case "flash" -> class_2398.field_17909;
            case "explosion" -> class_2398.field_11236;
            case "enchanted_hit" -> class_2398.field_11208;
            case "damage_indicator" -> class_2398.field_11209;
            case "poof" -> class_2398.field_11203;
            case "sweep_attack" -> class_2398.field_11227;
            case "cloud" -> class_2398.field_11204;
            default -> class_2398.field_11205;
        };
    }

    /**
     * Tick-time anchors that use current, uninterpolated positions. Here attacker and victim mean
     * the entity centre, unlike cameraAnchorBase where they mean the feet. Unknown and null
     * anchors use the midpoint of the two centres; with one entity missing the other's point is
     * used, and with both missing the origin.
     */
    private static class_243 anchorPos(class_310 client, String anchor) {
        class_1297 attacker = client.field_1687 == null ? null : client.field_1687.method_8469(attackerId);
        class_1297 victim = client.field_1687 == null ? null : client.field_1687.method_8469(victimId);
        String key = anchor == null ? "midpoint" : anchor.toLowerCase(Locale.ROOT);
        return switch (key) {
            case "attacker" -> entityCenter(attacker);
            case "attacker_feet" -> entityFeet(attacker);
            case "attacker_head" -> entityHead(attacker);
            case "victim" -> entityCenter(victim);
            case "victim_feet" -> entityFeet(victim);
            case "victim_head" -> entityHead(victim);
            case "midpoint_ground" -> {
                class_243 attackerPos = entityFeet(attacker);
                class_243 victimPos = entityFeet(victim);
                yield attacker == null ? victimPos : victim == null ? attackerPos : attackerPos.method_1019(victimPos).method_1021(0.5);
            }
            default -> {
                class_243 attackerPos = entityCenter(attacker);
                class_243 victimPos = entityCenter(victim);
                yield attacker == null ? victimPos : victim == null ? attackerPos : attackerPos.method_1019(victimPos).method_1021(0.5);
            }
        };
    }

    /**
     * Render-time anchors interpolated with tickDelta. The victim_visual keys add the victim
     * animation's root offset, so the camera follows where the animated body is drawn instead of
     * the entity's own position.
     */
    private static class_243 cameraAnchorBase(class_1297 attacker, class_1297 victim, String anchor, float tickDelta) {
        String key = anchor == null ? "midpoint" : anchor.toLowerCase(Locale.ROOT);
        return switch (key) {
            case "attacker" -> entityFeet(attacker, tickDelta);
            case "attacker_center" -> entityCenter(attacker, tickDelta);
            case "attacker_head" -> entityHead(attacker, tickDelta);
            case "victim" -> entityFeet(victim, tickDelta);
            case "victim_center" -> entityCenter(victim, tickDelta);
            case "victim_head" -> entityHead(victim, tickDelta);
            case "victim_visual" -> entityFeet(victim, tickDelta)
                    .method_1019(victimVisualRootOffset(victim, tickDelta));
            case "victim_visual_center" -> entityCenter(victim, tickDelta)
                    .method_1019(victimVisualRootOffset(victim, tickDelta));
            case "victim_visual_head" -> entityHead(victim, tickDelta)
                    .method_1019(victimVisualRootOffset(victim, tickDelta));
            default -> {
                class_243 attackerPos = entityFeet(attacker, tickDelta);
                class_243 victimPos = entityFeet(victim, tickDelta);
                yield attacker == null ? victimPos : victim == null ? attackerPos : attackerPos.method_1019(victimPos).method_1021(0.5);
            }
        };
    }

    /**
     * Reads the root bone position on the slowed visual tick and converts pixels to blocks by
     * dividing by 16. Pixel x is applied along the negated side vector, y straight up, and z along
     * the negated horizontal facing. Returns zero when there is no victim or no loaded animation.
     */
    private static class_243 victimVisualRootOffset(class_1297 victim, float tickDelta) {
        if (victim == null || victimCameraAnimation == null) {
            return class_243.field_1353;
        }

        BlockbenchAnimation.Vector position = victimCameraAnimation.getTransform("evrything", getVisualTick(tickDelta)).positionPixels();
        class_243 forward = class_243.method_1030(0.0F, victim.method_5705(tickDelta));
        // The vertical part is removed so only the horizontal facing counts; if nothing is left,
        // +z is used.
        forward = new class_243(forward.field_1352, 0.0, forward.field_1350);
        if (forward.method_1027() < 0.00001) {
            forward = new class_243(0.0, 0.0, 1.0);
        } else {
            forward = forward.method_1029();
        }
        class_243 side = new class_243(-forward.field_1350, 0.0, forward.field_1352);
        return side.method_1021(-position.x() / 16.0)
                .method_1031(0.0, position.y() / 16.0, 0.0)
                .method_1019(forward.method_1021(-position.z() / 16.0));
    }

    /**
     * Position helpers that tolerate null: a missing entity yields the origin. The tickDelta forms
     * interpolate for rendering, and the others read the current tick's position.
     */
    private static class_243 entityFeet(class_1297 entity, float tickDelta) {
        if (entity == null) {
            return class_243.field_1353;
        }
        return entity.method_30950(tickDelta);
    }

    private static class_243 entityFeet(class_1297 entity) {
        if (entity == null) {
            return class_243.field_1353;
        }
        return entity.method_19538();
    }

    private static class_243 entityCenter(class_1297 entity, float tickDelta) {
        if (entity == null) {
            return class_243.field_1353;
        }
        return entityFeet(entity, tickDelta).method_1031(0.0, entity.method_17682() * 0.5, 0.0);
    }

    private static class_243 entityHead(class_1297 entity, float tickDelta) {
        if (entity == null) {
            return class_243.field_1353;
        }
        // Head height is the gap between method_23320 and method_23318 added to the interpolated
        // feet, so it moves with the same interpolation.
        return entityFeet(entity, tickDelta).method_1031(0.0, entity.method_23320() - entity.method_23318(), 0.0);
    }

    private static class_243 entityCenter(class_1297 entity) {
        if (entity == null) {
            return class_243.field_1353;
        }
        return entity.method_19538().method_1031(0.0, entity.method_17682() * 0.5, 0.0);
    }

    private static class_243 entityHead(class_1297 entity) {
        if (entity == null) {
            return class_243.field_1353;
        }
        return new class_243(entity.method_23317(), entity.method_23320(), entity.method_23321());
    }

    /**
     * Counts one press only while the local player is the victim inside an open, unanswered
     * window. Returns true when the press was counted and false otherwise.
     */
    public static boolean handleQteMousePress() {
        class_310 client = class_310.method_1551();
        if (!isLocalVictimQteWindow(client)) {
            return false;
        }
        submitQtePresses(1);
        return true;
    }

    /**
     * Reads two key bindings before tick clears key states. Each binding is drained completely, so
     * several presses queued within one tick all count.
     */
    private static void consumeQteInput(class_310 client) {
        if (!isLocalVictimQteWindow(client)) {
            return;
        }
        int presses = consumePresses(client.field_1690.field_1886) + consumePresses(client.field_1690.field_1904);
        if (presses <= 0) {
            return;
        }
        submitQtePresses(presses);
    }

    /**
     * Adds presses up to requiredPresses and sends one packet, attackerId then victimId, the first
     * time the total reaches it. With 3 required, presses of 2 then 2 give min(3, 4) = 3 and one
     * send; later presses change nothing.
     */
    private static void submitQtePresses(int presses) {
        if (presses <= 0) {
            return;
        }
        qtePresses = Math.min(qte.requiredPresses(), qtePresses + presses);
        if (qtePresses >= qte.requiredPresses() && !qteSuccessSent) {
            class_2540 buf = PacketByteBufs.create();
            buf.method_10804(attackerId);
            buf.method_10804(victimId);
            ClientPlayNetworking.send(FinishersMod.FINISHER_QTE_INPUT_PACKET, buf);
            qteSuccessSent = true;
        }
    }

    /**
     * Calls method_1436 until it returns false and counts each true result.
     */
    private static int consumePresses(class_304 keyBinding) {
        int count = 0;
        while (keyBinding.method_1436()) {
            count++;
        }
        return count;
    }

    /**
     * Input window: open from startTick to endTick inclusive, only for the local victim, and
     * closed once a packet is sent or the server answers.
     */
    private static boolean isLocalVictimQteWindow(class_310 client) {
        return qte.enabled()
                && !qteResolved
                && !qteSuccessSent
                && client.field_1724 != null
                && client.field_1724.method_5628() == victimId
                && age >= qte.startTick()
                && age <= qte.endTick();
    }

    /**
     * The same window without the local-player and sent checks. It drives slow motion and the fov
     * narrowing for every client watching.
     */
    private static boolean isQteWindowActive() {
        return qte.enabled() && !qteResolved && age >= qte.startTick() && age <= qte.endTick();
    }

    /**
     * Works only for a player attacking entity with a named primary animation. Inside the window,
     * each tick shows a single frame at the slowed visual tick. When the window closes without
     * success, the animation restarts once from the current age at the current speed multiplier.
     */
    private static void applyQteSlowMotionVisuals(class_310 client) {
        if (client.field_1687 == null || primaryAttackerAnimation.isBlank()) {
            return;
        }
        class_1297 attacker = client.field_1687.method_8469(attackerId);
        if (!(attacker instanceof class_1657 player)) {
            return;
        }
        if (isQteWindowActive() && !qteSuccessActive) {
            int animationTick = Math.max(0, Math.round(getVisualTick(0.0F)));
            FinisherAnimationPlayer.playFrame(player, primaryAttackerAnimation, animationTick);
            qteSlowVisualApplied = true;
        } else if (qteSlowVisualApplied && !qteSuccessActive) {
            FinisherAnimationPlayer.play(player, primaryAttackerAnimation, Math.max(0, age), currentSlowMotionMultiplier());
            qteSlowVisualApplied = false;
        }
    }

    /**
     * On success, the attacking player is frozen once at pauseTick, and the victim player is set
     * each tick to a frame of the success loop. A loop of 10..30 entered at age 50 shows frame 10
     * + (73 - 50) mod 20 = 13 at age 73. On failure the failure animation starts once; if the
     * victim is not a player or the name is blank, the attempt repeats each tick.
     */
    private static void applyQteBranchVisuals(class_310 client) {
        if (client.field_1687 == null || !qte.enabled()) {
            return;
        }
        if (qteSuccessActive) {
            class_1297 attacker = client.field_1687.method_8469(attackerId);
            if (!qteFrozenAttackerApplied && attacker instanceof class_1657 attackerPlayer) {
                FinisherAnimationPlayer.playFrozen(attackerPlayer, primaryAttackerAnimation, qte.pauseTick());
                qteFrozenAttackerApplied = true;
            }

            class_1297 victim = client.field_1687.method_8469(victimId);
            if (victim instanceof class_1657 victimPlayer) {
                int loopLength = Math.max(1, qte.successLoopEndTick() - qte.successLoopStartTick());
                int loopTick = qte.successLoopStartTick() + Math.floorMod(age - qteBranchStartAge, loopLength);
                FinisherAnimationPlayer.playFrame(victimPlayer, qte.successAnimation(), loopTick);
            }
        } else if (qteFailureActive && !qteFailureApplied) {
            class_1297 victim = client.field_1687.method_8469(victimId);
            if (victim instanceof class_1657 victimPlayer && !qte.failureAnimation().isBlank()) {
                FinisherAnimationPlayer.play(victimPlayer, qte.failureAnimation(), qte.failureOffsetTick());
                qteFailureApplied = true;
            }
        }
    }

    /**
     * Uses the same conditions as the input window except the sent check, so the prompt stays up
     * after a success packet until the server answers. The bar shows remaining window time: a
     * window of 40..60 at age 50 fills 48 of 96 pixels.
     */
    private static void renderQteHud(class_332 drawContext, class_310 client, int width, int height) {
        if (!qte.enabled() || qteResolved || client.field_1724 == null || client.field_1724.method_5628() != victimId || age < qte.startTick() || age > qte.endTick()) {
            return;
        }

        String prompt = "M1 / R1  " + qtePresses + "/" + qte.requiredPresses();
        drawContext.method_25294(0, 0, width, height, 0x220E1622);

        int x = (width - client.field_1772.method_1727(prompt)) / 2;
        int y = Math.max(36, height / 3);
        drawContext.method_25303(client.field_1772, prompt, x, y, 0xFFFFFFFF);

        int barWidth = 96;
        int barHeight = 4;
        int barX = (width - barWidth) / 2;
        int barY = y + 13;
        float progress = (float) (qte.endTick() - age) / Math.max(1, qte.endTick() - qte.startTick());
        int filled = Math.max(0, Math.min(barWidth, Math.round(barWidth * progress)));
        drawContext.method_25294(barX, barY, barX + barWidth, barY + barHeight, 0xAA000000);
        drawContext.method_25294(barX, barY, barX + filled, barY + barHeight, 0xFFFFFFFF);
    }

    /**
     * Each tint is active for ages startTick through endTick inclusive, and a null easing means
     * fade_out. Alpha 0.6 halfway through a fade_out gives 0.3, stored as byte 77. Tints stack in
     * list order.
     */
    private static void renderScreenTints(class_332 drawContext, int width, int height) {
        for (ScreenTint tint : screenTints) {
            if (age < tint.startTick() || age > tint.endTick()) {
                continue;
            }
            double span = Math.max(1.0, tint.endTick() - tint.startTick());
            double progress = Math.max(0.0, Math.min(1.0, (age - tint.startTick()) / span));
            double alpha = switch (tint.easing() == null ? "fade_out" : tint.easing()) {
                case "fade_in" -> tint.alpha() * progress;
                case "constant" -> tint.alpha();
                default -> tint.alpha() * (1.0 - progress);
            };
            int alphaByte = Math.max(0, Math.min(255, (int) Math.round(alpha * 255.0)));
            drawContext.method_25294(0, 0, width, height, (alphaByte << 24) | (tint.color() & 0x00FFFFFF));
        }
    }

    /**
     * Screen overlays are drawn from the cue list every frame while age lies within
     * tick..tick+durationTicks, regardless of the fired flags. progress runs from 0 to 1 over that
     * span on whole ticks.
     */
    private static void renderVfxOverlays(class_332 drawContext, int width, int height) {
        for (VfxCue cue : vfxCues) {
            int localAge = age - cue.tick();
            if (localAge < 0 || localAge > cue.durationTicks()) {
                continue;
            }

            double progress = Math.max(0.0, Math.min(1.0, localAge / (double) Math.max(1, cue.durationTicks())));
            switch (cue.type().toLowerCase(Locale.ROOT)) {
                case "speed_lines" -> renderSpeedLines(drawContext, width, height, cue, progress);
                case "vignette_pulse" -> renderVignettePulse(drawContext, width, height, cue, progress);
                case "impact_flash" -> renderImpactFlash(drawContext, width, height, cue, progress);
                case "environment_haze" -> renderEnvironmentHaze(drawContext, width, height, cue, progress);
                case "sky_shift" -> renderSkyShift(drawContext, width, height, cue, progress);
                default -> {
                }
            }
        }
    }

    /**
     * Even-index lines grow from the left edge and odd ones from the right, never entering a
     * central gap of width/6 (at least 42) on each side of the centre. Width 320 gives a gap of
     * 53, so left lines end by x = 107. Rows drift down faster as strength rises and wrap at the
     * bottom, while length and alpha shrink as the cue fades.
     */
    private static void renderSpeedLines(class_332 drawContext, int width, int height, VfxCue cue, double progress) {
        double fade = 1.0 - progress;
        int count = Math.max(8, cue.count());
        int alpha = Math.max(0, Math.min(255, (int) Math.round(cue.alpha() * fade * 1.25 * 255.0)));
        if (alpha <= 0) {
            return;
        }
        int color = (alpha << 24) | (cue.color() & 0x00FFFFFF);
        int centerGap = Math.max(42, width / 6);
        int minCenterX = width / 2 - centerGap;
        int maxCenterX = width / 2 + centerGap;
        for (int i = 0; i < count; i++) {
            double wave = pseudoWave(i, cue.tick(), age);
            int y = Math.floorMod((int) Math.round(i * 47.0 + age * (2.0 + cue.strength()) + wave * 21.0), Math.max(1, height));
            int thickness = 1 + Math.floorMod(i + cue.tick(), 3);
            int length = (int) Math.round((width * 0.13 + width * 0.06 * cue.strength()) * (0.55 + Math.abs(wave) * 0.45) * fade);
            if ((i & 1) == 0) {
                int x2 = Math.min(minCenterX, Math.max(4, length));
                drawContext.method_25294(0, y, x2, Math.min(height, y + thickness), color);
            } else {
                int x1 = Math.max(maxCenterX, width - Math.max(4, length));
                drawContext.method_25294(x1, y, width, Math.min(height, y + thickness), color);
            }
        }
    }

    /**
     * Opacity follows sin(π × progress), peaking halfway. Four border rectangles cover the edges,
     * sized 16% of width and 18% of height times strength (strength at least 0.35), each at least
     * 8 pixels.
     */
    private static void renderVignettePulse(class_332 drawContext, int width, int height, VfxCue cue, double progress) {
        double pulse = Math.sin(progress * Math.PI);
        int alpha = Math.max(0, Math.min(255, (int) Math.round(cue.alpha() * pulse * 1.15 * 255.0)));
        if (alpha <= 0) {
            return;
        }
        int color = (alpha << 24) | (cue.color() & 0x00FFFFFF);
        int horizontal = Math.max(8, (int) Math.round(width * 0.16 * Math.max(0.35, cue.strength())));
        int vertical = Math.max(8, (int) Math.round(height * 0.18 * Math.max(0.35, cue.strength())));
        drawContext.method_25294(0, 0, width, vertical, color);
        drawContext.method_25294(0, height - vertical, width, height, color);
        drawContext.method_25294(0, vertical, horizontal, height - vertical, color);
        drawContext.method_25294(width - horizontal, vertical, width, height - vertical, color);
    }

    /**
     * Squared fade with a 1.2 boost: alpha 0.5 at progress 0 gives round(0.6 × 255) = 153, and a
     * quarter of that brightness halfway.
     */
    private static void renderImpactFlash(class_332 drawContext, int width, int height, VfxCue cue, double progress) {
        double fade = 1.0 - progress;
        int alpha = Math.max(0, Math.min(255, (int) Math.round(cue.alpha() * fade * fade * 1.20 * 255.0)));
        if (alpha <= 0) {
            return;
        }
        drawContext.method_25294(0, 0, width, height, (alpha << 24) | (cue.color() & 0x00FFFFFF));
    }

    /**
     * Rises over the first quarter and falls over the last third, full in between, and draws a
     * frame of border bands instead of a full fill.
     */
    private static void renderEnvironmentHaze(class_332 drawContext, int width, int height, VfxCue cue, double progress) {
        double fadeIn = Math.min(1.0, progress * 4.0);
        double fadeOut = Math.min(1.0, (1.0 - progress) * 3.0);
        double strength = fadeIn * fadeOut;
        int alpha = Math.max(0, Math.min(255, (int) Math.round(cue.alpha() * strength * 255.0)));
        if (alpha <= 0) {
            return;
        }

        int color = (alpha << 24) | (cue.color() & 0x00FFFFFF);
        int top = Math.max(12, (int) Math.round(height * 0.18 * Math.max(0.5, cue.strength())));
        int side = Math.max(12, (int) Math.round(width * 0.08 * Math.max(0.5, cue.strength())));
        drawContext.method_25294(0, 0, width, top, color);
        drawContext.method_25294(0, height - top, width, height, color);
        drawContext.method_25294(0, top, side, height - top, color);
        drawContext.method_25294(width - side, top, width, height - top, color);
    }

    /**
     * Upper band at full cue alpha down to the horizon, lower band at 42% of it. The horizon is
     * 58% of the height and never above a third of it, so height 240 gives 139.
     */
    private static void renderSkyShift(class_332 drawContext, int width, int height, VfxCue cue, double progress) {
        double fadeIn = Math.min(1.0, progress * 3.0);
        double fadeOut = Math.min(1.0, (1.0 - progress) * 2.5);
        int alpha = Math.max(0, Math.min(255, (int) Math.round(cue.alpha() * fadeIn * fadeOut * 255.0)));
        if (alpha <= 0) {
            return;
        }

        int topColor = (alpha << 24) | (cue.color() & 0x00FFFFFF);
        int lowerAlpha = Math.max(0, Math.min(255, (int) Math.round(alpha * 0.42)));
        int lowerColor = (lowerAlpha << 24) | (cue.color() & 0x00FFFFFF);
        int horizon = Math.max(height / 3, (int) Math.round(height * 0.58));
        drawContext.method_25294(0, 0, width, horizon, topColor);
        drawContext.method_25294(0, horizon, width, height, lowerColor);
    }

    /**
     * Deterministic value in -1..1 from line index, cue tick and age, so each line's wobble
     * repeats within a tick without drawing on EFFECT_RANDOM.
     */
    private static double pseudoWave(int index, int seed, int tick) {
        return Math.sin(index * 12.9898 + seed * 78.233 + tick * 0.41);
    }

    /**
     * Sums active shakes on three view-relative axes: side, up at 65% amplitude and forward at
     * 25%. Phase offsets from the two ids make different pairs shake differently. Amplitude decays
     * linearly, so 0.4 over ticks 10..20 is 0.2 at tick 15. The look target moves 35% of the
     * camera offset, so the view also tilts slightly.
     */
    private static CameraPose applyCameraShake(CameraPose pose, float tickDelta) {
        if (pose == null || cameraShakes.isEmpty()) {
            return pose;
        }

        double sideShake = 0.0;
        double upShake = 0.0;
        double forwardShake = 0.0;
        double tick = age + tickDelta;
        for (CameraShake shake : cameraShakes) {
            if (tick < shake.startTick() || tick > shake.endTick()) {
                continue;
            }
            double progress = (tick - shake.startTick()) / Math.max(1.0, shake.endTick() - shake.startTick());
            double amplitude = shake.amplitude() * (1.0 - progress);
            double phase = tick * shake.frequency();
            sideShake += Math.sin(phase + attackerId * 0.17) * amplitude;
            upShake += Math.cos(phase * 1.31 + victimId * 0.11) * amplitude * 0.65;
            forwardShake += Math.sin(phase * 0.73 + 1.7) * amplitude * 0.25;
        }

        // When the shakes cancel to almost nothing, the pose is returned unchanged.
        if (Math.abs(sideShake) + Math.abs(upShake) + Math.abs(forwardShake) <= 0.00001) {
            return pose;
        }

        class_243 forward = pose.lookAt().method_1020(pose.position());
        if (forward.method_1027() < 0.00001) {
            forward = class_243.method_1030(0.0F, soloYaw);
        } else {
            forward = forward.method_1029();
        }
        class_243 side = new class_243(-forward.field_1350, 0.0, forward.field_1352);
        // A straight up or down view leaves no horizontal side direction, so +x is used.
        if (side.method_1027() < 0.00001) {
            side = new class_243(1.0, 0.0, 0.0);
        } else {
            side = side.method_1029();
        }

        class_243 offset = side.method_1021(sideShake)
                .method_1031(0.0, upShake, 0.0)
                .method_1019(forward.method_1021(forwardShake));
        return new CameraPose(pose.position().method_1019(offset), pose.lookAt().method_1019(offset.method_1021(0.35)));
    }

    /**
     * Uses unslowed time. Before soloHeadCameraTick the camera stays fixed at head height above
     * soloStopPos, moved soloCameraDistance along the facing direction and aimed back at that
     * head, 0.08 lower, while the body approaches. From that tick on it follows the head position
     * and rotation from SoloFinisherCameraAnimation, turned into the solo yaw.
     */
    private static CameraPose getAttackerOnlyCameraPose(class_1297 attacker, float tickDelta) {
        if (attacker == null) {
            return null;
        }

        float animationTick = age + tickDelta;
        class_243 attackerPos = getSoloVisualPos(animationTick);
        SoloFinisherCameraAnimation.Pose pose = SoloFinisherCameraAnimation.getPose(animationTick);
        class_243 headOffset = rotateY(toWorldOffset(pose.positionPixels()), soloYaw);
        class_243 headPos = attackerPos.method_1031(0.0, SOLO_HEAD_BASE_HEIGHT, 0.0).method_1019(headOffset);
        float pitch = animationTick >= soloHeadCameraTick ? pose.rotationDegrees().x() : 0.0F;
        float yaw = soloYaw + (animationTick >= soloHeadCameraTick ? pose.rotationDegrees().y() : 0.0F);
        class_243 forward = class_243.method_1030(pitch, yaw).method_1029();
        class_243 fixedStopHeadPos = soloStopPos.method_1031(0.0, SOLO_HEAD_BASE_HEIGHT, 0.0);
        class_243 cameraHeadPos = animationTick < soloHeadCameraTick ? fixedStopHeadPos : headPos;
        class_243 cameraPos = cameraHeadPos.method_1019(forward.method_1021(soloCameraDistance));
        class_243 lookAt = animationTick < soloHeadCameraTick
                ? fixedStopHeadPos.method_1031(0.0, -SOLO_LOOK_DOWN_OFFSET, 0.0)
                : headPos.method_1031(0.0, -SOLO_LOOK_DOWN_OFFSET, 0.0);
        return new CameraPose(cameraPos, lookAt);
    }

    /**
     * Uses slowed visual time. Position adds the root and head bone offsets to head height above
     * the interpolated entity, turned by the solo yaw, and pitch and yaw sum the root, body and
     * head rotations. The eye sits 0.08 blocks ahead and looks 2 blocks further on. Without an
     * animation the transforms are zero, giving head height facing the solo yaw.
     */
    private static CameraPose getAttackerHeadBoneCameraPose(class_1297 attacker, float tickDelta) {
        if (attacker == null) {
            return null;
        }

        float animationTick = getVisualTick(tickDelta);
        class_243 attackerPos = attacker.method_30950(tickDelta);
        BlockbenchAnimation.Transform root = transform("evrything", animationTick);
        BlockbenchAnimation.Transform body = transform("body", animationTick);
        BlockbenchAnimation.Transform head = transform("head", animationTick);

        class_243 headOffset = toWorldOffset(root.positionPixels().add(head.positionPixels()));
        class_243 cameraPos = attackerPos.method_1031(0.0, SOLO_HEAD_BASE_HEIGHT, 0.0).method_1019(rotateY(headOffset, soloYaw));
        float pitch = root.rotationDegrees().x() + body.rotationDegrees().x() + head.rotationDegrees().x();
        float yaw = soloYaw + root.rotationDegrees().y() + body.rotationDegrees().y() + head.rotationDegrees().y();
        class_243 forward = class_243.method_1030(pitch, yaw).method_1029();
        class_243 cameraEye = cameraPos.method_1019(forward.method_1021(0.08));
        return new CameraPose(cameraEye, cameraEye.method_1019(forward.method_1021(2.0)));
    }

    private static BlockbenchAnimation.Transform transform(String bone, float tick) {
        // A missing head animation yields Transform.ZERO for every bone.
        return headCameraAnimation == null ? BlockbenchAnimation.Transform.ZERO : headCameraAnimation.getTransform(bone, tick);
    }

    private static class_243 toWorldOffset(BlockbenchAnimation.Vector positionPixels) {
        return new class_243(positionPixels.x() / 16.0, positionPixels.y() / 16.0, positionPixels.z() / 16.0);
    }

    /**
     * Turns a model-space offset about the vertical axis by the negated yaw: yaw 90 maps (1, 0, 0)
     * to about (0, 0, -1).
     */
    private static class_243 rotateY(class_243 offset, float yawDegrees) {
        double radians = Math.toRadians(-yawDegrees);
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        return new class_243(
                offset.field_1352 * cos - offset.field_1350 * sin,
                offset.field_1351,
                offset.field_1352 * sin + offset.field_1350 * cos
        );
    }

    /**
     * Runs each tick after age has advanced, placing the attacking entity at its path position for
     * that whole tick and holding its facing.
     */
    private static void updateAttackerVisual(class_310 client) {
        if (client.field_1687 == null) {
            return;
        }

        class_1297 attacker = client.field_1687.method_8469(attackerId);
        if (attacker == null) {
            return;
        }

        class_243 visualPos = getSoloVisualPos(age);
        moveEntityForCutscene(attacker, visualPos);
        if (attacker instanceof class_1309 livingEntity) {
            forceFacing(livingEntity, soloYaw);
        }
    }

    /**
     * Writes lastAttackerVisualPos into field_6014, field_6036 and field_5969 before setting the
     * new position, so tickDelta interpolation runs from the previous cutscene position to the new
     * one. Since lastAttackerVisualPos follows only one entity, this is used only for the
     * attacking entity.
     */
    private static void moveEntityForCutscene(class_1297 entity, class_243 pos) {
        entity.field_6014 = lastAttackerVisualPos.field_1352;
        entity.field_6036 = lastAttackerVisualPos.field_1351;
        entity.field_5969 = lastAttackerVisualPos.field_1350;
        entity.method_30634(pos.field_1352, pos.field_1351, pos.field_1350);
        lastAttackerVisualPos = pos;
    }

    private static void updateCutsceneFacing(class_310 client) {
        if (client.field_1687 == null) {
            return;
        }

        class_1297 attacker = client.field_1687.method_8469(attackerId);
        if (attacker instanceof class_1309 attackerLiving) {
            forceFacing(attackerLiving, soloYaw);
        }

        // Victim facing is held only in two-actor mode.
        if (!attackerOnly) {
            class_1297 victim = client.field_1687.method_8469(victimId);
            if (victim instanceof class_1309 victimLiving) {
                forceFacing(victimLiving, oppositeYaw(soloYaw));
            }
        }
    }

    /**
     * No wrap into -180..180 is applied; yaw 170 gives 350.
     */
    private static float oppositeYaw(float yaw) {
        return yaw + 180.0F;
    }

    /**
     * Writes the yaw into each rotation setter and field it touches, current and earlier values
     * alike, and zeroes both pitch values, so interpolated frames show no turning.
     */
    private static void forceFacing(class_1309 entity, float yaw) {
        entity.method_36456(yaw);
        entity.field_5982 = yaw;
        entity.method_36457(0.0F);
        entity.field_6004 = 0.0F;
        entity.method_5847(yaw);
        entity.field_6259 = yaw;
        entity.field_6283 = yaw;
        entity.field_6220 = yaw;
    }

    /**
     * Movement keyframes override the approach: the position is the start-to-stop blend at the
     * keyframe progress, lifted by its height. Otherwise an easeInOutQuad approach runs over
     * soloApproachTicks, so with 28 ticks, tick 14 is halfway. A zero approach, or a tick at or
     * past it, gives soloStopPos.
     */
    private static class_243 getSoloVisualPos(float tick) {
        if (!movementKeyframes.isEmpty()) {
            MovementFrame frame = interpolateMovement(movementKeyframes, tick);
            return soloStartPos.method_35590(soloStopPos, frame.progress()).method_1031(0.0, frame.height(), 0.0);
        }
        if (soloApproachTicks <= 0 || tick >= soloApproachTicks) {
            return soloStopPos;
        }

        double progress = applyEasing((double) Math.max(0.0F, tick) / soloApproachTicks, "easeInOutQuad");
        return soloStartPos.method_35590(soloStopPos, progress);
    }

    /**
     * Same scheme as interpolateCamera: the first and last keyframes are held outside their range,
     * and the later keyframe's easing applies in between. The list must be non-empty and sorted by
     * tick.
     */
    private static MovementFrame interpolateMovement(List<MovementKeyframe> keyframes, float tick) {
        MovementKeyframe first = keyframes.get(0);
        if (tick <= first.tick()) {
            return new MovementFrame(first.progress(), first.height());
        }

        for (int i = 1; i < keyframes.size(); i++) {
            MovementKeyframe previous = keyframes.get(i - 1);
            MovementKeyframe next = keyframes.get(i);
            if (tick <= next.tick()) {
                double span = Math.max(1.0, next.tick() - previous.tick());
                double local = applyEasing((tick - previous.tick()) / span, next.easing());
                double progress = lerp(previous.progress(), next.progress(), local);
                double height = lerp(previous.height(), next.height(), local);
                return new MovementFrame(progress, height);
            }
        }

        MovementKeyframe last = keyframes.get(keyframes.size() - 1);
        return new MovementFrame(last.progress(), last.height());
    }

    private record MovementFrame(double progress, double height) {
    }

    /**
     * Sets eleven key bindings to not pressed. tick calls this after consumeQteInput, so
     * quick-time presses on field_1886 and field_1904 are counted before the reset.
     */
    private static void lockControls(class_310 client) {
        client.field_1690.field_1894.method_23481(false);
        client.field_1690.field_1881.method_23481(false);
        client.field_1690.field_1913.method_23481(false);
        client.field_1690.field_1849.method_23481(false);
        client.field_1690.field_1903.method_23481(false);
        client.field_1690.field_1832.method_23481(false);
        client.field_1690.field_1886.method_23481(false);
        client.field_1690.field_1904.method_23481(false);
        client.field_1690.field_1869.method_23481(false);
        client.field_1690.field_1831.method_23481(false);
        client.field_1690.field_1822.method_23481(false);
    }
}
