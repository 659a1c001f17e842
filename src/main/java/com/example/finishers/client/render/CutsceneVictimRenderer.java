package com.example.finishers.client.render;

import com.example.finishers.client.animation.BlockbenchAnimation;
import com.example.finishers.client.animation.BlockbenchModelApplier;
import com.example.finishers.client.animation.MobAnimationPlayer;
import com.example.finishers.client.cutscene.ClientCutscene;

import java.util.Map;

import static java.util.Map.entry;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;
import net.minecraft.class_7833;

public final class CutsceneVictimRenderer {
    /**
     * Used negated on X and Y in renderVictim, so changing it resizes every victim uniformly
     * without undoing the mirror flip.
     */
    private static final float CUTSCENE_VICTIM_SCALE = 1.0F;

    private static final class_2960 ZOMBIE_TEXTURE = new class_2960("textures/entity/zombie/zombie.png");
    /**
     * Map.ofEntries builds an immutable map and rejects duplicate keys when the class loads, so
     * each entity type may appear only once; types not listed fall back to ZOMBIE_TEXTURE in
     * getTexture, and two listed types also map to it.
     */
    private static final Map<class_1299<?>, class_2960> HUMANOID_TEXTURES = Map.ofEntries(
            entry(class_1299.field_6123, new class_2960("textures/entity/zombie/drowned.png")),
            entry(class_1299.field_6091, new class_2960("textures/entity/enderman/enderman.png")),
            entry(class_1299.field_6090, new class_2960("textures/entity/illager/evoker.png")),
            entry(class_1299.field_6095, ZOMBIE_TEXTURE),
            entry(class_1299.field_6071, new class_2960("textures/entity/zombie/husk.png")),
            entry(class_1299.field_6065, new class_2960("textures/entity/illager/illusioner.png")),
            entry(class_1299.field_22281, new class_2960("textures/entity/piglin/piglin.png")),
            entry(class_1299.field_25751, new class_2960("textures/entity/piglin/piglin_brute.png")),
            entry(class_1299.field_6105, new class_2960("textures/entity/illager/pillager.png")),
            entry(class_1299.field_6137, new class_2960("textures/entity/skeleton/skeleton.png")),
            entry(class_1299.field_6098, new class_2960("textures/entity/skeleton/stray.png")),
            entry(class_1299.field_6059, new class_2960("textures/entity/illager/vex.png")),
            entry(class_1299.field_6117, new class_2960("textures/entity/illager/vindicator.png")),
            entry(class_1299.field_6077, new class_2960("textures/entity/villager/villager.png")),
            entry(class_1299.field_17713, new class_2960("textures/entity/wandering_trader.png")),
            entry(class_1299.field_6145, new class_2960("textures/entity/witch.png")),
            entry(class_1299.field_6076, new class_2960("textures/entity/skeleton/wither_skeleton.png")),
            entry(class_1299.field_6051, ZOMBIE_TEXTURE),
            entry(class_1299.field_6054, new class_2960("textures/entity/zombie_villager/zombie_villager.png")),
            entry(class_1299.field_6050, new class_2960("textures/entity/piglin/zombified_piglin.png"))
    );

    /**
     * Created on first use and shared by every victim, so its pose is overwritten for each entity
     * just before that entity is drawn.
     */
    private static CutsceneHumanoidModel victimModel;

    private CutsceneVictimRenderer() {
    }

    /**
     * Returns without drawing when no cutscene is active, no world is loaded, or the context
     * offers no consumers; otherwise each entity from activeEntities() is drawn in turn.
     */
    public static void render(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        if (!ClientCutscene.isActive() || client.field_1687 == null) {
            return;
        }

        class_4597 consumers = context.consumers();
        if (consumers == null) {
            return;
        }

        for (class_1309 entity : MobAnimationPlayer.activeEntities()) {
            renderVictim(entity, context, consumers);
        }
    }

    /**
     * The shared model is posed first and then drawn at once, because posing the next entity would
     * overwrite this pose.
     */
    private static void renderVictim(class_1309 entity, WorldRenderContext context, class_4597 consumers) {
        CutsceneHumanoidModel model = getVictimModel();
        float tickDelta = context.tickDelta();
        applyAnimation(entity, model, tickDelta);

        // The entity position is interpolated with tickDelta, and subtracting the camera position
        // makes the translation camera-relative, so the victim follows the entity smoothly between
        // ticks.
        class_243 cameraPos = context.camera().method_19326();
        class_243 entityPos = entity.method_30950(tickDelta);

        class_4587 matrices = context.matrixStack();
        // Pushed here and popped after the draw, so the context's matrix stack comes back
        // unchanged for whatever renders next.
        matrices.method_22903();
        matrices.method_22904(entityPos.field_1352 - cameraPos.field_1352, entityPos.field_1351 - cameraPos.field_1351, entityPos.field_1350 - cameraPos.field_1350);
        // Turning by 180 minus the entity's yaw makes the model face along the entity's heading; a
        // yaw of 90, for example, gives a 90-degree turn.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F - entity.method_36454()));
        // Mirrors X and Y; the next translation runs in this flipped space, so its -1.501 moves
        // the model about 1.501 blocks up in world space at scale 1.
        matrices.method_22905(-CUTSCENE_VICTIM_SCALE, -CUTSCENE_VICTIM_SCALE, CUTSCENE_VICTIM_SCALE);
        matrices.method_22904(0.0, -1.501, 0.0);

        class_4588 vertices = consumers.getBuffer(class_1921.method_23576(getTexture(entity)));
        // Colour multipliers of 1.0 with alpha 1.0 leave the texture untinted.
        model.render(matrices, vertices, 15728880, class_4608.field_21444, 1.0F, 1.0F, 1.0F, 1.0F);
        matrices.method_22909();
    }

    private static CutsceneHumanoidModel getVictimModel() {
        if (victimModel == null) {
            victimModel = CutsceneHumanoidModel.create();
        }
        return victimModel;
    }

    /**
     * Looks the texture up by the entity's type, using ZOMBIE_TEXTURE for any type not in the map.
     */
    private static class_2960 getTexture(class_1309 entity) {
        return HUMANOID_TEXTURES.getOrDefault(entity.method_5864(), ZOMBIE_TEXTURE);
    }

    /**
     * Reset comes first so that bone transforms left from the previously drawn entity do not leak
     * into this one. The root bone is looked up under three names in order, and the first that has
     * any channel is used. If none has one, the "whole_victim" result is still applied.
     */
    private static void applyAnimation(class_1309 entity, CutsceneHumanoidModel model, float tickDelta) {
        model.reset();
        BlockbenchAnimation.Transform root = MobAnimationPlayer.getTransform(entity, "evrything", tickDelta);
        if (!BlockbenchModelApplier.hasAnyChannel(root)) {
            root = MobAnimationPlayer.getTransform(entity, "everything", tickDelta);
        }
        if (!BlockbenchModelApplier.hasAnyChannel(root)) {
            root = MobAnimationPlayer.getTransform(entity, "whole_victim", tickDelta);
        }
        BlockbenchModelApplier.applyTransform(model.evrything, root, true);

        // Each part takes the animation bone of the matching name, so those bone names must match
        // the ones used here.
        applyPart(entity, model.head, "head", tickDelta);
        applyPart(entity, model.body, "body", tickDelta);
        applyPart(entity, model.rightArm, "right_arm", tickDelta);
        applyPart(entity, model.leftArm, "left_arm", tickDelta);
        applyPart(entity, model.rightLeg, "right_leg", tickDelta);
        applyPart(entity, model.leftLeg, "left_leg", tickDelta);
    }

    private static void applyPart(class_1309 entity, class_630 part, String boneName, float tickDelta) {
        BlockbenchModelApplier.applyTransform(part, MobAnimationPlayer.getTransform(entity, boneName, tickDelta), false);
    }

    /**
     * Parts form a tree of root, then evrything, then the six body parts, so a transform on
     * evrything moves the whole body at once.
     */
    private static final class CutsceneHumanoidModel {
        private final class_630 root;
        private final class_630 evrything;
        private final class_630 head;
        private final class_630 body;
        private final class_630 rightArm;
        private final class_630 leftArm;
        private final class_630 rightLeg;
        private final class_630 leftLeg;

        /**
         * The child names looked up here must match those created in create(), since each part is
         * found by name.
         */
        private CutsceneHumanoidModel(class_630 root) {
            this.root = root;
            this.evrything = root.method_32086("evrything");
            this.head = evrything.method_32086("head");
            this.body = evrything.method_32086("body");
            this.rightArm = evrything.method_32086("right_arm");
            this.leftArm = evrything.method_32086("left_arm");
            this.rightLeg = evrything.method_32086("right_leg");
            this.leftLeg = evrything.method_32086("left_leg");
        }

        /**
         * Builds the part tree and bakes it with a 64 by 64 texture. The head box spans y -8 to 0
         * and the body y 0 to 12 from the evrything origin, arms pivot at x ±5, y 2, and legs
         * pivot at x ±1.9, y 12.
         */
        private static CutsceneHumanoidModel create() {
            class_5609 data = new class_5609();
            class_5610 root = data.method_32111();
            class_5610 evrything = root.method_32117("evrything", class_5606.method_32108(), class_5603.field_27701);
            evrything.method_32117("head", class_5606.method_32108().method_32101(0, 0).method_32098(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, class_5605.field_27715), class_5603.method_32090(0.0F, 0.0F, 0.0F));
            evrything.method_32117("body", class_5606.method_32108().method_32101(16, 16).method_32098(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, class_5605.field_27715), class_5603.method_32090(0.0F, 0.0F, 0.0F));
            evrything.method_32117("right_arm", class_5606.method_32108().method_32101(40, 16).method_32098(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, class_5605.field_27715), class_5603.method_32090(-5.0F, 2.0F, 0.0F));
            evrything.method_32117("left_arm", class_5606.method_32108().method_32101(40, 16).method_32096().method_32098(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, class_5605.field_27715), class_5603.method_32090(5.0F, 2.0F, 0.0F));
            evrything.method_32117("right_leg", class_5606.method_32108().method_32101(0, 16).method_32098(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, class_5605.field_27715), class_5603.method_32090(-1.9F, 12.0F, 0.0F));
            evrything.method_32117("left_leg", class_5606.method_32108().method_32101(0, 16).method_32096().method_32098(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, class_5605.field_27715), class_5603.method_32090(1.9F, 12.0F, 0.0F));
            return new CutsceneHumanoidModel(class_5607.method_32110(data, 64, 64).method_32109());
        }

        /**
         * Called at the start of every applyAnimation, before any transform is applied, and
         * touches the root, evrything and all six body parts.
         */
        private void reset() {
            root.method_41923();
            evrything.method_41923();
            head.method_41923();
            body.method_41923();
            rightArm.method_41923();
            leftArm.method_41923();
            rightLeg.method_41923();
            leftLeg.method_41923();
        }

        /**
         * Drawing from root renders the whole tree, so every part inherits the evrything
         * transform.
         */
        private void render(class_4587 matrices, class_4588 vertices, int light, int overlay, float red, float green, float blue, float alpha) {
            root.method_22699(matrices, vertices, light, overlay, red, green, blue, alpha);
        }
    }
}
