// Stand-in for Minecraft 1.20.1's class_332 (DrawContext): draws nothing, records every call.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    /** One recorded call: kind is "fill", "text" or "entity"; text is null for fills. */
    public record Draw(String kind, int x1, int y1, int x2, int y2, int color, String text) {
    }

    public final List<Draw> draws = new ArrayList<>();

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        draws.add(new Draw("fill", Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, null));
    }

    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        draws.add(new Draw("text", x, y, x + textRenderer.method_1727(text), y + textRenderer.field_2000, color, text));
        return x + textRenderer.method_1727(text) + 1;
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_25303(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color);
    }

    public List<String> texts() {
        return draws.stream().filter(d -> d.text() != null).map(Draw::text).toList();
    }
}
