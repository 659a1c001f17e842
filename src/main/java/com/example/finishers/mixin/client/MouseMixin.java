/*
 * Intercepts mouse buttons and mouse movement on the client. A press of button 0 or 1 is first
 * offered to ClientCutscene as a QTE input and swallowed if it is handled. Otherwise, any button
 * event is swallowed while either source locks controls. Movement updates are skipped while either
 * source locks the mouse, and the two shadowed fields are zeroed first.
 */
package com.example.finishers.mixin.client;

import com.example.finishers.client.cutscene.ClientCutscene;
import com.example.finishers.client.ultimate.ClientUltimateAttack;

import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
public abstract class MouseMixin {
    @Shadow
    private double field_1789;

    @Shadow
    private double field_1787;

    @Inject(method = "onMouseButton", at = @At("HEAD"), cancellable = true)
    private void finishers$captureQteClick(long window, int button, int action, int mods, CallbackInfo ci) {
        // Action 1 is a press in GLFW, so releases skip the QTE check but can still be cancelled
        // by the lock check below.
        if (action == 1 && (button == 0 || button == 1) && ClientCutscene.handleQteMousePress()) {
            ci.cancel();
            return;
        }

        if (ClientCutscene.shouldLockPlayerControls() || ClientUltimateAttack.shouldLockPlayerControls()) {
            ci.cancel();
        }
    }

    @Inject(method = "updateMouse", at = @At("HEAD"), cancellable = true)
    private void finishers$lockMouseDuringCutscene(CallbackInfo ci) {
        if (!ClientCutscene.shouldLockMouse() && !ClientUltimateAttack.shouldLockMouse()) {
            return;
        }

        // Cleared before cancelling so values gathered while locked are not left for the next
        // update that does run.
        this.field_1789 = 0.0D;
        this.field_1787 = 0.0D;
        ci.cancel();
    }
}
