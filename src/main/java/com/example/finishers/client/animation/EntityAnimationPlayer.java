/*
 * Holds at most one playback Instance per entity ID, plus a name-keyed cache of loaded clips and a
 * set of names that failed to load. Every play overload funnels into play(entity, name, startTick,
 * options). That method drops non-living entities and blank names, loads the clip and normalizes
 * the options. It also refuses to replace an active instance whose priority is strictly higher.
 * tick() must run once per client tick to advance every instance and drop those no longer active,
 * and getTransform samples the clip at the interpolated tick for rendering. Entities with no
 * active instance get Transform.ZERO.
 */
package com.example.finishers.client.animation;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1309;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic client-side playback for Blockbench animations.
 * Animations are registered per entity ID on the client.
 */
public final class EntityAnimationPlayer {
    private static final Logger LOGGER = LoggerFactory.getLogger("finishers-entity-animations");

    /**
     * A new request is blocked only by an active instance of strictly higher priority, so equal
     * priority always replaces.
     */
    public static final int PRIORITY_NORMAL = 0;
    public static final int PRIORITY_TRIGGER = 20;
    public static final int PRIORITY_POSE = 60;
    public static final int PRIORITY_CUTSCENE = 100;

    /**
     * Keyed by method_5628; put replaces the previous entry, which is why an entity never has two
     * clips at once.
     */
    private static final Map<Integer, Instance> ANIMATIONS = new ConcurrentHashMap<>();
    private static final Map<String, BlockbenchAnimation> CACHE = new ConcurrentHashMap<>();
    /**
     * Names recorded here are not looked up again until clearCache, so a failed load is logged on
     * each play but never retried.
     */
    private static final Set<String> MISSING = ConcurrentHashMap.newKeySet();

    private EntityAnimationPlayer() {
    }

    // ----------------------------------------------------------------------
    // Universal playback API
    // ----------------------------------------------------------------------

    /** Starts animation playback. The short call path uses one-shot playback and stops at the clip end. */
    public static void play(class_1297 entity, String animationName) {
        playOnce(entity, animationName, 0);
    }

    /** Starts animation at a frame offset with normal playback speed and one-shot behavior. */
    public static void play(class_1297 entity, String animationName, int startTick) {
        playOnce(entity, animationName, startTick);
    }

    /** Starts animation at a frame offset and playback speed. Playback stops when the clip ends unless it loops. */
    public static void play(class_1297 entity, String animationName, int startTick, double speed) {
        playOnce(entity, animationName, startTick, speed);
    }

    /** Starts animation for at most {@code maxAgeTicks}. */
    public static void play(class_1297 entity, String animationName, int startTick, int maxAgeTicks, double speed) {
        // maxAge options hold the last frame rather than stopping at the clip end, and speed is
        // clamped to 0.05–4.
        play(entity, animationName, startTick, PlaybackOptions.maxAge(maxAgeTicks).withSpeed(speed));
    }

    /** Plays the animation once and stops after its final frame. */
    public static void playOnce(class_1297 entity, String animationName) {
        playOnce(entity, animationName, 0);
    }

    /** Plays the animation once and stops after its final frame. */
    public static void playOnce(class_1297 entity, String animationName, int startTick) {
        play(entity, animationName, startTick, PlaybackOptions.playOnce());
    }

    /** Plays the animation once and stops after its final frame. */
    public static void playOnce(class_1297 entity, String animationName, int startTick, double speed) {
        play(entity, animationName, startTick, PlaybackOptions.playOnce().withSpeed(speed));
    }

    /** Plays the animation once and keeps the final frame visible until another animation starts. */
    public static void playHolding(class_1297 entity, String animationName) {
        playHolding(entity, animationName, 0);
    }

    /** Plays the animation once from {@code startTick} and keeps the final frame visible. */
    public static void playHolding(class_1297 entity, String animationName, int startTick) {
        play(entity, animationName, startTick, PlaybackOptions.holdingLastFrame());
    }

    /** Plays the animation once from {@code startTick} with {@code speed} and keeps the final frame visible. */
    public static void playHolding(class_1297 entity, String animationName, int startTick, double speed) {
        play(entity, animationName, startTick, PlaybackOptions.holdingLastFrame().withSpeed(speed));
    }

    /** Starts animation and forces it to remain on the exact requested frame. */
    public static void playFrame(class_1297 entity, String animationName, int tick) {
        // Same options as playFrozen: the tick never advances, priority is PRIORITY_POSE and
        // nothing is logged. A tick past the end is capped at the last frame, or wrapped if the
        // clip loops.
        play(entity, animationName, tick, PlaybackOptions.frozenFrame());
    }

    /** Freezes the animation at the requested frame. */
    public static void playFrozen(class_1297 entity, String animationName, int tick) {
        play(entity, animationName, tick, PlaybackOptions.frozenFrame());
    }

    /** Starts animation with full timing options. */
    public static void play(class_1297 entity, String animationName, int startTick, PlaybackOptions options) {
        // The pattern binding gives the Instance the living type it stores.
        if (!(entity instanceof class_1309 livingEntity) || animationName == null || animationName.isBlank()) {
            return;
        }

        BlockbenchAnimation animation = load(animationName);
        if (animation == null) {
            LOGGER.warn("Animation {} was not found in Finishers Blockbench resources", animationName);
            return;
        }

        // Null options fall back to playOnce. Normalizing derives the age limit from this clip's
        // length.
        PlaybackOptions safeOptions = (options == null ? PlaybackOptions.playOnce() : options).normalized(animation);
        Instance current = ANIMATIONS.get(entity.method_5628());
        // An inactive instance still in the map, for example one whose age ran out after the last
        // tick(), never blocks a new request.
        if (current != null && current.active() && current.options().priority() > safeOptions.priority()) {
            if (safeOptions.logPlayback()) {
                LOGGER.info(
                        "Ignoring lower priority Blockbench animation {} on {} because {} is still active",
                        animationName,
                        entity.method_5864().method_5882(),
                        current.animationName()
                );
            }
            return;
        }

        // Always a fresh Instance with age 0, so replaying the same name restarts it instead of
        // continuing it.
        ANIMATIONS.put(entity.method_5628(), new Instance(livingEntity, animationName, animation, startTick, safeOptions));
        if (safeOptions.logPlayback()) {
            LOGGER.info(
                    "Playing Blockbench animation {} on {} from tick {} at {}x priority {}",
                    animationName,
                    entity.method_5864().method_5882(),
                    startTick,
                    safeOptions.speed(),
                    safeOptions.priority()
            );
        }
    }

    public static void stop(class_1297 entity) {
        if (entity != null) {
            stop(entity.method_5628());
        }
    }

    public static void stop(int entityId) {
        // Takes effect at once; getTransform returns ZERO for this entity from the next call on.
        ANIMATIONS.remove(entityId);
    }

    public static boolean isPlaying(class_1297 entity) {
        if (entity == null) {
            return false;
        }
        Instance instance = ANIMATIONS.get(entity.method_5628());
        return instance != null && instance.active();
    }

    public static boolean isPlaying(class_1297 entity, String animationName) {
        Instance instance = entity == null ? null : ANIMATIONS.get(entity.method_5628());
        return instance != null && instance.active() && instance.animationName().equals(animationName);
    }

    public static String animationName(class_1297 entity) {
        Instance instance = entity == null ? null : ANIMATIONS.get(entity.method_5628());
        // No active() check here, so a finished instance still reports its name until tick()
        // removes it.
        return instance == null ? "" : instance.animationName();
    }

    /**
     * Returns a list built from the map's current values, leaving the map itself untouched.
     */
    public static List<class_1309> activeEntities() {
        return ANIMATIONS.values().stream()
                .filter(Instance::active)
                .map(Instance::entity)
                .toList();
    }

    // ----------------------------------------------------------------------
    // Internal lifecycle
    // ----------------------------------------------------------------------

    public static void tick() {
        // Advances first and then tests, so an instance whose age passes maxAgeTicks on this step
        // is removed in the same tick.
        ANIMATIONS.entrySet().removeIf(entry -> {
            entry.getValue().advance();
            return !entry.getValue().active();
        });
    }

    public static BlockbenchAnimation.Transform getTransform(class_1297 entity, String bone, float tickDelta) {
        Instance instance = entity == null ? null : ANIMATIONS.get(entity.method_5628());
        if (instance == null || !instance.active()) {
            return BlockbenchAnimation.Transform.ZERO;
        }
        // Interpolated by tickDelta, so movement stays smooth between client ticks.
        return instance.animation().getTransform(bone, instance.tickValue(tickDelta));
    }

    public static float tickValue(class_1297 entity, float tickDelta) {
        Instance instance = entity == null ? null : ANIMATIONS.get(entity.method_5628());
        // Unlike getTransform, this does not check active(), so an expired instance still reports
        // its tick until removed.
        return instance == null ? 0.0F : instance.tickValue(tickDelta);
    }

    /**
     * Only affects later loads; running instances keep the clip object they were created with.
     */
    public static void clearCache() {
        CACHE.clear();
        MISSING.clear();
    }

    private static BlockbenchAnimation load(String animationName) {
        if (animationName == null || animationName.isBlank() || MISSING.contains(animationName)) {
            return null;
        }
        BlockbenchAnimation cached = CACHE.get(animationName);
        if (cached != null) {
            return cached;
        }

        // Success also clears any stale MISSING entry, and failure records the name so later plays
        // return early.
        return BlockbenchAnimation.tryLoadAnimation(animationName)
                .map(animation -> {
                    CACHE.put(animationName, animation);
                    MISSING.remove(animationName);
                    return animation;
                })
                .orElseGet(() -> {
                    MISSING.add(animationName);
                    return null;
                });
    }

    // ----------------------------------------------------------------------
    // Internal model
    // ----------------------------------------------------------------------

    public record PlaybackOptions(
            double speed,
            int maxAgeTicks,
            boolean frozen,
            boolean holdLastFrame,
            boolean stopAtEnd,
            int priority,
            boolean logPlayback
    ) {
        /**
         * MAX_VALUE here is a marker that normalized replaces with a limit derived from the clip
         * length.
         */
        public static PlaybackOptions playOnce() {
            return new PlaybackOptions(1.0, Integer.MAX_VALUE, false, false, true, PRIORITY_NORMAL, true);
        }

        /**
         * Priority 20 lets it override normal playback but not poses or cutscenes.
         */
        public static PlaybackOptions triggerOnce() {
            return playOnce().withPriority(PRIORITY_TRIGGER);
        }

        /**
         * Never stops at the end and has no age limit, since age can never exceed MAX_VALUE. It
         * lasts until replaced, stopped, or method_31481 returns true.
         */
        public static PlaybackOptions holdingLastFrame() {
            return new PlaybackOptions(1.0, Integer.MAX_VALUE, false, true, false, PRIORITY_NORMAL, true);
        }

        public static PlaybackOptions cutscene() {
            return holdingLastFrame().withPriority(PRIORITY_CUTSCENE);
        }

        /**
         * Values below 1 become 1, and the instance stays active while age is at most maxAgeTicks,
         * so 110 keeps it through 110 ticks.
         */
        public static PlaybackOptions maxAge(int maxAgeTicks) {
            return new PlaybackOptions(1.0, Math.max(1, maxAgeTicks), false, true, false, PRIORITY_NORMAL, true);
        }

        /**
         * Logging is off, which suits callers that re-issue the same frozen pose often.
         */
        public static PlaybackOptions frozenFrame() {
            return new PlaybackOptions(1.0, Integer.MAX_VALUE, true, true, false, PRIORITY_POSE, false);
        }

        public PlaybackOptions withSpeed(double speed) {
            // Clamps into 0.05–4: a request of 10 plays at 4, and 0 or a negative value plays at
            // 0.05.
            return new PlaybackOptions(Math.max(0.05, Math.min(4.0, speed)), maxAgeTicks, frozen, holdLastFrame, stopAtEnd, priority, logPlayback);
        }

        public PlaybackOptions withMaxAge(int maxAgeTicks) {
            return new PlaybackOptions(speed, Math.max(1, maxAgeTicks), frozen, holdLastFrame, stopAtEnd, priority, logPlayback);
        }

        public PlaybackOptions withPriority(int priority) {
            return new PlaybackOptions(speed, maxAgeTicks, frozen, holdLastFrame, stopAtEnd, priority, logPlayback);
        }

        public PlaybackOptions withLogPlayback(boolean logPlayback) {
            return new PlaybackOptions(speed, maxAgeTicks, frozen, holdLastFrame, stopAtEnd, priority, logPlayback);
        }

        private PlaybackOptions normalized(BlockbenchAnimation animation) {
            int normalizedMaxAge = maxAgeTicks;
            // Only one-shots with no limit get a derived one from the clip length at this speed:
            // a 40-tick clip gets 42 at speed 1 and 82 at speed 0.5.
            if (stopAtEnd && normalizedMaxAge == Integer.MAX_VALUE) {
                normalizedMaxAge = (int) Math.ceil(animation.lengthTicks() / speed) + 2;
            }
            // The floor of 1 keeps the age limit positive, even when a limit of zero or less was
            // passed straight to the constructor.
            return new PlaybackOptions(speed, Math.max(1, normalizedMaxAge), frozen, holdLastFrame, stopAtEnd, priority, logPlayback);
        }
    }

    /**
     * Mutable playback state for one entity. tick and age change only in advance, which only
     * tick() calls.
     */
    private static final class Instance {
        private final class_1309 entity;
        private final String animationName;
        private final BlockbenchAnimation animation;
        private final PlaybackOptions options;
        /**
         * Index of the final frame: a 40-tick clip gives 39, and a zero-length clip gives 0.
         */
        private final float lastTick;
        private double tick;
        private int age;

        private Instance(class_1309 entity, String animationName, BlockbenchAnimation animation, int startTick, PlaybackOptions options) {
            this.entity = entity;
            this.animationName = animationName;
            this.animation = animation;
            this.options = options;
            this.lastTick = Math.max(0, animation.lengthTicks() - 1);
            this.tick = clampTick(startTick);
        }

        /**
         * Age grows even when frozen, so frozen poses still expire through maxAgeTicks.
         */
        private void advance() {
            age++;
            if (options.frozen()) {
                return;
            }
            tick = clampTick(tick + options.speed());
        }

        private boolean active() {
            if (entity.method_31481() || age > options.maxAgeTicks()) {
                return false;
            }
            // A one-shot that doesn't hold the last frame lets tick run past the end. For a
            // 40-tick clip at speed 1 from 0, tick reaches 41 after 41 steps, exceeds lastTick + 1
            // = 40, and the instance ends.
            return animation.loop() || !options.stopAtEnd() || tick <= lastTick + 1.0D;
        }

        private float tickValue(float tickDelta) {
            if (options.frozen()) {
                return (float) tick;
            }
            // tickDelta is clamped to 0–1 before scaling by speed: tick 10, speed 0.5 and delta
            // 0.4 give 10.2.
            return (float) clampTick(tick + options.speed() * Math.max(0.0F, Math.min(1.0F, tickDelta)));
        }

        private double clampTick(double value) {
            // A looping clip wraps by its length, so 45 in a 40-tick clip becomes 5. The floor of
            // 1 avoids a modulo by zero.
            if (animation.loop()) {
                int lengthTicks = Math.max(1, animation.lengthTicks());
                return value % lengthTicks;
            }
            // Without holdLastFrame the value is left uncapped, which is what lets active() see a
            // one-shot pass its end.
            return options.holdLastFrame() ? Math.min(value, lastTick) : value;
        }

        private class_1309 entity() {
            return entity;
        }

        private String animationName() {
            return animationName;
        }

        private BlockbenchAnimation animation() {
            return animation;
        }

        private PlaybackOptions options() {
            return options;
        }
    }
}
