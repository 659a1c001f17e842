// Stand-in for Fabric API's KeyBindingHelper: adds a mod's key binding to the game's controls.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> MOD_KEYS = new ArrayList<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        for (class_304 existing : MOD_KEYS) {
            if (existing.getTranslationKey().equals(keyBinding.getTranslationKey())) {
                throw new IllegalArgumentException("Attempted to register two key bindings with equal ID: " + keyBinding.getTranslationKey() + "!");
            }
        }
        MOD_KEYS.add(keyBinding);
        return keyBinding;
    }

    /** Host: the bindings mods registered (what the controls screen would list). */
    public static List<class_304> registered() {
        return List.copyOf(MOD_KEYS);
    }
}
