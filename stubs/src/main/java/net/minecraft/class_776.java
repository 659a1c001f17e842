// Stand-in for Minecraft 1.20.1's class_776 (BlockRenderManager): draws a block state as a unit cube.
package net.minecraft;

import org.joml.Matrix4f;

public class class_776 {
    public void method_3353(class_2680 state, class_4587 matrices, class_4597 consumers, int light, int overlay) {
        class_4588 vertices = consumers.getBuffer(new class_1921("block", null));
        Matrix4f matrix = matrices.method_23760().method_23761();
        for (int corner = 0; corner < 8; corner++) {
            vertices.method_22918(matrix, corner & 1, (corner >> 1) & 1, (corner >> 2) & 1).method_1336(255, 255, 255, 255);
            vertices.method_1344();
        }
    }
}
