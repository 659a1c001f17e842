/*
 * Cancels a held-item render at its start when the arm is class_1306.field_6183 and ClientCutscene
 * says this entity's right-hand item should be hidden. Every other call renders normally, so only
 * that one arm's item is ever suppressed.
 */
package com.example.finishers.mixin.client;

import com.example.finishers.client.cutscene.ClientCutscene;

import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;
import net.minecraft.class_989;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_989.class)
public abstract class HeldItemFeatureRendererMixin {
    @Inject(method = "renderItem", at = @At("HEAD"), cancellable = true)
    private void finishers$hideRightHandItemDuringSoloFinisher(
            class_1309 entity,
            class_1799 stack,
            class_811 transformationMode,
            class_1306 arm,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            CallbackInfo ci
    ) {
        // The arm test comes first, so for any other arm value the cutscene query is never called.
        if (arm == class_1306.field_6183 && ClientCutscene.shouldHideRightHandItem(entity)) {
            ci.cancel();
        }
    }
}
