/*
 * Plays finisher cutscenes on the client and checks what the client ends up with. Each test sends
 * the server's start packet through ClientTestSupport.start, then advances server ticks and
 * renders frames. The checks cover the fields ClientCutscene read from the packet, animations on
 * both actors, sound, particle and VFX cues, HUD draws, the camera pose and field of view, the
 * perspective, and blocked input. Before each test a zombie is spawned near the origin and the
 * session ticks once. After each test the stop packet goes out, the zombie is removed and the
 * perspective is set back to field_26664. Frames are read back from the host's records of the
 * latest frame, HUD and world draws.
 */
package com.example.finishers.client;

import static com.example.finishers.client.ClientTestSupport.HOST;
import static com.example.finishers.client.ClientTestSupport.MC;
import static com.example.finishers.client.ClientTestSupport.SESSION;
import static com.example.finishers.client.ClientTestSupport.field;
import static com.example.finishers.client.ClientTestSupport.onClient;
import static com.example.finishers.client.ClientTestSupport.start;
import static com.example.finishers.client.ClientTestSupport.values;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.finishers.client.animation.EntityAnimationPlayer;
import com.example.finishers.client.animation.FinisherAnimationPlayer;
import com.example.finishers.client.animation.MobAnimationPlayer;
import com.example.finishers.client.cutscene.ClientCutscene;
import com.example.finishers.finisher.FinisherStyle;
import com.example.finishers.finisher.FinisherStyle.Actor;

import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_332;
import net.minecraft.class_3222;
import net.minecraft.class_5498;
import net.minecraft.class_746;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.ClientHost;

/** The finisher cutscene on the client, driven by the server's packets, the client tick and frames. */
class CutsceneClientTest {
    private class_1308 zombie;

    @BeforeEach
    void spawnVictim() {
        zombie = SESSION.spawn(class_1299.field_6051, 0.5, 64, 3.5);
        // The tick lets the client world receive the new zombie before any test refers to it.
        SESSION.tick();
    }

    @AfterEach
    void endCutscene() {
        ClientTestSupport.stop();
        zombie.discard();
        MC.field_1690.method_31043(class_5498.field_26664);
        SESSION.tick();
    }

    /**
     * Renders one frame at the given tick delta and returns the host's record of it.
     */
    private static ClientHost.Frame frame(float tickDelta) {
        SESSION.frame(tickDelta);
        return HOST.frames.get(HOST.frames.size() - 1);
    }

    /**
     * True when any draw of the latest HUD used exactly this ARGB colour.
     */
    private static boolean hudHasColor(int argb) {
        return HOST.lastHud.draws.stream().anyMatch(d -> d.color() == argb);
    }

    /**
     * The last two arguments are fixed at 0 and 1.0, so only the actor, the animation and the tick
     * vary.
     */
    private static FinisherStyle.AnimationStep step(Actor actor, String animation, int tick) {
        return new FinisherStyle.AnimationStep(actor, animation, tick, 0, 1.0);
    }

    /**
     * The offsets 3.0, 1.0, 1.5 and 1.0 and the anchors "midpoint" and "victim" are fixed, so only
     * the tick, the fov and the easing vary.
     */
    private static FinisherStyle.CameraKeyframe camera(int tick, double fov, String easing) {
        return new FinisherStyle.CameraKeyframe(tick, 3.0, 1.0, 1.5, 1.0, fov, easing, "midpoint", "victim");
    }

    @Test
    void startPacketDeliversEveryValueInWireOrder() {
        // Yaw 33 is the value the packet's solo yaw must carry.
        SESSION.player().method_36456(33.0F);
        ClientTestSupport.Style style = new ClientTestSupport.Style();
        style.id = "wire";
        style.attackerOnly = true;
        style.bars = false;
        style.hideHud = true;
        style.hideRightHand = false;
        style.flash = 3;
        style.approach = 5;
        style.headCameraTick = 7;
        style.fovTick = 9;
        style.middleFingerTick = 11;
        style.fov = 1.3;
        style.cameraDistance = 2.5;
        style.slowStart = 4;
        style.slowEnd = 12;
        style.slowScale = 0.5;
        style.steps = List.of(new FinisherStyle.AnimationStep(Actor.VICTIM, "misc.stagger", 2, 3, 1.5));
        style.moves = List.of(new FinisherStyle.MovementKeyframe(6, 0.5, 0.25, "easeInQuad"));
        style.cameras = List.of(new FinisherStyle.CameraKeyframe(8, 1.1, 2.2, 3.3, 4.4, 1.2, "smoothStep", "attacker", "victim"));
        style.sounds = List.of(new FinisherStyle.SoundCue(2, "minecraft:entity.generic.explode", "victim", 0.8F, 1.1F));
        style.stops = List.of(new FinisherStyle.StopSoundCue(3, "minecraft:entity.generic.explode"));
        style.particles = List.of(new FinisherStyle.ParticleCue(4, "crit", "attacker", 6, 0.4, 0.2, 1.0));
        style.shakes = List.of(new FinisherStyle.CameraShake(1, 9, 0.3, 2.0));
        style.tints = List.of(new FinisherStyle.ScreenTint(0, 10, 0xFF0000, 0.5, "constant"));
        style.vfx = List.of(new FinisherStyle.VfxCue(5, 6, "speed_lines", "midpoint", 0x00FF00, 0.7, 2.0, 1.5, 12));
        style.qte = new FinisherStyle.Qte(true, false, 10, 20, 25, 4, "qte.success", 1, 9, "qte.failure", 2, 1.5, 6);
        FinisherStyle sent = style.build();
        class_243 from = new class_243(1.25, 64.0, -4.5);
        class_243 to = new class_243(0.75, 64.5, 2.0);
        start(style, SESSION.player(), zombie, from, to);

        Class<?> c = ClientCutscene.class;
        // durationTicks comes from Style's default of 40, and from and to arrive as the solo start
        // and stop positions.
        assertEquals(List.of("wire", SESSION.player().method_5628(), zombie.method_5628(), 40, from, to, 33.0F, "test.pose"),
                List.of(field(c, "styleId"), field(c, "attackerId"), field(c, "victimId"), field(c, "durationTicks"),
                        field(c, "soloStartPos"), field(c, "soloStopPos"), field(c, "soloYaw"), field(c, "primaryAttackerAnimation")));
        assertNotNull(field(c, "victimCameraAnimation"));
        // Most values here differ from Style's defaults, so a field that comes back as its
        // default, or is read in the wrong order, shows up as a mismatch.
        assertEquals(List.of(true, false, true, false, true, false, 3, 5, 7, 9, 11, 1.3, 2.5, 4, 12, 0.5),
                List.of(field(c, "attackerOnly"), field(c, "cinematicBars"), field(c, "hideHud"), field(c, "headBoneCamera"),
                        field(c, "lockControls"), field(c, "hideRightHandItem"), field(c, "flashDurationTicks"),
                        field(c, "soloApproachTicks"), field(c, "soloHeadCameraTick"), field(c, "soloFovTick"),
                        field(c, "soloMiddleFingerTick"), field(c, "soloFovMultiplier"), field(c, "soloCameraDistance"),
                        field(c, "slowMotionStartTick"), field(c, "slowMotionEndTick"), field(c, "slowMotionScale")));
        List<List<? extends Record>> lists = List.of(sent.animationSteps(), sent.movementKeyframes(), sent.cameraKeyframes(),
                sent.soundCues(), sent.stopSoundCues(), sent.particleCues(), sent.cameraShakes(), sent.screenTints(), sent.vfxCues());
        List<String> names = List.of("animationSteps", "movementKeyframes", "cameraKeyframes", "soundCues", "stopSoundCues",
                "particleCues", "cameraShakes", "screenTints", "vfxCues");
        // The server's and the client's records may be different classes, so each list is compared
        // by its components as text.
        for (int i = 0; i < names.size(); i++) {
            @SuppressWarnings("unchecked")
            List<? extends Record> arrived = (List<? extends Record>) field(c, names.get(i));
            assertEquals(values(lists.get(i)), values(arrived), names.get(i));
        }
        // The client's Qte lacks the server's second component, so that component is removed
        // before the comparison.
        List<String> qte = new java.util.ArrayList<>(values(sent.qte()));
        qte.remove(1);
        assertEquals(qte, values((Record) field(c, "qte")));
    }

    @Test
    void animationStepsFireAtTheirTicksAndTheMobVictimIsDrawn() {
        ClientTestSupport.Style style = new ClientTestSupport.Style();
        style.steps = List.of(step(Actor.ATTACKER, "test.pose", 0), step(Actor.VICTIM, "misc.stagger", 3));
        // start already ran one tick, which counts as cue tick 1. The attacker step at tick 0 is
        // therefore playing, and the victim step at tick 3 starts only after two more ticks.
        start(style, zombie);
        class_1308 victim = onClient(zombie);
        assertTrue(EntityAnimationPlayer.isPlaying(MC.field_1724, "test.pose"));
        SESSION.tick();
        assertFalse(MobAnimationPlayer.isPlaying(victim));
        SESSION.tick();
        assertTrue(MobAnimationPlayer.isPlaying(victim));
        frame(0.0F);
        // The frame must draw vertices with the zombie texture, so the animated mob is still
        // rendered.
        assertTrue(HOST.lastWorld.vertices.entrySet().stream().anyMatch(e -> e.getKey().texture() != null
                && e.getKey().texture().method_12832().equals("textures/entity/zombie/zombie.png") && !e.getValue().isEmpty()));
    }

    @Test
    void attackerFollowsMovementKeyframes() {
        ClientTestSupport.Style style = new ClientTestSupport.Style();
        // The player moves linearly along the 8 blocks from z −5.5 to 2.5 while rising 0.5. After
        // start's tick and 4 more (tick 5 of 10) the fraction is 0.5, giving z −5.5 + 0.5 × 8 =
        // −1.5 and y 64 + 0.5 × 0.5 = 64.25. At tick 10 the player is at the end point.
        style.moves = List.of(new FinisherStyle.MovementKeyframe(0, 0.0, 0.0, "linear"), new FinisherStyle.MovementKeyframe(10, 1.0, 0.5, "linear"));
        start(style, SESSION.player(), zombie, new class_243(0.5, 64, -5.5), new class_243(0.5, 64, 2.5));
        SESSION.tick(4);
        class_746 player = MC.field_1724;
        assertEquals(-1.5, player.method_23321(), 1e-6);
        assertEquals(64.25, player.method_23318(), 1e-6);
        SESSION.tick(6);
        assertEquals(new class_243(0.5, 64.5, 2.5), player.method_19538());
    }

    @Test
    void soundParticleAndWorldVfxCuesFireAndStopCuesStopSounds() {
        ClientTestSupport.Style style = new ClientTestSupport.Style();
        String sound = "minecraft:entity.player.attack.strong";
        // Cues at tick 2 fire on the first tick after start. The stop cue at tick 4 empties the
        // playing list two ticks later and records the sound as stopped.
        style.sounds = List.of(new FinisherStyle.SoundCue(2, sound, "attacker", 1.0F, 1.0F));
        style.stops = List.of(new FinisherStyle.StopSoundCue(4, sound));
        style.particles = List.of(new FinisherStyle.ParticleCue(2, "crit", "victim", 5, 0.3, 0.1, 1.0));
        style.vfx = List.of(new FinisherStyle.VfxCue(2, 10, "flying_blocks", "victim", 0, 1.0, 2.0, 1.0, 4),
                new FinisherStyle.VfxCue(2, 10, "ground_crack", "victim", 0, 1.0, 2.0, 1.0, 4));
        start(style, zombie);
        // The particle count is taken first, so at least the crit cue's 5 particles must be added
        // on top of it.
        int particles = MC.field_1687.particles.size();
        assertTrue(MC.method_1483().playing.isEmpty());
        SESSION.tick();
        assertEquals(sound, MC.method_1483().playing.get(0).method_4775().toString());
        assertTrue(MC.field_1687.particles.size() >= particles + 5);
        frame(0.0F);
        // The flying_blocks and ground_crack cues add world draws of the kinds "block" and
        // "lines".
        assertTrue(HOST.lastWorld.count("block") > 0 && HOST.lastWorld.count("lines") > 0);
        SESSION.tick(2);
        assertTrue(MC.method_1483().playing.isEmpty());
        assertEquals(sound, MC.method_1483().stopped.get(0).method_4775().toString());
    }

    @Test
    void hudDrawsBarsFlashTintsOverlaysAndTheCameraShakes() {
        ClientTestSupport.Style style = new ClientTestSupport.Style();
        style.flash = 4;
        style.tints = List.of(new FinisherStyle.ScreenTint(0, 20, 0xFF0000, 0.5, "constant"));
        style.vfx = List.of(new FinisherStyle.VfxCue(0, 20, "impact_flash", "midpoint", 0x0000FF, 0.5, 1.0, 1.0, 1));
        style.shakes = List.of(new FinisherStyle.CameraShake(0, 20, 0.5, 3.0));
        start(style, zombie);
        ClientHost.Frame shaken = frame(0.0F);
        List<class_332.Draw> draws = HOST.lastHud.draws;
        // The bars are opaque black strips covering y 0 to 40 and 440 to 480.
        assertTrue(draws.stream().anyMatch(d -> d.color() == 0xFF000000 && d.y1() == 0 && d.y2() == 40));
        assertTrue(draws.stream().anyMatch(d -> d.color() == 0xFF000000 && d.y1() == 440 && d.y2() == 480));
        assertTrue(hudHasColor((191 << 24) | 0xFFFFFF));
        assertTrue(hudHasColor(0x80FF0000));
        assertTrue(hudHasColor(0x8A0000FF));
        // Rebuilds the unshaken camera: the midpoint between the client zombie and the player,
        // moved 4.75 along the unit x vector taken from the zombie's z offset, and raised 1.65.
        // The shaken camera must lie away from that point.
        class_243 mid = onClient(zombie).method_19538().method_1019(MC.field_1724.method_19538()).method_1021(0.5);
        class_243 side = new class_243(-(zombie.method_23321() - mid.field_1350), 0, 0).method_1029();
        class_243 unshaken = mid.method_1019(side.method_1021(4.75)).method_1031(0, 1.65, 0);
        assertTrue(shaken.cameraPos().method_1025(unshaken) > 1e-4);
    }

    @Test
    void perspectiveSwitchesAndIsRestoredByTheStopPacketOrAtTheDuration() {
        ClientTestSupport.Style style = new ClientTestSupport.Style();
        start(style, zombie);
        // A running cutscene switches the perspective to field_26665, and stop brings back
        // field_26664.
        assertEquals(class_5498.field_26665, MC.field_1690.method_31044());
        ClientTestSupport.stop();
        assertEquals(class_5498.field_26664, MC.field_1690.method_31044());
        style.duration = 5;
        start(style, zombie);
        // With a duration of 5, start's tick plus 3 more make tick 4, so the cutscene is still
        // active. The next tick, the fifth, ends it and restores the perspective.
        SESSION.tick(3);
        assertTrue(ClientCutscene.isActive());
        SESSION.tick();
        assertFalse(ClientCutscene.isActive());
        assertEquals(class_5498.field_26664, MC.field_1690.method_31044());
    }

    @Test
    void cameraMixinPlacesTheCameraAtTheCutscenePose() {
        start(new ClientTestSupport.Style(), zombie);
        ClientHost.Frame frame = frame(0.5F);
        ClientCutscene.CameraPose pose = ClientCutscene.getCameraPose(0.5F);
        assertEquals(pose.position(), frame.cameraPos());
        class_243 look = pose.lookAt().method_1020(pose.position());
        // The frame's yaw must equal atan2(−x, z) of the direction from the pose position to its
        // look-at point, in degrees.
        assertEquals(Math.toDegrees(Math.atan2(-look.field_1352, look.field_1350)), frame.yaw(), 1e-3);
    }

    @Test
    void inGameHudMixinHidesTheVanillaHudOnlyWhileTheStyleAsks() {
        ClientTestSupport.Style style = new ClientTestSupport.Style();
        style.hideHud = true;
        // Before the cutscene a 0x80000000 draw is present. While hideHud is on, that draw is gone
        // but the bars' 0xFF000000 remains, and stop brings it back.
        frame(0.0F);
        assertTrue(hudHasColor(0x80000000));
        start(style, zombie);
        frame(0.0F);
        assertFalse(hudHasColor(0x80000000));
        assertTrue(hudHasColor(0xFF000000));
        assertFalse(MC.field_1690.field_1842);
        ClientTestSupport.stop();
        frame(0.0F);
        assertTrue(hudHasColor(0x80000000));
    }

    @Test
    void keyboardInputMixinZeroesMovementWhileLockedAndOnlyForParticipants() {
        // W stays held for the whole test and is released in the finally block, so later tests do
        // not keep moving.
        HOST.holdKey(GLFW.GLFW_KEY_W, true);
        try {
            SESSION.tick();
            // field_3905 reads 1.0 with W held, 0.0 while this player is a locked participant, and
            // 1.0 again after stop.
            assertEquals(1.0F, MC.field_1724.field_3913.field_3905);
            start(new ClientTestSupport.Style(), zombie);
            assertEquals(0.0F, MC.field_1724.field_3913.field_3905);
            assertFalse(MC.field_1724.field_3913.field_3910);
            ClientTestSupport.stop();
            assertEquals(1.0F, MC.field_1724.field_3913.field_3905);
            // A watching player (neither attacker nor victim) keeps its keys, but its mouse is locked.
            class_3222 other = SESSION.join("Other", true, 2.5, 0.5);
            SESSION.tick();
            // This cutscene is started directly on ClientCutscene, with another player as the
            // attacker and no packet.
            ClientCutscene.start(other.method_5628(), zombie.method_5628(), "test.pose", "misc.stagger", 40);
            SESSION.tick();
            assertEquals(1.0F, MC.field_1724.field_3913.field_3905);
            assertTrue(ClientCutscene.shouldLockMouse());
            ClientCutscene.stop(other.method_5628(), zombie.method_5628());
            SESSION.leave(other);
        } finally {
            HOST.holdKey(GLFW.GLFW_KEY_W, false);
        }
    }

    @Test
    void mouseMixinDropsClicksAndMouseMovementWhileLocked() {
        start(new ClientTestSupport.Style(), zombie);
        int attacks = HOST.attacks;
        float yaw = MC.field_1724.method_36454();
        // A click and a 100-pixel mouse move during the lock change neither the attack count nor
        // the yaw. After stop, the same input counts one attack and turns the player.
        HOST.click(0);
        HOST.moveMouse(100, 0);
        SESSION.tick();
        frame(0.0F);
        assertEquals(attacks, HOST.attacks);
        assertEquals(yaw, MC.field_1724.method_36454());
        ClientTestSupport.stop();
        HOST.click(0);
        HOST.moveMouse(200, 0);
        SESSION.tick();
        frame(0.0F);
        assertEquals(attacks + 1, HOST.attacks);
        assertNotEquals(yaw, MC.field_1724.method_36454());
    }

    @Test
    void soloFinisherHidesTheRightHandItemAndShowsTheMiddleFingerAtItsTick() {
        SESSION.player().setMainHandStack(new class_1799(class_1802.field_8255));
        MC.field_1690.method_31043(class_5498.field_26665);
        SESSION.tick();
        // This is the prefix the host records for this player's field_6183 held-item draws.
        String rightHand = MC.field_1724.method_5628() + ":field_6183:";
        frame(0.0F);
        assertTrue(HOST.heldItems.drawn.stream().anyMatch(s -> s.startsWith(rightHand)));
        ClientTestSupport.Style style = new ClientTestSupport.Style();
        style.attackerOnly = true;
        style.hideRightHand = true;
        // The style is solo, with the right hand hidden, no victim animation and the middle finger
        // at tick 3.
        style.victimAnimation = "";
        style.middleFingerTick = 3;
        start(style, zombie);
        HOST.heldItems.drawn.clear();
        frame(0.0F);
        int before = HOST.lastWorld.count("entity");
        assertFalse(HOST.heldItems.drawn.stream().anyMatch(s -> s.startsWith(rightHand)));
        // start's tick plus 2 more reach tick 3, and the next frame must draw exactly 8 more
        // entity parts than before.
        SESSION.tick(2);
        frame(0.0F);
        assertEquals(before + 8, HOST.lastWorld.count("entity"));
        // The hand is emptied so later tests start without the item.
        SESSION.player().setMainHandStack(class_1799.field_8037);
    }

    @Test
    void bipedModelMixinAppliesTheBlockbenchPoseToThePlayerModel() {
        ClientTestSupport.Style style = new ClientTestSupport.Style();
        style.steps = List.of(step(Actor.ATTACKER, "test.pose", 0));
        start(style, zombie);
        frame(0.0F);
        assertEquals(Math.PI / 2, HOST.playerModel().field_3401.field_3654, 1e-4);
        assertEquals(-2.0F, HOST.playerModel().field_3391.field_3656, 1e-4);
    }

    @Test
    void fieldOfViewFollowsKeyframesAtTheSlowedVisualTick() {
        ClientTestSupport.Style style = new ClientTestSupport.Style();
        // Visual time runs at half speed between ticks 6 and 10, so server tick t maps to visual
        // tick 6 + (t − 6) × 0.5 there and 8 + (t − 10) afterwards. Ticks 6, 10, 17, 22 and 32
        // give visual ticks 6, 8, 15, 20 and 30. Those give fov multipliers 1.2, 1.4, 2.0 − 0.1² =
        // 1.99, 2.0 − 0.6² = 1.64, and 1.0 once past the last keyframe.
        style.cameras = List.of(camera(4, 1.0, "linear"), camera(14, 2.0, "linear"), camera(24, 1.0, "easeInQuad"));
        style.slowStart = 6;
        style.slowEnd = 10;
        style.slowScale = 0.5;
        start(style, zombie);
        assertEquals(70.0, frame(0.0F).fov(), 1e-9);
        SESSION.tick(5);
        assertEquals(70.0 * 1.2, frame(0.0F).fov(), 1e-6);
        SESSION.tick(4);
        assertEquals(70.0 * 1.4, frame(0.0F).fov(), 1e-6);
        SESSION.tick(7);
        assertEquals(70.0 * 1.99, frame(0.0F).fov(), 1e-6);
        SESSION.tick(5);
        assertEquals(70.0 * 1.64, frame(0.0F).fov(), 1e-6);
        SESSION.tick(10);
        assertEquals(70.0, frame(0.0F).fov(), 1e-6);
        ClientTestSupport.stop();
        assertEquals(70.0, frame(0.0F).fov(), 1e-9);
        // An open QTE window slows visual time to 0.35 for every viewer.
        style.slowEnd = 0;
        // The QTE window opens at tick 2, so the 8 ticks that follow count 0.35 each. Visual tick
        // 10 becomes 2 + 8 × 0.35 = 4.8, and the fov is 1.0 + (4.8 − 4) / 10 = 1.08.
        style.qte = new FinisherStyle.Qte(true, false, 2, 20, 25, 3, "qte.success", 0, 10, "qte.failure", 0, 1.0, 4);
        start(style, zombie);
        SESSION.tick(9);
        assertEquals(70.0 * (1.0 + (2.0 + 8 * 0.35 - 4.0) / 10.0), frame(0.0F).fov(), 1e-4);
    }

    @Test
    void higherPriorityPlaybackWinsAndOneShotsEndAfterTheirLastFrame() {
        class_746 player = MC.field_1724;
        // FinisherAnimationPlayer's test.pose outranks a plain one-shot of test.short, but
        // test.short with PRIORITY_CUTSCENE replaces it.
        FinisherAnimationPlayer.play(player, "test.pose");
        EntityAnimationPlayer.playOnce(player, "test.short");
        assertTrue(EntityAnimationPlayer.isPlaying(player, "test.pose"));
        EntityAnimationPlayer.play(player, "test.short", 0, EntityAnimationPlayer.PlaybackOptions.playOnce().withPriority(EntityAnimationPlayer.PRIORITY_CUTSCENE));
        assertTrue(EntityAnimationPlayer.isPlaying(player, "test.short"));
        // At speed 1, test.short still plays after 10 ticks and is gone after 11. At speed 0.5 it
        // plays after 20 ticks and is gone after 21.
        SESSION.tick(10);
        assertTrue(EntityAnimationPlayer.isPlaying(player));
        SESSION.tick();
        assertFalse(EntityAnimationPlayer.isPlaying(player));
        EntityAnimationPlayer.playOnce(player, "test.short", 0, 0.5);
        SESSION.tick(20);
        assertTrue(EntityAnimationPlayer.isPlaying(player));
        SESSION.tick();
        assertFalse(EntityAnimationPlayer.isPlaying(player));
        EntityAnimationPlayer.playHolding(player, "test.short");
        SESSION.tick(30);
        // After 30 held ticks, the tick value at delta 0.5 reads 9.0, not 30.5.
        assertEquals(9.0F, EntityAnimationPlayer.tickValue(player, 0.5F));
        EntityAnimationPlayer.stop(player);
        assertFalse(EntityAnimationPlayer.isPlaying(player));
    }
}
