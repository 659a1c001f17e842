/*
 * Finds every resource in the "finishers" namespace whose path ends in ".animation.json" under two
 * fixed roots, and turns each entry of the file's "animations" object into a Timeline summary.
 * loadAll visits the roots in a fixed order, readRoot sorts the ids and passes each resource to
 * readResource, and readResource builds bones through parseBones and parseChannel. While one
 * animation is parsed, a single TreeSet gathers every easing name it uses. The result map is keyed
 * only by animation name, so a later file with the same name replaces an earlier entry.
 */
package com.example.finishers.client.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

public final class AnimationMetadata {
  private AnimationMetadata() {
  }

  /**
   * Returns an empty map when method_1478 yields null. Because the map is a LinkedHashMap, a
   * replaced name keeps the position where it was first seen.
   */
  public static Map<String, Timeline> loadAll() {
    Map<String, Timeline> timelines = new LinkedHashMap<>();
    class_310 client = class_310.method_1551();
    if (client.method_1478() == null) {
      return timelines;
    }

    readRoot(client, "player_animation", timelines);
    readRoot(client, "blockbench", timelines);
    return timelines;
  }

  private static void readRoot(class_310 client, String rootPath, Map<String, Timeline> timelines) {
    List<class_2960> resources = new ArrayList<>(client.method_1478()
        .method_14488(rootPath, identifier -> "finishers".equals(identifier.method_12836())
            && identifier.method_12832().endsWith(".animation.json")).keySet());
    // Sorting by string form fixes the read order, and so also which duplicate animation name
    // wins.
    resources.sort(Comparator.comparing(class_2960::toString));

    for (class_2960 id : resources) {
      // Ids whose lookup gives an empty Optional are skipped without notice.
      client.method_1478().method_14486(id).ifPresent(resource -> readResource(id, resource, timelines));
    }
  }

  private static void readResource(class_2960 id, class_3298 resource, Map<String, Timeline> timelines) {
    // Any failure, such as bad JSON, a root that is not an object or a wrong value type, ends the
    // whole file. Animations already put into the map before the failure stay there.
    try (InputStreamReader reader = new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8)) {
      JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
      JsonObject animations = root.getAsJsonObject("animations");
      if (animations == null) {
        return;
      }

      for (Map.Entry<String, JsonElement> entry : animations.entrySet()) {
        if (!entry.getValue().isJsonObject()) {
          continue;
        }
        JsonObject animation = entry.getValue().getAsJsonObject();
        TreeSet<String> easings = new TreeSet<>();
        List<BoneTrack> bones = parseBones(animation.getAsJsonObject("bones"), easings);
        // Without animation_length, the length is the latest keyframe time in any channel, or 1.0
        // with no keyframes. The Timeline below then floors it at 0.05 seconds.
        double length = animation.has("animation_length")
            ? animation.get("animation_length").getAsDouble()
            : inferLength(bones);
        boolean loop = animation.has("loop") && animation.get("loop").getAsBoolean();
        int keyframeCount = bones.stream()
            .flatMap(bone -> bone.channels().stream())
            .mapToInt(channel -> channel.keyframes().size())
            .sum();
        // Example: an animation_length of 0.0 is stored as 0.05, and an animation with no easing
        // names shows "linear/default".
        timelines.put(entry.getKey(), new Timeline(
            entry.getKey(),
            id.method_12832(),
            Math.max(0.05, length),
            loop,
            keyframeCount,
            easings.isEmpty() ? "linear/default" : String.join(", ", easings),
            bones));
      }
    } catch (Exception ignored) {
      // Unreadable or malformed animation files are skipped.
    }
  }

  /**
   * Bone values that are not objects are skipped. Every kept bone gets all three channels in
   * Rotation, Position, Scale order, even when a channel is empty.
   */
  private static List<BoneTrack> parseBones(JsonObject bonesJson, TreeSet<String> easings) {
    if (bonesJson == null) {
      return List.of();
    }

    List<BoneTrack> bones = new ArrayList<>();
    for (Map.Entry<String, JsonElement> boneEntry : bonesJson.entrySet()) {
      if (!boneEntry.getValue().isJsonObject()) {
        continue;
      }
      JsonObject boneJson = boneEntry.getValue().getAsJsonObject();
      List<ChannelTrack> channels = new ArrayList<>();
      channels.add(parseChannel("Rotation", boneJson.get("rotation"), easings));
      channels.add(parseChannel("Position", boneJson.get("position"), easings));
      channels.add(parseChannel("Scale", boneJson.get("scale"), easings));
      bones.add(new BoneTrack(boneEntry.getKey(), channels));
    }

    return List.copyOf(bones);
  }

  /**
   * Four input shapes are handled: absent or null gives no keyframes, an array gives one keyframe
   * at 0, an object with vector, pre or post gives one keyframe at 0 with its own easing, and any
   * other object is read as a map from time strings to keyframes. A primitive makes
   * getAsJsonObject throw, and readResource then drops the file.
   */
  private static ChannelTrack parseChannel(String channelName, JsonElement element, TreeSet<String> easings) {
    if (element == null || element.isJsonNull()) {
      return new ChannelTrack(channelName, List.of());
    }

    if (element.isJsonArray()) {
      // The array's values are not read, and "constant" is not added to the easing set.
      return new ChannelTrack(channelName, List.of(new Keyframe(0.0, "constant")));
    }

    JsonObject object = element.getAsJsonObject();
    collectEasing(object, easings);

    if (object.has("vector") || object.has("post") || object.has("pre")) {
      return new ChannelTrack(channelName, List.of(new Keyframe(0.0, easingOf(object))));
    }

    List<Keyframe> keyframes = new ArrayList<>();
    for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
      if ("easing".equals(entry.getKey()) || "lerp_mode".equals(entry.getKey()) || !isNumber(entry.getKey())) {
        continue;
      }

      String easing = "linear";
      if (entry.getValue().isJsonObject()) {
        JsonObject keyframe = entry.getValue().getAsJsonObject();
        collectEasing(keyframe, easings);
        easing = easingOf(keyframe);
      }
      keyframes.add(new Keyframe(Double.parseDouble(entry.getKey()), easing));
    }

    // JSON key order is kept as written, so the keyframes are sorted by numeric time. For example,
    // "1.0" written before "0.5" ends up after it.
    keyframes.sort(Comparator.comparingDouble(Keyframe::seconds));
    return new ChannelTrack(channelName, List.copyOf(keyframes));
  }

  /**
   * When both keys are present, both names are added. The set removes duplicates and keeps the
   * names in alphabetical order for shortText.
   */
  private static void collectEasing(JsonObject object, TreeSet<String> easings) {
    if (object.has("easing")) {
      easings.add(object.get("easing").getAsString());
    }
    if (object.has("lerp_mode")) {
      easings.add(object.get("lerp_mode").getAsString());
    }
  }

  /**
   * "easing" takes precedence over "lerp_mode".
   */
  private static String easingOf(JsonObject object) {
    if (object.has("easing")) {
      return object.get("easing").getAsString();
    }
    if (object.has("lerp_mode")) {
      return object.get("lerp_mode").getAsString();
    }
    return "linear";
  }

  /**
   * Example: keyframes at 0.0, 0.5 and 1.25 give 1.25. A bone holding only a static array yields
   * 0.0, which readResource raises to 0.05.
   */
  private static double inferLength(List<BoneTrack> bones) {
    return bones.stream()
        .flatMap(bone -> bone.channels().stream())
        .flatMap(channel -> channel.keyframes().stream())
        .mapToDouble(Keyframe::seconds)
        .max()
        .orElse(1.0);
  }

  private static boolean isNumber(String value) {
    try {
      Double.parseDouble(value);
      return true;
    } catch (NumberFormatException exception) {
      return false;
    }
  }

  public record Timeline(
      String name,
      String file,
      double lengthSeconds,
      boolean loop,
      int keyframeCount,
      String easing,
      List<BoneTrack> bones) {
    public String shortText() {
      return String.format(Locale.ROOT, "%s | %.2fs | %s | %d keyframes | %s",
          file,
          lengthSeconds,
          loop ? "loops" : "no loop",
          keyframeCount,
          easing);
    }
  }

  public record BoneTrack(String name, List<ChannelTrack> channels) {
  }

  public record ChannelTrack(String name, List<Keyframe> keyframes) {
  }

  public record Keyframe(double seconds, String easing) {
  }
}
