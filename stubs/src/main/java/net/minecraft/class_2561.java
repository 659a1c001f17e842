// Stand-in for Minecraft 1.20.1's class_2561 (Text): plain text content whose getString() is what a player reads.
package net.minecraft;

public interface class_2561 {
    String getString();

    static class_5250 method_43470(String literal) {
        return new class_5250(literal);
    }
}
