/*
 * Poses the parts of a model from the entity's active Blockbench clip and is meant to be called
 * each render frame. applyToBiped returns at once unless EntityAnimationPlayer reports playback.
 * Otherwise it samples one root transform and layers it, together with each named bone, onto six
 * parts. Rotation overwrites a part's angles with the root and bone degrees summed and converted
 * to radians. Position is added to the pivot in pixels with Y negated, and scale multiplies
 * whatever scale the part already has.
 */
package com.example.finishers.client.animation;

import net.minecraft.class_1309;
import net.minecraft.class_572;
import net.minecraft.class_630;

public final class BlockbenchModelApplier {
    private BlockbenchModelApplier() {
    }

    public static void applyToBiped(class_572<?> model, class_1309 entity, float tickDelta) {
        if (!EntityAnimationPlayer.isPlaying(entity)) {
            return;
        }

        BlockbenchAnimation.Transform root = rootTransform(entity, tickDelta);
        applyPart(model.field_3398, entity, "head", root, tickDelta);
        // Runs only after field_3398 has been posed, so field_3394 is handed the animated head
        // values rather than the values from before this call.
        model.field_3394.method_17138(model.field_3398);
        applyPart(model.field_3391, entity, "body", root, tickDelta);
        applyPart(model.field_3401, entity, "right_arm", root, tickDelta);
        applyPart(model.field_27433, entity, "left_arm", root, tickDelta);
        applyPart(model.field_3392, entity, "right_leg", root, tickDelta);
        applyPart(model.field_3397, entity, "left_leg", root, tickDelta);
    }

    /**
     * Tries three root bone names in order and returns the first transform that has any channel.
     * The last name is returned without checking, so a clip with none of the three yields whatever
     * empty transform getTransform gives.
     */
    private static BlockbenchAnimation.Transform rootTransform(class_1309 entity, float tickDelta) {
        BlockbenchAnimation.Transform transform = EntityAnimationPlayer.getTransform(entity, "evrything", tickDelta);
        if (hasAnyChannel(transform)) {
            return transform;
        }

        transform = EntityAnimationPlayer.getTransform(entity, "everything", tickDelta);
        if (hasAnyChannel(transform)) {
            return transform;
        }

        return EntityAnimationPlayer.getTransform(entity, "whole_victim", tickDelta);
    }

    /**
     * A missing rotation on either side counts as zero, so root 10° X plus bone 20° X sets
     * field_3654 to about 0.524 rad. When neither side rotates, the part's current angles are left
     * untouched. Positions from root and bone are both added to the pivot. Scales multiply in
     * turn, so root 2 and bone 0.5 leave the scale unchanged.
     */
    private static void applyPart(class_630 part, class_1309 entity, String boneName, BlockbenchAnimation.Transform root, float tickDelta) {
        BlockbenchAnimation.Transform transform = EntityAnimationPlayer.getTransform(entity, boneName, tickDelta);

        BlockbenchAnimation.Vector rootRotation = root.hasRotation() ? root.rotationDegrees() : BlockbenchAnimation.Vector.ZERO;
        BlockbenchAnimation.Vector boneRotation = transform.hasRotation() ? transform.rotationDegrees() : BlockbenchAnimation.Vector.ZERO;
        if (root.hasRotation() || transform.hasRotation()) {
            setRotation(part, rootRotation.add(boneRotation));
        }

        if (root.hasPosition()) {
            applyPosition(part, root.positionPixels(), false);
        }
        if (transform.hasPosition()) {
            applyPosition(part, transform.positionPixels(), false);
        }

        if (root.hasScale()) {
            multiplyScale(part, root.scale());
        }
        if (transform.hasScale()) {
            multiplyScale(part, transform.scale());
        }
    }

    /**
     * Unlike applyPart there is no root layer, and replacePivot true overwrites the pivot instead
     * of offsetting it.
     */
    public static void applyTransform(class_630 part, BlockbenchAnimation.Transform transform, boolean replacePivot) {
        if (transform.hasRotation()) {
            setRotation(part, transform.rotationDegrees());
        }
        if (transform.hasPosition()) {
            applyPosition(part, transform.positionPixels(), replacePivot);
        }
        if (transform.hasScale()) {
            multiplyScale(part, transform.scale());
        }
    }

    public static boolean hasAnyChannel(BlockbenchAnimation.Transform transform) {
        return transform.hasRotation() || transform.hasPosition() || transform.hasScale();
    }

    /**
     * Overwrites all three angles, so an axis missing from the Vector becomes whatever value it
     * holds for that axis, not the part's previous angle.
     */
    private static void setRotation(class_630 part, BlockbenchAnimation.Vector rotation) {
        part.field_3654 = (float) Math.toRadians(rotation.x());
        part.field_3675 = (float) Math.toRadians(rotation.y());
        part.field_3674 = (float) Math.toRadians(rotation.z());
    }

    private static void applyPosition(class_630 part, BlockbenchAnimation.Vector blockbenchPosition, boolean replacePivot) {
        BlockbenchAnimation.Vector position = toModelPosition(blockbenchPosition);
        if (replacePivot) {
            part.field_3657 = position.x();
            part.field_3656 = position.y();
            part.field_3655 = position.z();
        } else {
            // Offsets accumulate: two calls with +4 Y move field_3656 by -8 in total.
            part.field_3657 += position.x();
            part.field_3656 += position.y();
            part.field_3655 += position.z();
        }
    }

    /**
     * Multiplies rather than assigns, so 1 keeps the current scale and 0 collapses that axis.
     */
    private static void multiplyScale(class_630 part, BlockbenchAnimation.Vector scale) {
        part.field_37938 *= scale.x();
        part.field_37939 *= scale.y();
        part.field_37940 *= scale.z();
    }

    /**
     * Only Y changes sign, so (1, 2, 3) becomes (1, -2, 3).
     */
    public static BlockbenchAnimation.Vector toModelPosition(BlockbenchAnimation.Vector blockbenchPosition) {
        return new BlockbenchAnimation.Vector(blockbenchPosition.x(), -blockbenchPosition.y(), blockbenchPosition.z());
    }
}
