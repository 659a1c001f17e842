/*
 * Keeps per-style finisher tuning in a pretty-printed JSON file under the config directory, which
 * Gson reads and writes by matching field names to keys. load falls back to built-in defaults, and
 * Data.withDefaults repairs missing or out-of-range values in place. save repairs and sorts the
 * data before writing it. cameraKeyframes lets an existing tuning file override the camera
 * keyframes that arrive in a packet, converting them to ClientCutscene.CameraKeyframe.
 */
package com.example.finishers.client.gui;

import com.example.finishers.FinishersMod;
import com.example.finishers.client.cutscene.ClientCutscene;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public final class FinisherTuning {
  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

  private FinisherTuning() {
  }

  /**
   * The style id is used as written in the file name. For example, "dragon" resolves to
   * <config>/finishers/dragon_tuning.json.
   */
  public static Path path(String styleId) {
    return FabricLoader.getInstance().getConfigDir()
        .resolve("finishers")
        .resolve(styleId + "_tuning.json");
  }

  /**
   * Gson returns null for an empty file, and that case gives the defaults. Read or parse errors
   * are logged and also end in the defaults. Keys missing from the file leave zero or null, which
   * withDefaults then replaces.
   */
  public static Data load(String styleId) {
    Path path = path(styleId);
    if (Files.isRegularFile(path)) {
      try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
        Data data = GSON.fromJson(reader, Data.class);
        return data == null ? defaults() : data.withDefaults();
      } catch (Exception exception) {
        FinishersMod.LOGGER.warn("Could not load finisher tuning {}: {}", path, exception.getMessage());
      }
    }
    return defaults();
  }

  /**
   * withDefaults and sorted change the caller's Data object itself, not a copy. Write failures are
   * only logged.
   */
  public static void save(String styleId, Data data) {
    Path path = path(styleId);
    try {
      Files.createDirectories(path.getParent());
      try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
        GSON.toJson(data.withDefaults().sorted(), writer);
      }
    } catch (Exception exception) {
      FinishersMod.LOGGER.warn("Could not save finisher tuning {}: {}", path, exception.getMessage());
    }
  }

  /**
   * Once the file exists, load fills a missing or empty camera list with the defaults. The packet
   * keyframes are therefore returned only for a null or blank style id or when no file is present.
   */
  public static List<ClientCutscene.CameraKeyframe> cameraKeyframes(
      String styleId,
      List<ClientCutscene.CameraKeyframe> packetKeyframes) {
    if (styleId == null || styleId.isBlank()) {
      return List.copyOf(packetKeyframes);
    }

    Path path = path(styleId);
    if (!Files.isRegularFile(path)) {
      return List.copyOf(packetKeyframes);
    }

    Data data = load(styleId);
    if (data.camera_keyframes.isEmpty()) {
      return List.copyOf(packetKeyframes);
    }

    return data.camera_keyframes.stream()
        .sorted(Comparator.comparingInt(keyframe -> keyframe.tick))
        .map(keyframe -> new ClientCutscene.CameraKeyframe(
            keyframe.tick,
            keyframe.side,
            keyframe.back,
            keyframe.height,
            keyframe.look_height,
            keyframe.fov_multiplier,
            keyframe.easing))
        .toList();
  }

  /**
   * Builds a new, mutable instance on each call, so withDefaults can hand these lists out and
   * callers may change them. In this timeline, approach and the kill both end at tick 97 of 129,
   * movement progress reaches 1.0 at tick 97, and the first and last camera keyframes are
   * identical.
   */
  public static Data defaults() {
    Data data = new Data();
    data.duration_ticks = 129;
    data.approach_ticks = 97;
    data.kill_tick = 97;
    data.walk_distance_blocks = 6.0;
    data.effects = new Effects();
    data.animation_steps = new ArrayList<>();
    data.animation_steps.add(new AnimationStep("attacker", "dragon.run", 0, 0, 1.0));
    data.animation_steps.add(new AnimationStep("attacker", "dragon.flying.pose", 21, 0, 1.0));
    data.animation_steps.add(new AnimationStep("victim", "victim.startle", 30, 0, 1.0));
    data.animation_steps.add(new AnimationStep("attacker", "dragon.jump", 49, 0, 1.0));
    data.animation_steps.add(new AnimationStep("victim", "victim.block", 56, 56, 1.0));
    data.animation_steps.add(new AnimationStep("attacker", "dragon.slice", 70, 0, 1.0));

    data.camera_keyframes = new ArrayList<>();
    data.camera_keyframes.add(new CameraKeyframe(0, 4.75, 0.0, 1.65, 1.15, 1.0, "linear"));
    data.camera_keyframes.add(new CameraKeyframe(49, 4.25, -1.0, 2.3, 1.6, 1.0, "easeOutQuad"));
    data.camera_keyframes.add(new CameraKeyframe(70, 3.5, -0.5, 2.0, 1.35, 1.08, "easeInOutQuad"));
    data.camera_keyframes.add(new CameraKeyframe(129, 4.75, 0.0, 1.65, 1.15, 1.0, "linear"));

    data.movement_keyframes = new ArrayList<>();
    data.movement_keyframes.add(new MovementKeyframe(0, 0.0, 0.0, "linear"));
    data.movement_keyframes.add(new MovementKeyframe(21, 0.25, 0.0, "linear"));
    data.movement_keyframes.add(new MovementKeyframe(49, 0.55, 1.2, "easeOutQuad"));
    data.movement_keyframes.add(new MovementKeyframe(70, 0.82, 0.4, "easeInOutQuad"));
    data.movement_keyframes.add(new MovementKeyframe(97, 1.0, 0.0, "easeInQuad"));
    return data;
  }

  public static class Data {
    public int duration_ticks;
    public int approach_ticks;
    public int kill_tick;
    public double walk_distance_blocks;
    public Effects effects;
    public List<AnimationStep> animation_steps;
    public List<MovementKeyframe> movement_keyframes;
    public List<CameraKeyframe> camera_keyframes;

    /**
     * Mutates this object and returns it. Non-positive numbers are replaced, for example kill_tick
     * 0 becomes 97. A missing or empty list is replaced whole by the default list, not merged with
     * it. Entries are then patched one by one.
     */
    public Data withDefaults() {
      Data defaults = FinisherTuning.defaults();
      if (duration_ticks <= 0) {
        duration_ticks = defaults.duration_ticks;
      }
      if (approach_ticks <= 0) {
        approach_ticks = defaults.approach_ticks;
      }
      if (kill_tick <= 0) {
        kill_tick = defaults.kill_tick;
      }
      if (walk_distance_blocks <= 0.0) {
        walk_distance_blocks = defaults.walk_distance_blocks;
      }
      if (effects == null) {
        effects = defaults.effects;
      }
      effects.withDefaults(defaults.effects);
      if (animation_steps == null || animation_steps.isEmpty()) {
        animation_steps = defaults.animation_steps;
      }
      if (movement_keyframes == null || movement_keyframes.isEmpty()) {
        movement_keyframes = defaults.movement_keyframes;
      }
      if (camera_keyframes == null || camera_keyframes.isEmpty()) {
        camera_keyframes = defaults.camera_keyframes;
      }

      // A blank actor becomes "attacker", a null animation becomes an empty string, and a speed at
      // or below zero becomes 1.0, so -2.0 becomes 1.0.
      for (AnimationStep step : animation_steps) {
        if (step.actor == null || step.actor.isBlank()) {
          step.actor = "attacker";
        }
        if (step.animation == null) {
          step.animation = "";
        }
        if (step.speed <= 0.0) {
          step.speed = 1.0;
        }
      }
      for (MovementKeyframe keyframe : movement_keyframes) {
        if (keyframe.easing == null || keyframe.easing.isBlank()) {
          keyframe.easing = "linear";
        }
      }
      for (CameraKeyframe keyframe : camera_keyframes) {
        if (keyframe.easing == null || keyframe.easing.isBlank()) {
          keyframe.easing = "linear";
        }
      }
      return this;
    }

    /**
     * The lists must not be null, so call withDefaults first, as save does. List.sort is stable,
     * so entries with equal ticks keep their relative order.
     */
    public Data sorted() {
      animation_steps.sort(Comparator.comparingInt(step -> step.start_tick));
      movement_keyframes.sort(Comparator.comparingInt(keyframe -> keyframe.tick));
      camera_keyframes.sort(Comparator.comparingInt(keyframe -> keyframe.tick));
      return this;
    }
  }

  /**
   * Gson builds this class through its implicit no-argument constructor, so keys absent from the
   * file keep these initial values.
   */
  public static class Effects {
    public int flash_ticks = 8;
    public double fov_multiplier = 1.0;
    public double camera_distance = 1.05;
    public int slow_motion_start_tick = 0;
    public int slow_motion_end_tick = 0;
    public double slow_motion_scale = 1.0;

    /**
     * A flash_ticks value of 0 is kept, and only negative values are reset. The slow-motion start
     * and end ticks are never checked.
     */
    private void withDefaults(Effects defaults) {
      if (flash_ticks < 0) {
        flash_ticks = defaults.flash_ticks;
      }
      if (fov_multiplier <= 0.0) {
        fov_multiplier = defaults.fov_multiplier;
      }
      if (camera_distance <= 0.0) {
        camera_distance = defaults.camera_distance;
      }
      if (slow_motion_scale <= 0.0) {
        slow_motion_scale = defaults.slow_motion_scale;
      }
    }
  }

  /**
   * Field names double as JSON keys, so renaming a field changes the file format and existing
   * files stop filling it.
   */
  public static class AnimationStep {
    public String actor;
    public String animation;
    public int start_tick;
    public int offset_tick;
    public double speed;

    public AnimationStep(String actor, String animation, int startTick, int offsetTick, double speed) {
      this.actor = actor;
      this.animation = animation;
      this.start_tick = startTick;
      this.offset_tick = offsetTick;
      this.speed = speed;
    }
  }

  /**
   * In the defaults, progress rises from 0 to 1 by tick 97, and height peaks at 1.2 at tick 49.
   */
  public static class MovementKeyframe {
    public int tick;
    public double progress;
    public double height;
    public String easing;

    public MovementKeyframe(int tick, double progress, double height, String easing) {
      this.tick = tick;
      this.progress = progress;
      this.height = height;
      this.easing = easing;
    }
  }

  /**
   * cameraKeyframes passes these fields to ClientCutscene.CameraKeyframe in the order tick, side,
   * back, height, look_height, fov_multiplier, easing. That call must change if the fields change.
   */
  public static class CameraKeyframe {
    public int tick;
    public double side;
    public double back;
    public double height;
    public double look_height;
    public double fov_multiplier;
    public String easing;

    public CameraKeyframe(
        int tick,
        double side,
        double back,
        double height,
        double lookHeight,
        double fovMultiplier,
        String easing) {
      this.tick = tick;
      this.side = side;
      this.back = back;
      this.height = height;
      this.look_height = lookHeight;
      this.fov_multiplier = fovMultiplier;
      this.easing = easing;
    }
  }
}
