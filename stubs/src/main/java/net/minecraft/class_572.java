// Stand-in for Minecraft 1.20.1's class_572 (BipedEntityModel): a humanoid model posed from its entity.
package net.minecraft;

import java.util.List;

public class class_572<T extends class_1309> extends class_4592<T> {
    public final class_630 field_3398;
    public final class_630 field_3394;
    public final class_630 field_3391;
    public final class_630 field_3401;
    public final class_630 field_27433;
    public final class_630 field_3392;
    public final class_630 field_3397;

    public class_572(class_630 root) {
        field_3398 = root.method_32086("head");
        field_3394 = root.method_32086("hat");
        field_3391 = root.method_32086("body");
        field_3401 = root.method_32086("right_arm");
        field_27433 = root.method_32086("left_arm");
        field_3392 = root.method_32086("right_leg");
        field_3397 = root.method_32086("left_leg");
    }

    /** The player-shaped parts (64x64 skin layout) this stand-in draws players with. */
    public static class_630 createPlayerRoot() {
        // Builds only the seven biped parts, whereas the game's player model also has jacket,
        // sleeve, pants, ear and cloak parts.
        class_5609 data = new class_5609();
        class_5610 root = data.method_32111();
        class_5605 none = class_5605.field_27715;
        root.method_32117("head", class_5606.method_32108().method_32101(0, 0).method_32098(-4, -8, -4, 8, 8, 8, none), class_5603.field_27701);
        root.method_32117("hat", class_5606.method_32108().method_32101(32, 0).method_32098(-4, -8, -4, 8, 8, 8, new class_5605(0.5F, 0.5F, 0.5F)), class_5603.field_27701);
        root.method_32117("body", class_5606.method_32108().method_32101(16, 16).method_32098(-4, 0, -2, 8, 12, 4, none), class_5603.field_27701);
        root.method_32117("right_arm", class_5606.method_32108().method_32101(40, 16).method_32098(-3, -2, -2, 4, 12, 4, none), class_5603.method_32090(-5, 2, 0));
        root.method_32117("left_arm", class_5606.method_32108().method_32101(32, 48).method_32098(-1, -2, -2, 4, 12, 4, none), class_5603.method_32090(5, 2, 0));
        root.method_32117("right_leg", class_5606.method_32108().method_32101(0, 16).method_32098(-2, 0, -2, 4, 12, 4, none), class_5603.method_32090(-1.9F, 12, 0));
        root.method_32117("left_leg", class_5606.method_32108().method_32101(16, 48).method_32098(-2, 0, -2, 4, 12, 4, none), class_5603.method_32090(1.9F, 12, 0));
        return class_5607.method_32110(data, 64, 64).method_32109();
    }

    @Override
    protected Iterable<class_630> method_22946() {
        return List.of(field_3398);
    }

    @Override
    protected Iterable<class_630> method_22948() {
        return List.of(field_3391, field_3401, field_27433, field_3392, field_3397, field_3394);
    }

    /** Head follows the look angles (degrees), arms and legs swing with the walk cycle. */
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        // Poses only the head and the walk swing, whereas the game's biped model also handles
        // sneaking, riding, arm poses and idle arm sway; its limbs also swing with the opposite
        // sign, so its right arm gets minus the cosine term.
        for (class_630 part : List.of(field_3398, field_3391, field_3401, field_27433, field_3392, field_3397)) {
            part.method_41923();
        }
        field_3398.field_3675 = headYaw * ((float) Math.PI / 180.0F);
        field_3398.field_3654 = headPitch * ((float) Math.PI / 180.0F);
        float swing = (float) Math.cos(limbAngle * 0.6662F) * limbDistance;
        field_3401.field_3654 = swing;
        field_27433.field_3654 = -swing;
        field_3392.field_3654 = -swing * 1.4F;
        field_3397.field_3654 = swing * 1.4F;
        field_3394.method_17138(field_3398);
    }
}
