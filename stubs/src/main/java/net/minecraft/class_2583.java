// Stand-in for Minecraft 1.20.1's class_2583 (Style): the colour, underline and click event of a text.
package net.minecraft;

public record class_2583(class_124 color, boolean underlined, class_2558 clickEvent) {
    public static final class_2583 field_24360 = new class_2583(null, false, null);

    public class_2583 method_10977(class_124 formatting) {
        return new class_2583(formatting, underlined, clickEvent);
    }

    public class_2583 method_30938(boolean underline) {
        return new class_2583(color, underline, clickEvent);
    }

    public class_2583 method_10958(class_2558 event) {
        return new class_2583(color, underlined, event);
    }
}
