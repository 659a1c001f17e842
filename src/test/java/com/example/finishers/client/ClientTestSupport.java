/*
 * Holds one session, its client host and that host's client for all client tests. It sends the
 * server's finisher start and stop packets, finds the client copy of a server entity, and reads
 * private static fields and record contents by reflection. start remembers the attacker and victim
 * so that stop ends that same finisher, and stop does nothing until start has run once. Style
 * keeps every FinisherStyle argument as a mutable field with plain defaults and builds the record
 * on demand.
 */
package com.example.finishers.client;

import com.example.finishers.finisher.FinisherStyle;
import com.example.finishers.network.FinisherNetworking;

import java.lang.reflect.Field;
import java.lang.reflect.RecordComponent;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import standin.ClientHost;
import standin.Session;

/** Shared helpers for the client tests: the session, a style with every field settable, and readers. */
final class ClientTestSupport {
    static final Session SESSION = Session.start();
    static final ClientHost HOST = SESSION.client();
    static final class_310 MC = HOST.client();
    private static class_3222 lastAttacker;
    private static class_1309 lastVictim;

    private ClientTestSupport() {
    }

    /**
     * Looks up the client world's entity that has the server entity's id. The unchecked cast
     * relies on both copies having the same type.
     */
    static <T extends class_1297> T onClient(T serverEntity) {
        @SuppressWarnings("unchecked")
        T copy = (T) MC.field_1687.method_8469(serverEntity.method_5628());
        return copy;
    }

    /** The server's start packet for the style, sent as FinisherNetworking sends it, then one tick to run it. */
    static void start(Style style, class_3222 attacker, class_1309 victim, class_243 from, class_243 to) {
        // These are remembered for stop(); each later start replaces them.
        lastAttacker = attacker;
        lastVictim = victim;
        FinisherNetworking.sendStart(SESSION.world(), attacker, victim, style.build(), from, to);
        SESSION.tick();
    }

    /**
     * The session player is the attacker, and its current position serves as both the start point
     * and the stop point.
     */
    static void start(Style style, class_1309 victim) {
        class_243 at = SESSION.player().method_19538();
        start(style, SESSION.player(), victim, at, at);
    }

    static void stop() {
        // The fields are never cleared, so calling stop twice sends the stop packet twice.
        if (lastAttacker != null) {
            FinisherNetworking.sendStop(SESSION.world(), lastAttacker, lastVictim);
            SESSION.tick();
        }
    }

    /** A record's component values as text, so records of the server and the client compare by content. */
    static List<String> values(Record record) {
        // Each component is read through its accessor in declaration order and turned into text
        // with String.valueOf, so a null component becomes "null". A failing accessor fails the
        // test.
        List<String> out = new ArrayList<>();
        for (RecordComponent component : record.getClass().getRecordComponents()) {
            try {
                out.add(String.valueOf(component.getAccessor().invoke(record)));
            } catch (ReflectiveOperationException exception) {
                throw new AssertionError(exception);
            }
        }
        return out;
    }

    static List<List<String>> values(List<? extends Record> records) {
        return records.stream().map(ClientTestSupport::values).toList();
    }

    /**
     * Reads a field by name whatever its access, but only static fields work, since null is passed
     * as the instance.
     */
    static Object field(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException exception) {
            throw new AssertionError(exception);
        }
    }

    /** Every value of a FinisherStyle; the defaults are a plain two-actor finisher with no cues. */
    static final class Style {
        String id = "client_test";
        String attackerAnimation = "test.pose";
        String victimAnimation = "misc.stagger";
        int duration = 40;
        boolean attackerOnly;
        boolean bars = true;
        boolean hideHud;
        boolean headCamera;
        boolean lock = true;
        boolean hideRightHand;
        int flash;
        int approach;
        int headCameraTick;
        int fovTick;
        int middleFingerTick;
        double fov = 1.0;
        double cameraDistance = 1.05;
        int slowStart;
        int slowEnd;
        double slowScale = 1.0;
        List<FinisherStyle.AnimationStep> steps = List.of();
        List<FinisherStyle.MovementKeyframe> moves = List.of();
        List<FinisherStyle.CameraKeyframe> cameras = List.of();
        List<FinisherStyle.SoundCue> sounds = List.of();
        List<FinisherStyle.StopSoundCue> stops = List.of();
        List<FinisherStyle.ParticleCue> particles = List.of();
        List<FinisherStyle.CameraShake> shakes = List.of();
        List<FinisherStyle.ScreenTint> tints = List.of();
        List<FinisherStyle.VfxCue> vfx = List.of();
        /**
         * The Qte's first flag is false here. The QTE test below builds one with it set to true.
         */
        FinisherStyle.Qte qte = new FinisherStyle.Qte(false, false, 0, 0, 0, 2, "", 0, 1, "", 0, 0.0, 0);

        /**
         * The arguments Style does not expose get fixed values: the id twice, trigger
         * DEATH_FALLBACK, duration − 5 (35 for the default 40), false, 0.0 and 0.0. headCamera
         * picks between the ATTACKER_FIRST_PERSON_HEAD and CINEMATIC camera modes.
         */
        FinisherStyle build() {
            return new FinisherStyle(id, id, FinisherStyle.Trigger.DEATH_FALLBACK, attackerAnimation, victimAnimation, duration,
                    duration - 5, false, approach, 0.0, 0.0, attackerOnly, bars, hideHud,
                    headCamera ? FinisherStyle.CameraMode.ATTACKER_FIRST_PERSON_HEAD : FinisherStyle.CameraMode.CINEMATIC,
                    lock, hideRightHand, flash, headCameraTick, fovTick, middleFingerTick, fov, cameraDistance,
                    slowStart, slowEnd, slowScale, steps, moves, cameras, sounds, stops, particles, shakes, tints, vfx, qte);
        }
    }
}
