/*
 * Tracks which living entities were started as humanoid actors, alongside EntityAnimationPlayer's
 * own playback. play rejects entities that aren't living or that
 * FinisherTargets.canUseHumanoidStagger refuses. It records the rest and starts a
 * cutscene-priority clip that holds its last frame and is capped by age. isPlaying, activeEntities
 * and getTransform answer only for recorded entities, so an entity animated directly through
 * EntityAnimationPlayer is not reported here. tick() drops entries whose playback has ended.
 */
package com.example.finishers.client.animation;

import com.example.finishers.finisher.FinisherTargets;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1309;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic short-lived animation player used for non-player humanoid entities.
 * It delegates playback to the entity ID based {@link EntityAnimationPlayer}.
 */
public final class MobAnimationPlayer {
    private static final Logger LOGGER = LoggerFactory.getLogger("finishers-mob-animations");
    /**
     * Age cap used by the two-argument play; the clip stays active through 110 ticks.
     */
    private static final int MAX_ANIMATION_TICKS = 110;

    private static final Map<Integer, class_1309> HUMANOID_ACTORS = new ConcurrentHashMap<>();

    private MobAnimationPlayer() {
    }

    public static void play(class_1297 entity, String animationName) {
        play(entity, animationName, 0, MAX_ANIMATION_TICKS);
    }

    public static void play(class_1297 entity, String animationName, int startOffsetTick, int maxAgeTicks) {
        play(entity, animationName, startOffsetTick, maxAgeTicks, 1.0D);
    }

    public static void play(class_1297 entity, String animationName, int startOffsetTick, int maxAgeTicks, double speed) {
        if (!(entity instanceof class_1309 livingEntity) || !FinisherTargets.canUseHumanoidStagger(livingEntity)) {
            LOGGER.info("Skipping humanoid stagger actor for {}", entity.method_5864().method_5882());
            return;
        }

        // Recorded before the delegated play, which can still refuse (missing clip or a
        // higher-priority clip running). isPlaying then stays false, and tick() drops the entry.
        HUMANOID_ACTORS.put(entity.method_5628(), livingEntity);
        EntityAnimationPlayer.play(
                livingEntity,
                animationName,
                startOffsetTick,
                EntityAnimationPlayer.PlaybackOptions.maxAge(maxAgeTicks)
                        .withSpeed(speed)
                        .withPriority(EntityAnimationPlayer.PRIORITY_CUTSCENE)
        );
    }

    public static void stop(class_1297 entity) {
        if (entity != null) {
            stop(entity.method_5628());
        }
    }

    public static void stop(int entityId) {
        // Clears both maps, so stopping here also ends playback started through other players for
        // this ID.
        HUMANOID_ACTORS.remove(entityId);
        EntityAnimationPlayer.stop(entityId);
    }

    public static boolean isPlaying(class_1297 entity) {
        return entity != null && HUMANOID_ACTORS.containsKey(entity.method_5628()) && EntityAnimationPlayer.isPlaying(entity);
    }

    public static List<class_1309> activeEntities() {
        return HUMANOID_ACTORS.values().stream()
                .filter(EntityAnimationPlayer::isPlaying)
                .toList();
    }

    public static void tick() {
        // Relies on EntityAnimationPlayer's active state, so an entry whose clip expired or was
        // replaced by a stop elsewhere disappears on the next call.
        HUMANOID_ACTORS.entrySet().removeIf(entry -> !EntityAnimationPlayer.isPlaying(entry.getValue()));
    }

    public static BlockbenchAnimation.Transform getTransform(class_1297 entity, String bone, float tickDelta) {
        if (!isPlaying(entity)) {
            return BlockbenchAnimation.Transform.ZERO;
        }
        return EntityAnimationPlayer.getTransform(entity, bone, tickDelta);
    }
}
