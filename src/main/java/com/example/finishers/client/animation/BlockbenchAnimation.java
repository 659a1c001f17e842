/*
 * Loads one named keyframe animation from a JSON resource and samples per-bone rotation, position
 * and scale at a given tick. load parses the "animations" object, normalizes each bone key through
 * an alias table, and turns every channel into a time-sorted keyframe list. tryLoad and
 * tryLoadAnimation convert any load failure into an empty Optional, and the latter walks the
 * matching resources in sorted order until one holds the requested name. getTransform converts
 * ticks to seconds at 20 per second, wraps or clamps them against the animation length, and asks
 * each Channel for its value by step, Catmull-Rom or eased linear blending. No method changes an
 * instance's fields after construction.
 */
package com.example.finishers.client.animation;

import com.example.finishers.FinishersMod;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

public final class BlockbenchAnimation {
    private static final String STAGGER_PATH = "blockbench/stagger.animation.json";
    private static final String FINISHER2_PATH = "player_animation/finisher2.animation.json";
    /**
     * isAnimationResource accepts a path only if it starts with one of these roots plus a slash.
     * tryLoadAnimation lists resources under each root, but it sorts them afterwards, so the order
     * of this list does not decide which match wins.
     */
    private static final List<String> ANIMATION_ROOTS = List.of("player_animation", "blockbench");

    /**
     * Keys are lowercase, with underscores or with underscores removed, because normalizeBoneName
     * looks up both forms. For example, "Right Upper-Arm" becomes "right_upper_arm" and maps to
     * "right_arm". Names not listed here pass through unchanged.
     */
    private static final Map<String, String> BONE_ALIASES = Map.ofEntries(
        Map.entry("all", "evrything"),
        Map.entry("root", "evrything"),
        Map.entry("everything", "evrything"),
        Map.entry("evrything", "evrything"),
        Map.entry("wholevictim", "whole_victim"),
        Map.entry("whole_victim", "whole_victim"),
        Map.entry("head", "head"),
        Map.entry("body", "body"),
        Map.entry("torso", "body"),
        Map.entry("chest", "body"),
        Map.entry("rightarm", "right_arm"),
        Map.entry("right_arm", "right_arm"),
        Map.entry("rightupperarm", "right_arm"),
        Map.entry("right_upper_arm", "right_arm"),
        Map.entry("rightshoulder", "right_arm"),
        Map.entry("right_shoulder", "right_arm"),
        Map.entry("leftarm", "left_arm"),
        Map.entry("left_arm", "left_arm"),
        Map.entry("leftupperarm", "left_arm"),
        Map.entry("left_upper_arm", "left_arm"),
        Map.entry("leftshoulder", "left_arm"),
        Map.entry("left_shoulder", "left_arm"),
        Map.entry("rightleg", "right_leg"),
        Map.entry("right_leg", "right_leg"),
        Map.entry("rightthigh", "right_leg"),
        Map.entry("right_thigh", "right_leg"),
        Map.entry("leftleg", "left_leg"),
        Map.entry("left_leg", "left_leg"),
        Map.entry("leftthigh", "left_leg"),
        Map.entry("left_thigh", "left_leg"),
        Map.entry("middlefinger", "middle_finger"),
        Map.entry("middle_finger", "middle_finger")
    );

    /**
     * Keyed by normalized bone name. If two JSON bone keys normalize to the same name, the one
     * iterated later replaces the earlier one.
     */
    private final Map<String, BoneAnimation> bones;
    /**
     * Zero when "animation_length" is absent. getTransform then neither wraps nor clamps, and
     * lengthTicks falls back to 600.
     */
    private final float lengthSeconds;
    private final boolean loop;

    private BlockbenchAnimation(Map<String, BoneAnimation> bones, float lengthSeconds, boolean loop) {
        this.bones = bones;
        this.lengthSeconds = lengthSeconds;
        this.loop = loop;
    }

    /**
     * Throws IllegalStateException, raised by load, if the resource or the named animation cannot
     * be read.
     */
    public static BlockbenchAnimation loadStagger() {
        return load(STAGGER_PATH, "misc.stagger", "stagger");
    }

    public static BlockbenchAnimation loadFinisher2() {
        return load(FINISHER2_PATH, "misc.finisher2", "finisher2");
    }

    /**
     * load wraps every exception in an IllegalStateException. That is a RuntimeException, so any
     * failure, such as a missing file, bad JSON or a missing name, becomes an empty result here.
     */
    public static Optional<BlockbenchAnimation> tryLoad(String path, String animationName, String description) {
        try {
            return Optional.of(load(path, animationName, description));
        } catch (RuntimeException exception) {
            return Optional.empty();
        }
    }

    /**
     * Searches both roots through tryLoadAnimation, not only the player_animation root.
     */
    public static Optional<BlockbenchAnimation> tryLoadPlayerAnimation(String animationName) {
        return tryLoadAnimation(animationName);
    }

    /**
     * Every candidate file is fully parsed until one contains animationName. Files that fail or
     * lack the name are skipped silently.
     */
    public static Optional<BlockbenchAnimation> tryLoadAnimation(String animationName) {
        List<class_2960> resources = new ArrayList<>();
        for (String root : ANIMATION_ROOTS) {
            resources.addAll(class_310.method_1551().method_1478()
                .method_14488(root, BlockbenchAnimation::isAnimationResource)
                .keySet());
        }

        // Sorting by the full id string makes the choice deterministic: the first file in that
        // order that contains the name wins.
        resources.sort(Comparator.comparing(class_2960::toString));
        for (class_2960 resource : resources) {
            // The path part from method_12832 is passed back to load, which rebuilds the id
            // through FinishersMod.id.
            Optional<BlockbenchAnimation> animation = tryLoad(resource.method_12832(), animationName, animationName);
            if (animation.isPresent()) {
                return animation;
            }
        }

        return Optional.empty();
    }

    private static boolean isAnimationResource(class_2960 id) {
        // Only ids whose method_12836 is "finishers" are accepted.
        if (!"finishers".equals(id.method_12836())) {
            return false;
        }

        String path = id.method_12832();
        if (!path.endsWith(".animation.json")) {
            return false;
        }

        for (String root : ANIMATION_ROOTS) {
            // The trailing slash keeps a folder such as "blockbenchextra" from matching the
            // "blockbench" root.
            if (path.startsWith(root + "/")) {
                return true;
            }
        }

        return false;
    }

    public static BlockbenchAnimation load(String path, String animationName, String description) {
        try {
            // orElseThrow raises NoSuchElementException for a missing resource, and the outer
            // catch rewraps it. The description argument appears only in that error message.
            class_3298 resource = class_310.method_1551().method_1478()
                .method_14486(FinishersMod.id(path))
                .orElseThrow();
            // The reader is closed by try-with-resources whether parsing succeeds or throws.
            try (InputStreamReader reader = new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                JsonObject animations = root.getAsJsonObject("animations");
                // A file without an "animations" object and a file without this name both fail the
                // same way, and tryLoadAnimation relies on that failure to move to the next file.
                if (animations == null || !animations.has(animationName)) {
                    throw new IllegalArgumentException("Animation " + animationName + " was not found in " + path);
                }

                JsonObject animation = animations.getAsJsonObject(animationName);
                JsonObject bonesJson = animation.getAsJsonObject("bones");
                Map<String, BoneAnimation> bones = new HashMap<>();
                // With no "bones" object the map stays empty, so getTransform returns
                // Transform.ZERO for every bone.
                if (bonesJson != null) {
                    for (Map.Entry<String, JsonElement> entry : bonesJson.entrySet()) {
                        // Bone entries that are not objects are ignored rather than failing the
                        // load.
                        if (!entry.getValue().isJsonObject()) {
                            continue;
                        }

                        JsonObject boneJson = entry.getValue().getAsJsonObject();
                        bones.put(normalizeBoneName(entry.getKey()), new BoneAnimation(
                            parseChannel(boneJson.get("rotation"), Vector.ZERO),
                            parseChannel(boneJson.get("position"), Vector.ZERO),
                            parseChannel(boneJson.get("scale"), Vector.ONE)
                        ));
                    }
                }

                // A non-numeric "animation_length" makes getAsFloat throw, and the whole load
                // fails through the outer catch.
                float lengthSeconds = animation.has("animation_length") ? animation.get("animation_length").getAsFloat() : 0.0F;
                boolean loop = animation.has("loop") && readLoop(animation.get("loop"));
                return new BlockbenchAnimation(bones, lengthSeconds, loop);
            }
        } catch (Exception exception) {
            throw new IllegalStateException("Could not load Blockbench " + description + " animation", exception);
        }
    }

    /**
     * For example, tick 50 gives 2.5 seconds. With a 2.0 second looping animation that becomes 0.5
     * seconds; without looping it clamps to 2.0. A negative tick stays negative under %, and
     * valueAt then returns the first keyframe's value.
     */
    public Transform getTransform(String bone, float tick) {
        BoneAnimation animation = bones.get(normalizeBoneName(bone));
        if (animation == null) {
            // Unknown bones get all three presence flags set to false, so callers can tell them
            // apart from a bone animated to identity.
            return Transform.ZERO;
        }

        float seconds = tick / 20.0F;
        if (this.loop && this.lengthSeconds > 0.0F) {
            seconds %= this.lengthSeconds;
        } else if (this.lengthSeconds > 0.0F) {
            seconds = Math.min(seconds, this.lengthSeconds);
        }

        return new Transform(
            animation.rotation().valueAt(seconds),
            animation.position().valueAt(seconds),
            animation.scale().valueAt(seconds),
            animation.rotation().present(),
            animation.position().present(),
            animation.scale().present()
        );
    }

    public boolean hasBone(String bone) {
        return this.bones.containsKey(normalizeBoneName(bone));
    }

    /**
     * For example, 1.23 seconds gives 24.6, which rounds to 25 ticks. A length of 0.01 rounds to 0
     * and is raised to 1. A missing length gives 600 ticks.
     */
    public int lengthTicks() {
        return this.lengthSeconds <= 0.0F ? 600 : Math.max(1, Math.round(this.lengthSeconds * 20.0F));
    }

    public boolean loop() {
        return this.loop;
    }

    public float lengthSeconds() {
        return this.lengthSeconds;
    }

    /**
     * Accepts four shapes: null (channel absent), a bare array (one keyframe at time 0), an object
     * with "vector" (one keyframe at time 0), or an object whose keys are times. Any other
     * element, such as a number, makes getAsJsonObject throw and fails the load.
     */
    private static Channel parseChannel(JsonElement element, Vector defaultValue) {
        if (element == null || element.isJsonNull()) {
            return Channel.missing(defaultValue);
        }

        if (element.isJsonArray()) {
            return Channel.present(List.of(Keyframe.simple(0.0F, readVector(element.getAsJsonArray()))), defaultValue);
        }

        JsonObject object = element.getAsJsonObject();
        // A single keyframe object with a "vector" entry instead of timed keyframes
        if (object.has("vector")) {
            return Channel.present(List.of(Keyframe.fromObject(0.0F, object, defaultValue, "", "")), defaultValue);
        }

        // Channel-level easing and lerp_mode become the defaults for keyframes that do not set
        // their own.
        String channelEasing = stringValue(object, "easing", "");
        String channelLerpMode = stringValue(object, "lerp_mode", "");
        List<Keyframe> keyframes = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if ("easing".equals(entry.getKey()) || "lerp_mode".equals(entry.getKey())) {
                continue;
            }

            // Keys that are not finite numbers are skipped, so unknown fields do not break
            // parsing.
            Float time = parseTime(entry.getKey());
            if (time == null) {
                continue;
            }

            JsonElement value = entry.getValue();
            if (value.isJsonArray()) {
                keyframes.add(new Keyframe(time, readVector(value.getAsJsonArray()), null, null, channelEasing, channelLerpMode));
                continue;
            }

            if (!value.isJsonObject()) {
                continue;
            }

            keyframes.add(Keyframe.fromObject(time, value.getAsJsonObject(), defaultValue, channelEasing, channelLerpMode));
        }

        // JSON key order can be "1.0" before "0.5", and valueAt's segment search needs ascending
        // times. Keys such as "0" and "0.0" both parse to the same time and are both kept.
        keyframes.sort(Comparator.comparing(Keyframe::time));
        // A time-keyed object with no usable keyframes counts as absent, not as present with
        // defaults.
        return keyframes.isEmpty() ? Channel.missing(defaultValue) : Channel.present(keyframes, defaultValue);
    }

    private static Vector readVector(JsonArray array) {
        return new Vector(
            readFloat(array, 0),
            readFloat(array, 1),
            readFloat(array, 2)
        );
    }

    /**
     * A missing index, a JSON null, a non-numeric value, NaN or infinity each read as 0. For
     * example, [1, "x"] gives (1, 0, 0). Even for scale, a short array fills the missing
     * components with 0, not 1.
     */
    private static float readFloat(JsonArray array, int index) {
        if (array.size() <= index || array.get(index).isJsonNull()) {
            return 0.0F;
        }

        try {
            float value = array.get(index).getAsFloat();
            return Float.isFinite(value) ? value : 0.0F;
        } catch (RuntimeException exception) {
            return 0.0F;
        }
    }

    /**
     * "0.5" gives 0.5. "NaN" and "Infinity" parse but are rejected, so they are skipped like other
     * non-time keys.
     */
    private static Float parseTime(String key) {
        try {
            float value = Float.parseFloat(key);
            return Float.isFinite(value) ? value : null;
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * A null name becomes "", which matches no alias.
     */
    private static String normalizeBoneName(String bone) {
        if (bone == null) {
            return "";
        }

        String normalized = bone.toLowerCase(Locale.ROOT).trim()
            .replace('-', '_')
            .replace(' ', '_');
        String compact = normalized.replace("_", "");
        // The exact normalized form is tried first, then the form without underscores, so
        // "right__arm" still reaches "right_arm" through "rightarm". A name found in neither keeps
        // its normalized form; for example, "Sword Hand" becomes "sword_hand".
        return BONE_ALIASES.getOrDefault(normalized, BONE_ALIASES.getOrDefault(compact, normalized));
    }

    /**
     * Strings count as true only for "true" or "loop", ignoring case. Other elements go through
     * Gson's getAsBoolean, which can throw and fail the whole load.
     */
    private static boolean readLoop(JsonElement element) {
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String value = element.getAsString();
            return "true".equalsIgnoreCase(value) || "loop".equalsIgnoreCase(value);
        }

        return element.getAsBoolean();
    }

    /**
     * A null object or a JSON null value gives the fallback. Non-string primitives are converted
     * by getAsString, so 1 becomes "1".
     */
    private static String stringValue(JsonObject object, String key, String fallback) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : fallback;
    }

    public record Transform(
        Vector rotationDegrees,
        Vector positionPixels,
        Vector scale,
        boolean hasRotation,
        boolean hasPosition,
        boolean hasScale
    ) {
        /**
         * Identity scale and zero rotation and position, with all flags false, as returned for
         * bones the animation does not define.
         */
        public static final Transform ZERO = new Transform(
            Vector.ZERO,
            Vector.ZERO,
            Vector.ONE,
            false,
            false,
            false
        );

        /**
         * Marks all three channels as present.
         */
        public Transform(Vector rotationDegrees, Vector positionPixels, Vector scale) {
            this(rotationDegrees, positionPixels, scale, true, true, true);
        }
    }

    public record Vector(float x, float y, float z) {
        public static final Vector ZERO = new Vector(0.0F, 0.0F, 0.0F);
        public static final Vector ONE = new Vector(1.0F, 1.0F, 1.0F);

        public Vector add(Vector other) {
            return new Vector(this.x + other.x, this.y + other.y, this.z + other.z);
        }

        public Vector multiply(float scalar) {
            return new Vector(this.x * scalar, this.y * scalar, this.z * scalar);
        }

        /**
         * No clamping is applied: delta outside 0..1 extrapolates, which the back easings produce.
         */
        public Vector lerp(Vector other, float delta) {
            return new Vector(
                this.x + (other.x - this.x) * delta,
                this.y + (other.y - this.y) * delta,
                this.z + (other.z - this.z) * delta
            );
        }

        /**
         * The squared and cubed delta are computed once and shared by all three axes.
         */
        private static Vector catmullRom(Vector previous, Vector current, Vector next, Vector after, float delta) {
            float deltaSquared = delta * delta;
            float deltaCubed = deltaSquared * delta;
            return new Vector(
                catmullRom(previous.x(), current.x(), next.x(), after.x(), delta, deltaSquared, deltaCubed),
                catmullRom(previous.y(), current.y(), next.y(), after.y(), delta, deltaSquared, deltaCubed),
                catmullRom(previous.z(), current.z(), next.z(), after.z(), delta, deltaSquared, deltaCubed)
            );
        }

        private static float catmullRom(
            float previous,
            float current,
            float next,
            float after,
            float delta,
            float deltaSquared,
            float deltaCubed
        ) {
            // At delta 0 this reduces to current and at delta 1 to next, so the curve passes
            // through both keyframes. The outer points only shape the tangents.
            return 0.5F * (
                2.0F * current
                    + (-previous + next) * delta
                    + (2.0F * previous - 5.0F * current + 4.0F * next - after) * deltaSquared
                    + (-previous + 3.0F * current - 3.0F * next + after) * deltaCubed
            );
        }
    }

    private record BoneAnimation(Channel rotation, Channel position, Channel scale) {
    }

    /**
     * The keyframe list is never empty: missing uses one default keyframe, and present is called
     * only with a non-empty list. valueAt depends on this when it reads index 0.
     */
    private record Channel(List<Keyframe> keyframes, Vector defaultValue, boolean present) {
        private static Channel missing(Vector defaultValue) {
            return new Channel(List.of(Keyframe.simple(0.0F, defaultValue)), defaultValue, false);
        }

        private static Channel present(List<Keyframe> keyframes, Vector defaultValue) {
            return new Channel(keyframes, defaultValue, true);
        }

        private Vector valueAt(float seconds) {
            // At or before the first keyframe, and for a single keyframe, the value arriving at
            // that keyframe is held.
            if (this.keyframes.size() == 1 || seconds <= this.keyframes.get(0).time()) {
                return this.keyframes.get(0).incomingValue();
            }

            // Finds the first segment whose end time is at or after seconds.
            for (int i = 0; i < this.keyframes.size() - 1; i++) {
                Keyframe current = this.keyframes.get(i);
                Keyframe next = this.keyframes.get(i + 1);
                if (seconds <= next.time()) {
                    float span = next.time() - current.time();
                    // Two keyframes at the same time give span 0, and delta is forced to 0 to
                    // avoid dividing by zero.
                    float delta = span <= 0.0F ? 0.0F : (seconds - current.time()) / span;
                    if (isStep(current, next)) {
                        // Step mode holds the leaving value of the current keyframe across the
                        // whole segment, including the instant equal to next.time().
                        return current.outgoingValue();
                    }

                    // The easing of the segment's end keyframe wins, and the start keyframe's
                    // easing is used only when that one is blank.
                    delta = Easing.apply(next.easing().isBlank() ? current.easing() : next.easing(), delta);
                    if (isCatmullRom(current, next)) {
                        // At the ends of the list the missing neighbour is replaced by the
                        // segment's own endpoint.
                        Vector previous = i == 0 ? current.outgoingValue() : this.keyframes.get(i - 1).outgoingValue();
                        Vector after = i + 2 >= this.keyframes.size() ? next.incomingValue() : this.keyframes.get(i + 2).incomingValue();
                        return Vector.catmullRom(previous, current.outgoingValue(), next.incomingValue(), after, delta);
                    }

                    // For example, keyframes (0,0,0) at 0 s and (10,0,0) at 2 s give (2.5,0,0) at
                    // 0.5 s under linear easing.
                    return current.outgoingValue().lerp(next.incomingValue(), delta);
                }
            }

            // Past the last keyframe, the value leaving that keyframe is held.
            return this.keyframes.get(this.keyframes.size() - 1).outgoingValue();
        }

        private static boolean isStep(Keyframe current, Keyframe next) {
            // As with easing, the end keyframe's lerp mode wins over the start keyframe's.
            String mode = normalizeInterpolation(next.lerpMode().isBlank() ? current.lerpMode() : next.lerpMode());
            return "step".equals(mode) || "constant".equals(mode);
        }

        private static boolean isCatmullRom(Keyframe current, Keyframe next) {
            String mode = normalizeInterpolation(next.lerpMode().isBlank() ? current.lerpMode() : next.lerpMode());
            return "catmullrom".equals(mode) || "catmull-rom".equals(mode);
        }

        private static String normalizeInterpolation(String value) {
            // Removes underscores and spaces but keeps hyphens, which is why both "catmullrom" and
            // "catmull-rom" are checked.
            return value == null ? "" : value.toLowerCase(Locale.ROOT).replace("_", "").replace(" ", "");
        }
    }

    /**
     * pre is the value used when arriving at this keyframe and post the value used when leaving
     * it. Each falls back to value when it is null.
     */
    private record Keyframe(float time, Vector value, Vector pre, Vector post, String easing, String lerpMode) {
        private static Keyframe simple(float time, Vector value) {
            return new Keyframe(time, value, null, null, "", "");
        }

        /**
         * value is taken from "vector" first, then "post", then "pre", then the channel default.
         * For example, {"pre":[1,0,0],"post":[2,0,0]} gives value (2,0,0).
         */
        private static Keyframe fromObject(float time, JsonObject object, Vector defaultValue, String channelEasing, String channelLerpMode) {
            Vector value = defaultValue;
            Vector pre = null;
            Vector post = null;

            if (object.has("vector")) {
                // A "vector" that is not an array makes getAsJsonArray throw, and the load fails.
                value = readVector(object.getAsJsonArray("vector"));
            }

            if (object.has("pre")) {
                pre = readNestedVector(object.get("pre"), value);
                if (!object.has("vector")) {
                    value = pre;
                }
            }

            if (object.has("post")) {
                // The fallback here is value, which may already have been replaced by pre.
                post = readNestedVector(object.get("post"), value);
                if (!object.has("vector")) {
                    value = post;
                }
            }

            String easing = stringValue(object, "easing", channelEasing);
            String lerpMode = stringValue(object, "lerp_mode", channelLerpMode);
            return new Keyframe(time, value, pre, post, easing, lerpMode);
        }

        /**
         * Accepts either a bare array or an object holding "vector". An object without "vector"
         * gives the fallback, and other primitives make getAsJsonObject throw.
         */
        private static Vector readNestedVector(JsonElement element, Vector fallback) {
            if (element == null || element.isJsonNull()) {
                return fallback;
            }

            if (element.isJsonArray()) {
                return readVector(element.getAsJsonArray());
            }

            JsonObject object = element.getAsJsonObject();
            return object.has("vector") ? readVector(object.getAsJsonArray("vector")) : fallback;
        }

        private Vector incomingValue() {
            return this.pre == null ? this.value : this.pre;
        }

        private Vector outgoingValue() {
            return this.post == null ? this.value : this.post;
        }
    }

    private static final class Easing {
        private static float apply(String easing, float delta) {
            // The input is clamped to 0..1 before easing, but the back curves can still return
            // values outside that range.
            float x = Math.max(0.0F, Math.min(1.0F, delta));
            // Underscores and hyphens are removed but spaces are not, so "ease in quad" falls
            // through to linear. For example, easeInQuad maps 0.5 to 0.25.
            String name = easing == null ? "" : easing.toLowerCase(Locale.ROOT).replace("_", "").replace("-", "");
            return switch (name) {
                case "", "linear" -> x;
                case "easeinsine", "sinein" -> (float) (1.0D - Math.cos(x * Math.PI / 2.0D));
                case "easeoutsine", "sineout" -> (float) Math.sin(x * Math.PI / 2.0D);
                case "easeinoutsine", "sineinout" -> (float) (-(Math.cos(Math.PI * x) - 1.0D) / 2.0D);
                case "easeinquad", "quadin" -> x * x;
                case "easeoutquad", "quadout" -> 1.0F - (1.0F - x) * (1.0F - x);
                case "easeinoutquad", "quadinout" -> x < 0.5F ? 2.0F * x * x : 1.0F - (float) Math.pow(-2.0F * x + 2.0F, 2.0D) / 2.0F;
                case "easeincubic", "cubicin" -> x * x * x;
                case "easeoutcubic", "cubicout" -> 1.0F - (float) Math.pow(1.0F - x, 3.0D);
                case "easeinoutcubic", "cubicinout" -> x < 0.5F ? 4.0F * x * x * x : 1.0F - (float) Math.pow(-2.0F * x + 2.0F, 3.0D) / 2.0F;
                case "easeinquart", "quartin" -> x * x * x * x;
                case "easeoutquart", "quartout" -> 1.0F - (float) Math.pow(1.0F - x, 4.0D);
                case "easeinoutquart", "quartinout" -> x < 0.5F ? 8.0F * x * x * x * x : 1.0F - (float) Math.pow(-2.0F * x + 2.0F, 4.0D) / 2.0F;
                case "easeinquint", "quintin" -> x * x * x * x * x;
                case "easeoutquint", "quintout" -> 1.0F - (float) Math.pow(1.0F - x, 5.0D);
                case "easeinoutquint", "quintinout" -> x < 0.5F ? 16.0F * x * x * x * x * x : 1.0F - (float) Math.pow(-2.0F * x + 2.0F, 5.0D) / 2.0F;
                // Exact 0 and 1 are special-cased so the curve lands on its endpoints instead of
                // the tiny value the formula leaves at zero.
                case "easeinexpo", "expoin" -> x == 0.0F ? 0.0F : (float) Math.pow(2.0D, 10.0D * x - 10.0D);
                case "easeoutexpo", "expoout" -> x == 1.0F ? 1.0F : 1.0F - (float) Math.pow(2.0D, -10.0D * x);
                case "easeinoutexpo", "expoinout" -> x == 0.0F || x == 1.0F ? x : x < 0.5F ? (float) Math.pow(2.0D, 20.0D * x - 10.0D) / 2.0F : (2.0F - (float) Math.pow(2.0D, -20.0D * x + 10.0D)) / 2.0F;
                case "easeincirc", "circin" -> 1.0F - (float) Math.sqrt(1.0F - x * x);
                case "easeoutcirc", "circout" -> (float) Math.sqrt(1.0F - (x - 1.0F) * (x - 1.0F));
                case "easeinoutcirc", "circinout" -> x < 0.5F ? (1.0F - (float) Math.sqrt(1.0F - 4.0F * x * x)) / 2.0F : ((float) Math.sqrt(1.0F - (float) Math.pow(-2.0F * x + 2.0F, 2.0D)) + 1.0F) / 2.0F;
                // These constants make the curve dip below zero first. At x 0.5: 2.70158 × 0.125 −
                // 1.70158 × 0.25 ≈ −0.088.
                case "easeinback", "backin" -> {
                    float c1 = 1.70158F;
                    float c3 = c1 + 1.0F;
                    yield c3 * x * x * x - c1 * x * x;
                }
                case "easeoutback", "backout" -> {
                    float c1 = 1.70158F;
                    float c3 = c1 + 1.0F;
                    yield 1.0F + c3 * (float) Math.pow(x - 1.0F, 3.0D) + c1 * (float) Math.pow(x - 1.0F, 2.0D);
                }
                case "easeinoutback", "backinout" -> {
                    float c1 = 1.70158F;
                    float c2 = c1 * 1.525F;
                    yield x < 0.5F ? (float) Math.pow(2.0F * x, 2.0D) * ((c2 + 1.0F) * 2.0F * x - c2) / 2.0F : ((float) Math.pow(2.0F * x - 2.0F, 2.0D) * ((c2 + 1.0F) * (x * 2.0F - 2.0F) + c2) + 2.0F) / 2.0F;
                }
                // Unknown easing names fall back to linear instead of failing.
                default -> x;
            };
        }
    }
}
