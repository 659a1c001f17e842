// Stand-in for Minecraft 1.20.1's class_2558 (ClickEvent) and its class_2559 (Action): what a click on a text does.
package net.minecraft;

public record class_2558(class_2559 action, String value) {
    public enum class_2559 {
        field_11749
    }
}
