// Stand-in for Minecraft 1.20.1's class_989 (HeldItemFeatureRenderer): draws what an entity holds.
package net.minecraft;

public class class_989 {
    /** Arm and stack of every item drawn, in order: what the frame showed in the entities' hands. */
    public final java.util.List<String> drawn = new java.util.ArrayList<>();

    public void render(class_1309 entity, class_1799 mainHand, class_1799 offHand, class_4587 matrices, class_4597 consumers, int light) {
        method_4192(entity, mainHand, class_811.THIRD_PERSON_RIGHT_HAND, class_1306.field_6183, matrices, consumers, light);
        method_4192(entity, offHand, class_811.THIRD_PERSON_LEFT_HAND, class_1306.field_6182, matrices, consumers, light);
    }

    public void method_4192(class_1309 entity, class_1799 stack, class_811 mode, class_1306 arm, class_4587 matrices, class_4597 consumers, int light) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        drawn.add(entity.method_5628() + ":" + arm + ":" + stack);
    }
}
