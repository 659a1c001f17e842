// Stand-in for Minecraft 1.20.1's class_4588 (VertexConsumer): the calls that build one vertex.
package net.minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Has no texture, overlay or light calls, which the real interface also declares.
 */
public interface class_4588 {
    class_4588 method_22912(double x, double y, double z);

    class_4588 method_1336(int red, int green, int blue, int alpha);

    class_4588 method_22914(float x, float y, float z);

    void method_1344();

    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f pos = matrix.transformPosition(new Vector3f(x, y, z));
        return method_22912(pos.x(), pos.y(), pos.z());
    }

    default class_4588 method_23763(Matrix3f matrix, float x, float y, float z) {
        Vector3f normal = matrix.transform(new Vector3f(x, y, z));
        return method_22914(normal.x(), normal.y(), normal.z());
    }
}
