// Stand-in for Minecraft 1.20.1's class_5609 (ModelData): holds the root part data.
package net.minecraft;

public class class_5609 {
    private final class_5610 root = new class_5610(class_5606.method_32108(), class_5603.field_27701);

    public class_5610 method_32111() {
        return root;
    }
}
