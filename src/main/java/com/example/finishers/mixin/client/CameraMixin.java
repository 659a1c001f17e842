/*
 * After the camera's own update runs, replaces its position and orientation whenever a pose is
 * available, and otherwise leaves the camera untouched. A pose gives a camera position and a point
 * to look at, and these are turned into yaw and pitch.
 */
package com.example.finishers.mixin.client;

import com.example.finishers.client.cutscene.ClientCutscene;
import com.example.finishers.client.ultimate.ClientUltimateAttack;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4184.class)
public abstract class CameraMixin {
    @Shadow
    protected abstract void method_19325(float yaw, float pitch);

    @Shadow
    protected abstract void method_19322(class_243 position);

    @Inject(method = "update", at = @At("TAIL"))
    private void finishers$applyCutsceneCamera(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta, CallbackInfo ci) {
        // ClientCutscene takes precedence; ClientUltimateAttack is asked only when ClientCutscene
        // returns null.
        ClientCutscene.CameraPose pose = ClientCutscene.getCameraPose(tickDelta);
        if (pose == null) {
            pose = ClientUltimateAttack.getCameraPose(tickDelta);
        }

        if (pose == null) {
            return;
        }

        class_243 cameraPos = pose.position();
        class_243 lookAt = pose.lookAt();
        class_243 direction = lookAt.method_1020(cameraPos);
        double horizontalDistance = Math.sqrt(direction.field_1352 * direction.field_1352 + direction.field_1350 * direction.field_1350);
        // Yaw comes from atan2(-x, z) of the look direction, so a direction along +z gives 0
        // degrees and one along -x gives 90.
        float yaw = (float) Math.toDegrees(Math.atan2(-direction.field_1352, direction.field_1350));
        // Negated so that a target above the camera gives a negative pitch: direction (0, 1, 1)
        // gives -45. The value is then clamped to -90..90 below.
        float pitch = (float) -Math.toDegrees(Math.atan2(direction.field_1351, horizontalDistance));

        this.method_19322(cameraPos);
        this.method_19325(class_3532.method_15393(yaw), class_3532.method_15363(pitch, -90.0F, 90.0F));
    }
}
