// Stand-in for Minecraft 1.20.1's class_1041 (Window): only the scaled size of the game window.
package net.minecraft;

public class class_1041 {
    public int scaledWidth = 854;
    public int scaledHeight = 480;

    public int method_4486() {
        return scaledWidth;
    }

    public int method_4502() {
        return scaledHeight;
    }
}
