/*
 * At the end of each input tick, zeroes both movement axes and clears six boolean key states
 * whenever ClientCutscene or ClientUltimateAttack asks for locked controls. Because the hook runs
 * at RETURN, the input is read normally first and then overwritten, so any code reading these
 * fields afterwards sees the cleared values.
 */
package com.example.finishers.mixin.client;

import com.example.finishers.client.cutscene.ClientCutscene;
import com.example.finishers.client.ultimate.ClientUltimateAttack;

import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_743.class)
public abstract class KeyboardInputMixin {
    @Inject(method = "tick", at = @At("RETURN"))
    private void finishers$lockMovementInput(boolean slowDown, float slowDownFactor, CallbackInfo ci) {
        if (!ClientCutscene.shouldLockPlayerControls() && !ClientUltimateAttack.shouldLockPlayerControls()) {
            return;
        }

        class_744 input = (class_744) (Object) this;
        input.field_3907 = 0.0F;
        input.field_3905 = 0.0F;
        input.field_3910 = false;
        input.field_3909 = false;
        input.field_3908 = false;
        input.field_3906 = false;
        input.field_3904 = false;
        input.field_3903 = false;
    }
}
