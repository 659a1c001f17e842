// Stand-in for Minecraft 1.20.1's class_342 (TextFieldWidget): a one-line text box typed into when focused.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    public void method_1852(String text) {
        this.text = text;
    }

    public String method_1882() {
        return text;
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        method_25365(true);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!method_25370() || Character.isISOControl(chr)) {
            return false;
        }
        // Appends at the end with no cursor or length limit, unlike the real widget, which inserts
        // at the cursor and stops at 32 characters by default.
        text += chr;
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!method_25370() || keyCode != GLFW.GLFW_KEY_BACKSPACE || text.isEmpty()) {
            return false;
        }
        text = text.substring(0, text.length() - 1);
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x, y, x + width, y + height, 0xFF000000);
        context.method_25303(textRenderer, text, x + 4, y + (height - 8) / 2, 0xFFE0E0E0);
    }
}
