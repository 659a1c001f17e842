/*
 * Gives each class_572 a flag that is captured at the end of every setAngles call from
 * ClientCutscene and read back during render by AnimalModelMixin through MiddleFingerModelAccess.
 * The same hook passes the model to BlockbenchModelApplier along with a tick delta recovered from
 * the animation progress.
 */
package com.example.finishers.mixin.client;

import com.example.finishers.client.animation.BlockbenchModelApplier;
import com.example.finishers.client.cutscene.ClientCutscene;
import com.example.finishers.client.render.MiddleFingerModelAccess;

import net.minecraft.class_1309;
import net.minecraft.class_572;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_572.class)
public abstract class BipedEntityModelMixin implements MiddleFingerModelAccess {
    /**
     * Holds only the latest setAngles result, so render sees the state of whichever entity was
     * most recently posed with this model instance.
     */
    @Unique
    private boolean finishers$renderMiddleFinger;

    @Inject(method = "setAngles(Lnet/minecraft/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void finishers$captureMiddleFingerState(class_1309 entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch, CallbackInfo ci) {
        this.finishers$renderMiddleFinger = ClientCutscene.shouldShowMiddleFinger(entity);
        BlockbenchModelApplier.applyToBiped((class_572<?>) (Object) this, entity, finishers$tickDelta(entity, animationProgress));
    }

    @Override
    public boolean finishers$shouldRenderMiddleFinger() {
        return this.finishers$renderMiddleFinger;
    }

    // Recovers the partial tick from the animation progress; anything outside [0, 1] falls back to 0.
    @Unique
    private static float finishers$tickDelta(class_1309 entity, float animationProgress) {
        // For example, a progress of 120.4 with field_6012 at 120 gives 0.4, while a progress of
        // 118.0 gives -2 and so falls back to 0.
        float tickDelta = animationProgress - entity.field_6012;
        return tickDelta < 0.0F || tickDelta > 1.0F ? 0.0F : tickDelta;
    }
}
