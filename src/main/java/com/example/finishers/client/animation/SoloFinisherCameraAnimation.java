/*
 * Lazily loads one clip through BlockbenchAnimation.loadFinisher2 on first use and samples it.
 * getPose adds the "body" and "head" rotation and position at the given tick into a single Pose.
 */
package com.example.finishers.client.animation;

/**
 * Camera-space values for solo finishers, combined from the body and head
 * bones of the finisher animation.
 */
public final class SoloFinisherCameraAnimation {
    private static BlockbenchAnimation animation;

    private SoloFinisherCameraAnimation() {
    }

    public static Pose getPose(float tick) {
        BlockbenchAnimation currentAnimation = getAnimation();
        BlockbenchAnimation.Transform body = currentAnimation.getTransform("body", tick);
        BlockbenchAnimation.Transform head = currentAnimation.getTransform("head", tick);

        // Plain vector sums: body 10° Y plus head 5° Y gives 15° Y.
        BlockbenchAnimation.Vector rotation = body.rotationDegrees().add(head.rotationDegrees());
        BlockbenchAnimation.Vector position = body.positionPixels().add(head.positionPixels());
        return new Pose(rotation, position);
    }

    public static BlockbenchAnimation.Transform getTransform(String bone, float tick) {
        return getAnimation().getTransform(bone, tick);
    }

    private static BlockbenchAnimation getAnimation() {
        // Loaded once and kept; EntityAnimationPlayer.clearCache does not reset this field.
        if (animation == null) {
            animation = BlockbenchAnimation.loadFinisher2();
        }
        return animation;
    }

    public record Pose(BlockbenchAnimation.Vector rotationDegrees, BlockbenchAnimation.Vector positionPixels) {
    }
}
