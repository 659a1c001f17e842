/*
 * Forces the options flag field_1842 to true for the length of one HUD render call when
 * ClientCutscene asks for the vanilla HUD to be hidden, then restores its earlier value. The HEAD
 * hook saves the old value and sets a marker. The RETURN hook restores the value only when that
 * marker is set, so frames without the override leave the option as the user had it.
 */
package com.example.finishers.mixin.client;

import com.example.finishers.client.cutscene.ClientCutscene;

import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class InGameHudMixin {
    @Unique
    private boolean finishers$previousHudHidden;

    @Unique
    private boolean finishers$overrodeHudHidden;

    @Inject(method = "render", at = @At("HEAD"))
    private void finishers$hideVanillaHud(class_332 context, float tickDelta, CallbackInfo ci) {
        if (!ClientCutscene.shouldHideVanillaHud()) {
            return;
        }

        class_310 client = class_310.method_1551();
        this.finishers$previousHudHidden = client.field_1690.field_1842;
        this.finishers$overrodeHudHidden = true;
        // The old value is saved before this write, so the RETURN hook can put back either true or
        // false unchanged.
        client.field_1690.field_1842 = true;
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void finishers$restoreVanillaHud(class_332 context, float tickDelta, CallbackInfo ci) {
        if (!this.finishers$overrodeHudHidden) {
            return;
        }

        class_310.method_1551().field_1690.field_1842 = this.finishers$previousHudHidden;
        this.finishers$overrodeHudHidden = false;
    }
}
