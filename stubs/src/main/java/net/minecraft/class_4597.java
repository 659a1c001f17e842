// Stand-in for Minecraft 1.20.1's class_4597 (VertexConsumerProvider) with a recording implementation.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.joml.Vector3f;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** Keeps every finished vertex per layer: what a frame would have drawn. */
    final class Recording implements class_4597 {
        public final Map<class_1921, List<Vertex>> vertices = new LinkedHashMap<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            List<Vertex> out = vertices.computeIfAbsent(layer, ignored -> new ArrayList<>());
            return new class_4588() {
                private Vector3f pos = new Vector3f();
                private int color = -1;

                public class_4588 method_22912(double x, double y, double z) {
                    pos = new Vector3f((float) x, (float) y, (float) z);
                    return this;
                }

                public class_4588 method_1336(int r, int g, int b, int a) {
                    color = (a << 24) | (r << 16) | (g << 8) | b;
                    return this;
                }

                // Normals are dropped, so each recorded vertex keeps only its position and colour.
                public class_4588 method_22914(float x, float y, float z) {
                    return this;
                }

                public void method_1344() {
                    out.add(new Vertex(pos, color));
                }
            };
        }

        public int count(String layerName) {
            return vertices.entrySet().stream().filter(e -> e.getKey().name().equals(layerName)).mapToInt(e -> e.getValue().size()).sum();
        }
    }

    record Vertex(Vector3f pos, int color) {
    }
}
