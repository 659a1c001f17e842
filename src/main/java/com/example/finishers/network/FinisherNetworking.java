/*
 * Bridges the finisher and ultimate-attack systems to clients over Fabric networking. It receives
 * QTE and ultimate-attack input packets and hands them to the managers on the server thread. It
 * sends start, stop, QTE-result and ultimate-start packets only to players whose clients accept
 * those channels. It tracks players without the matching client in a shared per-UUID notice map:
 * join, disconnect and failed sends add or remove entries, and tickClientCompatibility counts them
 * down, shows chat and action-bar messages, and drops them. Players without the client get a
 * particle-and-sound fallback instead of the cinematic.
 */
package com.example.finishers.network;

import com.example.finishers.FinishersMod;
import com.example.finishers.finisher.FinisherManager;
import com.example.finishers.finisher.FinisherStyle;
import com.example.finishers.ultimate.UltimateAttackManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

/**
 * Static-only helper; the private constructor keeps it from being instantiated.
 */
public final class FinisherNetworking {
    private static final String DOWNLOAD_URL = "https://modrinth.com/project/advanced-finishers";
    /**
     * Delay before a join notice first checks client support, so the check runs some time after
     * the join event rather than during it.
     */
    private static final int MISSING_CLIENT_JOIN_CHECK_DELAY_TICKS = 40;
    /**
     * Lower bound on how many active ticks a notice stays alive. Delay ticks are not counted.
     */
    private static final int MISSING_CLIENT_NOTICE_TICKS = 200;
    /**
     * Value the action-bar cooldown is reset to after each reminder.
     */
    private static final int MISSING_CLIENT_ACTIONBAR_INTERVAL_TICKS = 20;
    /**
     * Notices keyed by player UUID. The map is a ConcurrentHashMap, so the tick loop can iterate
     * and remove entries while the connection event callbacks add or remove others without a
     * ConcurrentModificationException.
     */
    private static final Map<UUID, MissingClientNotice> MISSING_CLIENT_NOTICES = new ConcurrentHashMap<>();

    private FinisherNetworking() {
    }

    /**
     * Must run once during setup. It wires both input channels and the join/disconnect hooks that
     * feed the notice map.
     */
    public static void registerServerReceivers() {
        ServerPlayNetworking.registerGlobalReceiver(FinishersMod.FINISHER_QTE_INPUT_PACKET, (server, player, handler, buf, responseSender) -> {
            // The two ids are read inside the handler. Only the plain ints are captured by the
            // task passed to server.execute, which runs FinisherManager on the server thread.
            int attackerId = buf.method_10816();
            int victimId = buf.method_10816();
            server.execute(() -> FinisherManager.handleQteInput(player, attackerId, victimId));
        });
        ServerPlayNetworking.registerGlobalReceiver(FinishersMod.ULTIMATE_ATTACK_PACKET, (server, player, handler, buf, responseSender) ->
                server.execute(() -> UltimateAttackManager.tryStart(player)));
        // Every joining player gets a delayed notice. Whether their client actually lacks the mod
        // is decided later, in tickClientCompatibility.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> MISSING_CLIENT_NOTICES.put(handler.field_14140.method_5667(), MissingClientNotice.joinNotice()));
        // Dropping the entry on disconnect keeps stale UUIDs out of the map. The tick loop also
        // removes entries whose player lookup fails.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> MISSING_CLIENT_NOTICES.remove(handler.field_14140.method_5667()));
    }

    /**
     * Each call advances every notice by one tick. Entries are removed when the player is gone,
     * when the client turns out to support both finisher channels, or when the notice's active
     * ticks run out.
     */
    public static void tickClientCompatibility(MinecraftServer server) {
        Iterator<Map.Entry<UUID, MissingClientNotice>> iterator = MISSING_CLIENT_NOTICES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, MissingClientNotice> entry = iterator.next();
            // A null result means the UUID has no online player, so the entry is discarded.
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null) {
                iterator.remove();
                continue;
            }

            MissingClientNotice notice = entry.getValue();
            // While delaying, nothing else happens, not even the support check or the countdown of
            // remainingTicks. A join notice therefore waits 40 calls before its first real tick.
            if (notice.delayTicks > 0) {
                notice.delayTicks--;
                continue;
            }

            // Support is checked again on every active tick. A client whose channels become known
            // mid-notice stops getting reminders at once.
            if (supportsEnhancedFinishers(player)) {
                iterator.remove();
                continue;
            }

            // Only send the chat notice once per player.
            if (!notice.chatSent) {
                sendMissingClientChatNotice(player);
                notice.chatSent = true;
            }
            // Action bar reminder every 20 ticks while the notice is active.
            if (notice.actionbarCooldown <= 0) {
                player.method_7353(class_2561.method_43470("Advanced Finishers client missing - install for full cinematics: " + DOWNLOAD_URL).method_27692(class_124.field_1065), true);
                // Trace: the cooldown starts at 0, so the first active tick sends and sets it to
                // 20. The next 20 ticks count it down to 0, and the tick after that sends again.
                notice.actionbarCooldown = MISSING_CLIENT_ACTIONBAR_INTERVAL_TICKS;
            } else {
                notice.actionbarCooldown--;
            }

            // A fresh join notice lives for 200 active ticks after its 40-tick delay, then is
            // removed.
            notice.remainingTicks--;
            if (notice.remainingTicks <= 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Both the start and stop channels must be accepted by the client. If only one is, the player
     * is treated as lacking the client.
     */
    public static boolean supportsEnhancedFinishers(class_3222 player) {
        return ServerPlayNetworking.canSend(player, FinishersMod.START_FINISHER_PACKET)
                && ServerPlayNetworking.canSend(player, FinishersMod.STOP_FINISHER_PACKET);
    }

    /**
     * Shows the finisher with server-side particles and a sound at the victim's position only. It
     * spawns three particle bursts with counts 1, 24 and 12 at different heights and offsets,
     * plays one sound at the victim's feet, then tells the attacker via the action bar.
     */
    public static void playVanillaFallback(class_3222 attacker, class_1309 victim, FinisherStyle style) {
        class_3218 world = attacker.method_51469();
        world.method_14199(class_2398.field_11227, victim.method_23317(), victim.method_23323(0.55), victim.method_23321(), 1, 0.0, 0.0, 0.0, 0.0);
        world.method_14199(class_2398.field_11205, victim.method_23317(), victim.method_23323(0.5), victim.method_23321(), 24, 0.45, 0.45, 0.45, 0.18);
        world.method_14199(class_2398.field_11204, victim.method_23317(), victim.method_23318() + 0.08, victim.method_23321(), 12, 0.35, 0.05, 0.35, 0.05);
        world.method_43128(null, victim.method_23317(), victim.method_23318(), victim.method_23321(), class_3417.field_14706, class_3419.field_15248, 1.0F, 0.8F);
        // A zero delay makes the notice active on the next tick. If the attacker already has a
        // notice, this only shortens its delay and extends its lifetime.
        queueMissingClientNotice(attacker, 0);
        attacker.method_7353(class_2561.method_43470("Finisher resolved server-side. Install Advanced Finishers for the cinematic version.").method_27692(class_124.field_1054), true);
    }

    /**
     * Sends to the attacker and, when the victim is a player, to the victim too. The set keeps one
     * entry if both are the same player.
     */
    public static void sendStart(class_3218 world, class_3222 attacker, class_1309 victim, FinisherStyle style, class_243 attackerStart, class_243 attackerTarget) {
        Set<class_3222> recipients = new HashSet<>();
        recipients.add(attacker);
        if (victim instanceof class_3222 victimPlayer) {
            recipients.add(victimPlayer);
        }
        for (class_3222 recipient : recipients) {
            // The supplier builds a separate buffer for each recipient, and only when that
            // recipient accepts the channel. A recipient without the channel gets an immediate
            // missing-client notice instead.
            if (!sendIfSupported(recipient, FinishersMod.START_FINISHER_PACKET, () -> startPacket(attacker, victim, style, attackerStart, attackerTarget))) {
                queueMissingClientNotice(recipient, 0);
            }
        }
    }

    /**
     * Recipients whose clients lack the stop channel are skipped silently, with no notice queued.
     * The missing-client notice is only raised from sendStart and the fallback.
     */
    public static void sendStop(class_3218 world, class_3222 attacker, class_1309 victim) {
        Set<class_3222> recipients = new HashSet<>();
        recipients.add(attacker);
        if (victim instanceof class_3222 victimPlayer) {
            recipients.add(victimPlayer);
        }
        for (class_3222 recipient : recipients) {
            sendIfSupported(recipient, FinishersMod.STOP_FINISHER_PACKET, () -> stopPacket(attacker, victim));
        }
    }

    /**
     * Same recipient rule as sendStop: attacker, plus the victim if it is a player. Unsupported
     * clients are skipped without a notice.
     */
    public static void sendQteResult(class_3218 world, class_3222 attacker, class_1309 victim, boolean success, int holdTicks) {
        Set<class_3222> recipients = new HashSet<>();
        recipients.add(attacker);
        if (victim instanceof class_3222 victimPlayer) {
            recipients.add(victimPlayer);
        }
        for (class_3222 recipient : recipients) {
            sendIfSupported(recipient, FinishersMod.FINISHER_QTE_RESULT_PACKET, () -> qteResultPacket(attacker, victim, success, holdTicks));
        }
    }

    /**
     * Unlike the finisher packets, this also reaches nearby observers, because every player
     * tracking the attacker or its block position is added.
     */
    public static void sendUltimateStart(class_3218 world, class_3222 attacker, class_243 origin, float yaw, int durationTicks, int hitDelayTicks) {
        // Attacker, entity trackers and block-position trackers, each player once.
        Set<class_3222> recipients = new HashSet<>();
        recipients.add(attacker);
        for (class_3222 player : PlayerLookup.tracking(attacker)) {
            recipients.add(player);
        }
        for (class_3222 player : PlayerLookup.tracking(world, attacker.method_24515())) {
            recipients.add(player);
        }
        for (class_3222 recipient : recipients) {
            sendIfSupported(recipient, FinishersMod.ULTIMATE_ATTACK_START_PACKET, () -> ultimateStartPacket(attacker, origin, yaw, durationTicks, hitDelayTicks));
        }
    }

    /**
     * Returns false without calling the factory when the recipient has not registered the channel,
     * so no buffer is built for players who cannot receive it.
     */
    private static boolean sendIfSupported(class_3222 recipient, class_2960 packetId, Supplier<class_2540> packetFactory) {
        if (!ServerPlayNetworking.canSend(recipient, packetId)) {
            return false;
        }
        ServerPlayNetworking.send(recipient, packetId, packetFactory.get());
        return true;
    }

    /**
     * If the player already has a notice, it is kept, including its chatSent flag. Only its delay
     * and lifetime are adjusted. If the earlier notice was already removed, a new one is created
     * and its chat message is sent again.
     */
    private static void queueMissingClientNotice(class_3222 player, int delayTicks) {
        MissingClientNotice notice = MISSING_CLIENT_NOTICES.computeIfAbsent(player.method_5667(), uuid -> MissingClientNotice.directNotice(delayTicks));
        // Keeps the smaller of the existing and requested delays, with negatives clamped to 0.
        // Example: a join notice with 30 ticks of delay left, queued with 0, becomes active
        // immediately.
        notice.delayTicks = Math.min(notice.delayTicks, Math.max(0, delayTicks));
        // Raises the remaining lifetime back to at least 200 but never shortens a longer one.
        notice.remainingTicks = Math.max(notice.remainingTicks, MISSING_CLIENT_NOTICE_TICKS);
    }

    /**
     * Sends one non-overlay chat message made of plain text and a styled download component with a
     * click event that opens the URL. The URL is also appended as plain text.
     */
    private static void sendMissingClientChatNotice(class_3222 player) {
        class_2561 download = class_2561.method_43470("[Download Advanced Finishers]")
                .method_27694(style -> style.method_10977(class_124.field_1075)
                        .method_30938(true)
                        .method_10958(new class_2558(class_2558.class_2559.field_11749, DOWNLOAD_URL)));
        player.method_7353(class_2561.method_43470("This server has Advanced Finishers installed, but your client does not. ")
                .method_27693("Install it for full animations, camera, sounds, and QTE support: ")
                .method_10852(download)
                .method_10852(class_2561.method_43470(" " + DOWNLOAD_URL).method_27692(class_124.field_1080)), false);
    }

    /**
     * The write order here is the wire format. The client must read the same fields in the same
     * order. Each list is preceded by its element count.
     */
    private static class_2540 startPacket(class_3222 attacker, class_1309 victim, FinisherStyle style, class_243 attackerStart, class_243 attackerTarget) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10804(attacker.method_5628());
        buf.method_10804(victim.method_5628());
        buf.method_10814(style.attackerAnimation());
        buf.method_10814(style.victimAnimation());
        buf.method_10804(style.durationTicks());
        buf.writeDouble(attackerStart.field_1352);
        buf.writeDouble(attackerStart.field_1351);
        buf.writeDouble(attackerStart.field_1350);
        buf.writeDouble(attackerTarget.field_1352);
        buf.writeDouble(attackerTarget.field_1351);
        buf.writeDouble(attackerTarget.field_1350);
        buf.writeFloat(attacker.method_36454());
        buf.method_10814(style.id());
        buf.writeBoolean(style.attackerOnly());
        buf.writeBoolean(style.cinematicBars());
        buf.writeBoolean(style.hideHud());
        // The camera mode is sent as a single flag: true only for the attacker first-person head
        // mode, false for every other mode.
        buf.writeBoolean(style.cameraMode() == FinisherStyle.CameraMode.ATTACKER_FIRST_PERSON_HEAD);
        buf.writeBoolean(style.lockControls());
        buf.writeBoolean(style.hideRightHandItem());
        buf.method_10804(style.flashTicks());
        buf.method_10804(style.approachTicks());
        buf.method_10804(style.headCameraTick());
        buf.method_10804(style.fovTick());
        buf.method_10804(style.middleFingerTick());
        buf.writeDouble(style.fovMultiplier());
        buf.writeDouble(style.cameraDistance());
        buf.method_10804(style.slowMotionStartTick());
        buf.method_10804(style.slowMotionEndTick());
        buf.writeDouble(style.slowMotionScale());
        // Each list section is written as a count followed by that many records. An empty list
        // writes just a count of 0.
        buf.method_10804(style.animationSteps().size());
        for (FinisherStyle.AnimationStep step : style.animationSteps()) {
            buf.method_10814(step.actor().name());
            buf.method_10814(step.animation());
            buf.method_10804(step.startTick());
            buf.method_10804(step.offsetTick());
            buf.writeDouble(step.speed());
        }
        buf.method_10804(style.movementKeyframes().size());
        for (FinisherStyle.MovementKeyframe keyframe : style.movementKeyframes()) {
            buf.method_10804(keyframe.tick());
            buf.writeDouble(keyframe.progress());
            buf.writeDouble(keyframe.height());
            buf.method_10814(keyframe.easing());
        }
        buf.method_10804(style.cameraKeyframes().size());
        for (FinisherStyle.CameraKeyframe keyframe : style.cameraKeyframes()) {
            buf.method_10804(keyframe.tick());
            buf.writeDouble(keyframe.side());
            buf.writeDouble(keyframe.back());
            buf.writeDouble(keyframe.height());
            buf.writeDouble(keyframe.lookHeight());
            buf.writeDouble(keyframe.fovMultiplier());
            buf.method_10814(keyframe.easing());
            buf.method_10814(keyframe.originAnchor());
            buf.method_10814(keyframe.lookAnchor());
        }
        buf.method_10804(style.soundCues().size());
        for (FinisherStyle.SoundCue cue : style.soundCues()) {
            buf.method_10804(cue.tick());
            buf.method_10814(cue.sound());
            buf.method_10814(cue.anchor());
            buf.writeFloat(cue.volume());
            buf.writeFloat(cue.pitch());
        }
        buf.method_10804(style.stopSoundCues().size());
        for (FinisherStyle.StopSoundCue cue : style.stopSoundCues()) {
            buf.method_10804(cue.tick());
            buf.method_10814(cue.sound());
        }
        buf.method_10804(style.particleCues().size());
        for (FinisherStyle.ParticleCue cue : style.particleCues()) {
            buf.method_10804(cue.tick());
            buf.method_10814(cue.particle());
            buf.method_10814(cue.anchor());
            buf.method_10804(cue.count());
            buf.writeDouble(cue.spread());
            buf.writeDouble(cue.speed());
            buf.writeDouble(cue.yOffset());
        }
        buf.method_10804(style.cameraShakes().size());
        for (FinisherStyle.CameraShake shake : style.cameraShakes()) {
            buf.method_10804(shake.startTick());
            buf.method_10804(shake.endTick());
            buf.writeDouble(shake.amplitude());
            buf.writeDouble(shake.frequency());
        }
        buf.method_10804(style.screenTints().size());
        for (FinisherStyle.ScreenTint tint : style.screenTints()) {
            buf.method_10804(tint.startTick());
            buf.method_10804(tint.endTick());
            buf.method_10804(tint.color());
            buf.writeDouble(tint.alpha());
            buf.method_10814(tint.easing());
        }
        buf.method_10804(style.vfxCues().size());
        for (FinisherStyle.VfxCue cue : style.vfxCues()) {
            buf.method_10804(cue.tick());
            buf.method_10804(cue.durationTicks());
            buf.method_10814(cue.type());
            buf.method_10814(cue.anchor());
            buf.method_10804(cue.color());
            buf.writeDouble(cue.alpha());
            buf.writeDouble(cue.radius());
            buf.writeDouble(cue.strength());
            buf.method_10804(cue.count());
        }
        FinisherStyle.Qte qte = style.qte();
        // The QTE is active only when it is enabled and either not limited to player victims or
        // the victim is a player whose client accepts both finisher channels. Example: an enabled,
        // player-victim-only QTE against a mob sends false.
        boolean sendQte = qte.enabled() && (!qte.playerVictimOnly() || victim instanceof class_3222 victimPlayer && supportsEnhancedFinishers(victimPlayer));
        // All QTE fields below are written even when the flag is false, so the packet layout does
        // not depend on whether the QTE runs.
        buf.writeBoolean(sendQte);
        buf.method_10804(qte.startTick());
        buf.method_10804(qte.endTick());
        buf.method_10804(qte.pauseTick());
        buf.method_10804(qte.requiredPresses());
        buf.method_10814(qte.successAnimation());
        buf.method_10804(qte.successLoopStartTick());
        buf.method_10804(qte.successLoopEndTick());
        buf.method_10814(qte.failureAnimation());
        buf.method_10804(qte.failureOffsetTick());
        buf.writeDouble(qte.pushbackBlocks());
        buf.method_10804(qte.flashTicks());
        return buf;
    }

    /**
     * Carries only the attacker and victim ids, in the same order as the ids in the start packet.
     */
    private static class_2540 stopPacket(class_3222 attacker, class_1309 victim) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10804(attacker.method_5628());
        buf.method_10804(victim.method_5628());
        return buf;
    }

    /**
     * Attacker id, victim id, the success flag, then holdTicks.
     */
    private static class_2540 qteResultPacket(class_3222 attacker, class_1309 victim, boolean success, int holdTicks) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10804(attacker.method_5628());
        buf.method_10804(victim.method_5628());
        buf.writeBoolean(success);
        buf.method_10804(holdTicks);
        return buf;
    }

    /**
     * Attacker id, the three origin components, the yaw, then the duration and hit-delay tick
     * counts.
     */
    private static class_2540 ultimateStartPacket(class_3222 attacker, class_243 origin, float yaw, int durationTicks, int hitDelayTicks) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10804(attacker.method_5628());
        buf.writeDouble(origin.field_1352);
        buf.writeDouble(origin.field_1351);
        buf.writeDouble(origin.field_1350);
        buf.writeFloat(yaw);
        buf.method_10804(durationTicks);
        buf.method_10804(hitDelayTicks);
        return buf;
    }

    /**
     * Mutable per-player countdown state. It is touched by the tick loop and by
     * queueMissingClientNotice, and stored in the shared map.
     */
    private static final class MissingClientNotice {
        private int delayTicks;
        private int remainingTicks;
        private int actionbarCooldown;
        private boolean chatSent;

        /**
         * Every notice starts with 200 active ticks, no action-bar cooldown and no chat sent. Only
         * the delay varies between the two factories.
         */
        private MissingClientNotice(int delayTicks) {
            this.delayTicks = delayTicks;
            this.remainingTicks = MISSING_CLIENT_NOTICE_TICKS;
            this.actionbarCooldown = 0;
            this.chatSent = false;
        }

        /**
         * Used from the join hook. The 40-tick delay postpones the first support check.
         */
        private static MissingClientNotice joinNotice() {
            return new MissingClientNotice(MISSING_CLIENT_JOIN_CHECK_DELAY_TICKS);
        }

        /**
         * Used by queueMissingClientNotice with the caller's delay as given.
         */
        private static MissingClientNotice directNotice(int delayTicks) {
        return new MissingClientNotice(delayTicks);
        }
    }
}
