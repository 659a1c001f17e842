// Stand-in for Minecraft 1.20.1's class_4592 (AnimalModel): a model drawn as head parts then body parts.
package net.minecraft;

public abstract class class_4592<E extends class_1297> {
    protected abstract Iterable<class_630> method_22946();

    protected abstract Iterable<class_630> method_22948();

    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, float red, float green, float blue, float alpha) {
        method_22946().forEach(part -> part.method_22699(matrices, vertices, light, overlay, red, green, blue, alpha));
        method_22948().forEach(part -> part.method_22699(matrices, vertices, light, overlay, red, green, blue, alpha));
    }
}
