/*
 * Runs the client side of an ultimate attack for each attacker entity id: start registers a timed
 * Visual, plays the attack animation, and if the attacker is the local player saves the camera
 * perspective, switches it and releases movement keys. tick ages every visual once per game tick,
 * stops and removes it when its time runs out or the attacker is gone, and restores the
 * perspective for the local one. While the local visual exists, getCameraPose and getFovMultiplier
 * script the camera in two phases split at damageStartTick. The static map, saved perspective and
 * local attacker id are shared by all these calls.
 */
package com.example.finishers.client.ultimate;

import com.example.finishers.client.animation.FinisherAnimationPlayer;
import com.example.finishers.client.cutscene.ClientCutscene;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5498;

public final class ClientUltimateAttack {
    public static final String ANIMATION = "ultimate.attack";

    /**
     * Keyed by attacker entity id, so a repeated start for the same attacker replaces its visual
     * and restarts its age at 0.
     */
    private static final Map<Integer, Visual> VISUALS = new HashMap<>();
    private static class_5498 previousPerspective;
    /**
     * -1 means the local player is not running an ultimate; restorePerspective puts it back to -1.
     */
    private static int localCameraAttackerId = -1;

    private ClientUltimateAttack() {
    }

    /**
     * Durations are clamped to at least 1 so the progress divisions in the camera and FOV math
     * never divide by zero.
     */
    public static void start(int attackerId, class_243 origin, float yaw, int durationTicks, int damageStartTick) {
        class_310 client = class_310.method_1551();
        VISUALS.put(attackerId, new Visual(attackerId, origin, yaw, Math.max(1, durationTicks), Math.max(1, damageStartTick)));

        // Played now if the attacker is already loaded as a player; tick plays it again on the
        // first tick in case it was not.
        class_1297 attacker = client.field_1687 == null ? null : client.field_1687.method_8469(attackerId);
        if (attacker instanceof class_1657 player) {
            FinisherAnimationPlayer.play(player, ANIMATION);
        }

        // Only the local attacker gets the camera change and control lock; other attackers get
        // just the animation.
        if (client.field_1724 != null && client.field_1724.method_5628() == attackerId) {
            localCameraAttackerId = attackerId;
            // Saved before switching so that restorePerspective can put it back. A repeated start
            // keeps the perspective saved by the first.
            if (previousPerspective == null) {
                previousPerspective = client.field_1690.method_31044();
            }
            client.field_1690.method_31043(class_5498.field_26665);
            lockControls(client);
        }
    }

    public static void tick() {
        class_310 client = class_310.method_1551();
        Iterator<Map.Entry<Integer, Visual>> iterator = VISUALS.entrySet().iterator();
        while (iterator.hasNext()) {
            Visual visual = iterator.next().getValue();
            // Incremented before the checks, so the first tick after start sees age 1, which is
            // when the animation is replayed.
            visual.age++;

            class_1297 attacker = client.field_1687 == null ? null : client.field_1687.method_8469(visual.attackerId);
            if (attacker instanceof class_1657 player && visual.age == 1) {
                FinisherAnimationPlayer.play(player, ANIMATION);
            }

            // A visual ends when age reaches durationTicks or when the attacker cannot be found;
            // with no world loaded every attacker is null, so all visuals are dropped on the next
            // tick.
            if (visual.age >= visual.durationTicks || attacker == null) {
                if (attacker instanceof class_1657 player) {
                    FinisherAnimationPlayer.stop(player);
                }
                if (visual.attackerId == localCameraAttackerId) {
                    restorePerspective(client);
                }
                iterator.remove();
            }
        }

        // Keys are released again on every tick while the lock holds, undoing any press since the
        // last tick.
        if (shouldLockPlayerControls()) {
            lockControls(client);
        }
    }

    /**
     * Returns null when there is no camera override, that is when the local player is not the
     * camera attacker or its visual has ended.
     */
    public static ClientCutscene.CameraPose getCameraPose(float tickDelta) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1724.method_5628() != localCameraAttackerId) {
            return null;
        }

        Visual visual = VISUALS.get(localCameraAttackerId);
        if (visual == null) {
            return null;
        }

        float visualTick = visual.age + tickDelta;
        class_1297 attacker = client.field_1687 == null ? null : client.field_1687.method_8469(visual.attackerId);
        // Follows the live attacker when it is loaded, and falls back to the stored origin
        // otherwise.
        class_243 origin = attacker == null ? visual.origin : attacker.method_30950(tickDelta);
        class_243 focus = origin.method_1031(0.0, 1.25, 0.0);
        class_243 forward = class_243.method_1030(0.0F, visual.yaw).method_1029();
        // A horizontal vector perpendicular to forward, used to push the camera sideways.
        class_243 side = new class_243(-forward.field_1350, 0.0, forward.field_1352);

        // Before damage the camera orbits from yaw+210 to yaw-45 degrees. With damageStartTick 20
        // and visualTick 10, progress is 0.5, the angle is yaw+82.5, the eased distance is 3.525,
        // and the height peaks at 2.25 above the focus.
        if (visualTick <= visual.damageStartTick) {
            double progress = class_3532.method_15350(visualTick / visual.damageStartTick, 0.0, 1.0);
            double angle = Math.toRadians(visual.yaw + 210.0 - progress * 255.0);
            double distance = lerp(4.4, 2.65, easeInOut(progress));
            double height = lerp(1.30, 2.25, Math.sin(progress * Math.PI));
            class_243 orbit = new class_243(-Math.sin(angle), 0.0, Math.cos(angle)).method_1021(distance);

            class_243 cameraPosition = focus.method_1019(orbit).method_1031(0.0, height, 0.0);
            class_243 lookAt = focus.method_1019(forward.method_1021(0.35)).method_1031(0.0, 0.20, 0.0);
            return new ClientCutscene.CameraPose(cameraPosition, lookAt);
        }

        // After damage the camera backs off from 4.2 to 5.5 behind, slides from 1.65 to 0.85
        // sideways, and rises from 2.25 to 3.5, while looking 10 to 28 ahead. If damageStartTick
        // is past durationTicks this phase is never reached.
        double impactProgress = class_3532.method_15350((visualTick - visual.damageStartTick) / Math.max(1.0, visual.durationTicks - visual.damageStartTick), 0.0, 1.0);
        class_243 cameraPosition = origin
                .method_1020(forward.method_1021(4.2 + impactProgress * 1.30))
                .method_1019(side.method_1021(1.65 - impactProgress * 0.80))
                .method_1031(0.0, 2.25 + impactProgress * 1.25, 0.0);
        class_243 lookAt = origin
                .method_1019(forward.method_1021(10.0 + impactProgress * 18.0))
                .method_1031(0.0, 0.95, 0.0);
        // Shake starts at 0.13 and fades linearly to 0 as the impact phase ends.
        double shake = (1.0 - impactProgress) * 0.13;
        cameraPosition = cameraPosition
                .method_1019(side.method_1021(Math.sin(visualTick * 1.7) * shake))
                .method_1031(0.0, Math.cos(visualTick * 1.1) * shake * 0.55, 0.0);
        return new ClientCutscene.CameraPose(cameraPosition, lookAt);
    }

    public static double getFovMultiplier(float tickDelta) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1724.method_5628() != localCameraAttackerId) {
            return 1.0;
        }

        Visual visual = VISUALS.get(localCameraAttackerId);
        if (visual == null) {
            return 1.0;
        }

        double visualTick = visual.age + tickDelta;
        // Zooms in from 1.0 to 0.88 before damage, then jumps to 1.18 at damageStartTick and eases
        // back to 1.04 by the end.
        if (visualTick <= visual.damageStartTick) {
            double progress = class_3532.method_15350(visualTick / visual.damageStartTick, 0.0, 1.0);
            return lerp(1.0, 0.88, easeInOut(progress));
        }

        double impactProgress = class_3532.method_15350((visualTick - visual.damageStartTick) / Math.max(1.0, visual.durationTicks - visual.damageStartTick), 0.0, 1.0);
        return lerp(1.18, 1.04, impactProgress);
    }

    public static boolean shouldLockPlayerControls() {
        class_310 client = class_310.method_1551();
        return client.field_1724 != null && client.field_1724.method_5628() == localCameraAttackerId && VISUALS.containsKey(localCameraAttackerId);
    }

    public static boolean shouldLockMouse() {
        return shouldLockPlayerControls();
    }

    /**
     * Clearing both fields lets the next start save a fresh perspective.
     */
    private static void restorePerspective(class_310 client) {
        if (previousPerspective != null) {
            client.field_1690.method_31043(previousPerspective);
        }
        previousPerspective = null;
        localCameraAttackerId = -1;
    }

    /**
     * Sets the same eight key bindings to not pressed on each call; it is called at start and on
     * every tick while the lock holds.
     */
    private static void lockControls(class_310 client) {
        client.field_1690.field_1894.method_23481(false);
        client.field_1690.field_1881.method_23481(false);
        client.field_1690.field_1913.method_23481(false);
        client.field_1690.field_1849.method_23481(false);
        client.field_1690.field_1903.method_23481(false);
        client.field_1690.field_1832.method_23481(false);
        client.field_1690.field_1886.method_23481(false);
        client.field_1690.field_1904.method_23481(false);
    }

    /**
     * The progress is clamped, so the result always stays between start and end.
     */
    private static double lerp(double start, double end, double progress) {
        return start + (end - start) * class_3532.method_15350(progress, 0.0, 1.0);
    }

    /**
     * Quadratic ease-in-out: 0.25 gives 0.125, 0.5 gives 0.5, and 0.75 gives 0.875.
     */
    private static double easeInOut(double value) {
        double clamped = class_3532.method_15350(value, 0.0, 1.0);
        return clamped < 0.5 ? 2.0 * clamped * clamped : 1.0 - Math.pow(-2.0 * clamped + 2.0, 2.0) / 2.0;
    }

    /**
     * Only age changes after creation; it counts the ticks since start.
     */
    private static final class Visual {
        private final int attackerId;
        private final class_243 origin;
        private final float yaw;
        private final int durationTicks;
        private final int damageStartTick;
        private int age;

        private Visual(int attackerId, class_243 origin, float yaw, int durationTicks, int damageStartTick) {
            this.attackerId = attackerId;
            this.origin = origin;
            this.yaw = yaw;
            this.durationTicks = durationTicks;
            this.damageStartTick = damageStartTick;
        }
    }
}
