/*
 * Draws an extra single-cuboid part at the end of a model's render call. It is drawn only when the
 * model is also a class_572 that implements MiddleFingerModelAccess and reports the flag as set.
 * The part is built lazily once and shared by every model through a static field. Each draw resets
 * and poses the part, pushes the matrix stack, applies the transform of the class_572's field_3401
 * part, renders, and pops, so the extra part follows field_3401.
 */
package com.example.finishers.mixin.client;

import com.example.finishers.client.render.MiddleFingerModelAccess;

import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4592;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_572;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4592.class)
public abstract class AnimalModelMixin {
    /**
     * Because this field is static, one part instance serves every model, which is why its pose is
     * fully reset and reassigned on each draw.
     */
    @Unique
    private static class_630 finishers$middleFinger;

    @Inject(method = "render", at = @At("TAIL"))
    private void finishers$renderMiddleFinger(class_4587 matrices, class_4588 vertices, int light, int overlay, float red, float green, float blue, float alpha, CallbackInfo ci) {
        Object model = this;
        if (!(model instanceof class_572<?> bipedModel) || !(model instanceof MiddleFingerModelAccess access) || !access.finishers$shouldRenderMiddleFinger()) {
            return;
        }

        class_630 finger = finishers$getMiddleFinger();
        finger.method_41923();
        finger.method_2851(-1.05F, 9.15F, -2.25F);
        // 77.5 degrees is about 1.353 radians, and the other two rotation fields are set to zero
        // so no rotation from an earlier draw carries over.
        finger.field_3654 = (float) Math.toRadians(77.5D);
        finger.field_3675 = 0.0F;
        finger.field_3674 = 0.0F;
        // Paired with method_22909 below so the field_3401 transform applied for this draw stays
        // scoped to it.
        matrices.method_22903();
        bipedModel.field_3401.method_22703(matrices);
        finger.method_22699(matrices, vertices, light, overlay, red, green, blue, alpha);
        matrices.method_22909();
    }

    @Unique
    private static class_630 finishers$getMiddleFinger() {
        // Built only on the first call from a model with one child named middle_finger; that child
        // is then extracted and cached for all later calls.
        if (finishers$middleFinger == null) {
            class_5609 modelData = new class_5609();
            class_5610 root = modelData.method_32111();
            root.method_32117(
                    "middle_finger",
                    class_5606.method_32108().method_32101(40, 24).method_32098(-0.450F, -2.300F, -0.450F, 0.900F, 2.300F, 0.900F, class_5605.field_27715),
                    class_5603.method_32090(0.0F, 0.0F, 0.0F)
            );
            finishers$middleFinger = class_5607.method_32110(modelData, 64, 64).method_32109().method_32086("middle_finger");
        }

        return finishers$middleFinger;
    }
}
