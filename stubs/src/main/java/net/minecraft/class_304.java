// Stand-in for Minecraft 1.20.1's class_304 (KeyBinding): a rebindable key with queued presses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private final String translationKey;
    private int boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, int code, String category) {
        this.translationKey = translationKey;
        this.boundKey = code;
        ALL.add(this);
    }

    /** Key down: every binding on that key counts one press and is held. */
    public static void onKeyPressed(int code) {
        for (class_304 binding : ALL) {
            if (binding.boundKey == code) {
                binding.timesPressed++;
                binding.pressed = true;
            }
        }
    }

    /** Key held or let go (a held key repeats this while it stays down). */
    public static void setKeyPressed(int code, boolean pressed) {
        for (class_304 binding : ALL) {
            if (binding.boundKey == code) {
                binding.pressed = pressed;
            }
        }
    }

    /** Consumes one queued press. */
    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public boolean method_1434() {
        return pressed;
    }

    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    public void setBoundKey(int code) {
        this.boundKey = code;
    }

    public int getBoundKey() {
        return boundKey;
    }

    public String getTranslationKey() {
        return translationKey;
    }
}
