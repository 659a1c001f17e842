package com.example.finishers.mixin.client;

import com.example.finishers.client.cutscene.ClientCutscene;
import com.example.finishers.client.ultimate.ClientUltimateAttack;

import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_757.class)
public abstract class GameRendererMixin {
    // Scales the field of view the game computed. Both multipliers are 1.0 while their visual is
    // not running, so outside a cutscene or ultimate the value is left as it is.
    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void finishers$applyCutsceneFov(class_4184 camera, float tickDelta, boolean changingFov, CallbackInfoReturnable<Double> cir) {
        double multiplier = ClientCutscene.getFovMultiplier(tickDelta) * ClientUltimateAttack.getFovMultiplier(tickDelta);
        if (multiplier != 1.0) {
            cir.setReturnValue(cir.getReturnValueD() * multiplier);
        }
    }
}
