// Stand-in for Minecraft 1.20.1's class_312 (Mouse): button events and cursor movement turning the player.
package net.minecraft;

public class class_312 {
    private final class_310 client;
    private double field_1789;
    private double field_1787;
    private double x;
    private double y;

    public class_312(class_310 client) {
        this.client = client;
    }

    /** A press goes to the open screen, otherwise it presses the attack (left) or use (right) binding. */
    public void method_1601(long window, int button, int action, int mods) {
        int code = button == 0 ? class_315.MOUSE_LEFT : button == 1 ? class_315.MOUSE_RIGHT : Integer.MIN_VALUE;
        if (action == 1 && client.field_1755 != null) {
            client.field_1755.method_25402(x, y, button);
        } else if (action == 1) {
            class_304.onKeyPressed(code);
        } else {
            class_304.setKeyPressed(code, false);
        }
    }

    /** Cursor moved: the screen sees the position, the game gets the deltas at the next updateMouse. */
    public void onCursorPos(double newX, double newY) {
        if (client.field_1755 == null) {
            field_1789 += newX - x;
            field_1787 += newY - y;
        }
        x = newX;
        y = newY;
    }

    /** Turns the player by the deltas gathered since last time (0.15 degrees per count), then clears them. */
    public void method_1606() {
        if (client.field_1724 != null && client.field_1755 == null) {
            class_746 player = client.field_1724;
            player.method_36456(player.method_36454() + (float) field_1789 * 0.15F);
            player.method_36457(class_3532.method_15363(player.method_36455() + (float) field_1787 * 0.15F, -90.0F, 90.0F));
        }
        field_1789 = 0.0;
        field_1787 = 0.0;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
