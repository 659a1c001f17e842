/*
 * Routes player finisher playback into EntityAnimationPlayer at PRIORITY_CUTSCENE, so trigger,
 * pose and normal requests cannot replace a running finisher while it is active.
 */
package com.example.finishers.client.animation;

import net.minecraft.class_1657;

/** Finisher playback for players. Uses the universal entity animation player at cutscene priority. */
public final class FinisherAnimationPlayer {
    private FinisherAnimationPlayer() {
    }

    public static void register() {
    }

    public static void play(class_1657 player, String animationName) {
        // Cutscene options hold the last frame and set no age limit. The finisher stays until
        // stop, another cutscene-priority request, or removal of the player.
        EntityAnimationPlayer.play(player, animationName, 0, EntityAnimationPlayer.PlaybackOptions.cutscene());
    }

    public static void play(class_1657 player, String animationName, int startTick) {
        EntityAnimationPlayer.play(player, animationName, startTick, EntityAnimationPlayer.PlaybackOptions.cutscene());
    }

    public static void play(class_1657 player, String animationName, int startTick, double speed) {
        EntityAnimationPlayer.play(player, animationName, startTick, EntityAnimationPlayer.PlaybackOptions.cutscene().withSpeed(speed));
    }

    public static void playFrame(class_1657 player, String animationName, int startTick) {
        // playFrame and playFrozen are identical: a frozen pose raised from PRIORITY_POSE to
        // PRIORITY_CUTSCENE.
        EntityAnimationPlayer.play(player, animationName, startTick, EntityAnimationPlayer.PlaybackOptions.frozenFrame().withPriority(EntityAnimationPlayer.PRIORITY_CUTSCENE));
    }

    public static void playFrozen(class_1657 player, String animationName, int tick) {
        EntityAnimationPlayer.play(player, animationName, tick, EntityAnimationPlayer.PlaybackOptions.frozenFrame().withPriority(EntityAnimationPlayer.PRIORITY_CUTSCENE));
    }

    public static void stop(class_1657 player) {
        EntityAnimationPlayer.stop(player);
    }
}
