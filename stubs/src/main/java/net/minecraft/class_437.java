// Stand-in for Minecraft 1.20.1's class_437 (Screen): widgets, focus, input routing and rendering.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.lwjgl.glfw.GLFW;

public abstract class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_339> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Called by the client when the screen opens (or the window resizes): sizes it and builds its widgets. */
    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_37067();
        method_25426();
    }

    protected void method_25426() {
    }

    protected void method_37067() {
        children.clear();
    }

    protected <T extends class_339> T method_37063(T child) {
        children.add(child);
        return child;
    }

    public List<class_339> children() {
        return List.copyOf(children);
    }

    public class_339 focused() {
        return children.stream().filter(class_339::method_25370).findFirst().orElse(null);
    }

    public void method_25393() {
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 child : List.copyOf(children)) {
            child.method_25394(context, mouseX, mouseY, delta);
        }
    }

    public boolean method_25401(double mouseX, double mouseY, double amount) {
        return false;
    }

    /** The first child under the cursor takes the click and the focus. */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A click that hits no widget clears all focus here, while the real screen leaves the
        // focus where it was.
        for (class_339 child : List.copyOf(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                children.forEach(other -> other.method_25365(other == child));
                return true;
            }
        }
        children.forEach(other -> other.method_25365(false));
        return false;
    }

    public boolean method_25400(char chr, int modifiers) {
        class_339 focused = focused();
        return focused != null && focused.method_25400(chr, modifiers);
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here; the real screen first checks whether it closes on Escape, and
        // also moves focus with Tab and the arrow keys.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        class_339 focused = focused();
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }
}
