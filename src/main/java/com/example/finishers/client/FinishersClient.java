/*
 * Wires up the client side of the finisher feature. At start-up it registers a resource reload
 * listener that clears the animation cache, an ultimate-attack key binding, four packet receivers,
 * an end-of-tick driver and world and HUD render hooks; debug builds also get a set of client
 * commands. Each receiver decodes its whole packet into locals on the calling thread, then hands
 * one call to client.execute so that ClientCutscene or ClientUltimateAttack runs on the client
 * thread. The tick driver reads key input, advances cutscenes, the ultimate attack and the
 * animation players, and finally opens any editor a command has queued. Static fields carry the
 * key binding and the pending editor request between start-up, ticks and commands.
 */
package com.example.finishers.client;

import com.example.finishers.FinishersBuild;
import com.example.finishers.FinishersMod;
import com.example.finishers.client.animation.EntityAnimationPlayer;
import com.example.finishers.client.animation.FinisherAnimationPlayer;
import com.example.finishers.client.animation.MobAnimationPlayer;
import com.example.finishers.client.cutscene.ClientCutscene;
import com.example.finishers.client.gui.FinisherEditorScreen;
import com.example.finishers.client.render.CutsceneVictimRenderer;
import com.example.finishers.client.ultimate.ClientUltimateAttack;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FinishersClient implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("finishers-client");
    /**
     * Assigned once in onInitializeClient before the tick callback that reads it is registered, so
     * handleUltimateInput never sees it unset.
     */
    private static class_304 ultimateAttackKey;
    /**
     * A null value means no editor is queued. queueEditor sets it and openPendingEditor clears it
     * just before the screen is opened.
     */
    private static String pendingEditorStyle;
    /**
     * The ticks left before the queued editor opens; it only matters while pendingEditorStyle is
     * non-null.
     */
    private static int pendingEditorTicks;

    @Override
    public void onInitializeClient() {
        LOGGER.info("Finishers client initialized");
        FinisherAnimationPlayer.register();
        // Registered early so any later resource reload also clears the EntityAnimationPlayer
        // cache, the same clear that the finishers_animreload debug command does by hand.
        registerAnimationCacheReload();

        // The default key is K under the finishers category, and the returned binding is kept so
        // that the tick handler can poll it.
        ultimateAttackKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.finishers.ultimate_attack",
                GLFW.GLFW_KEY_K,
                "category.finishers"
        ));

        // The reads must follow the server's write order exactly: adding, removing or reordering a
        // field on either side shifts every later read. Here that is two ids, two animation names,
        // the duration, two positions of three doubles each, the yaw and the style id.
        ClientPlayNetworking.registerGlobalReceiver(FinishersMod.START_FINISHER_PACKET, (client, handler, buf, responseSender) -> {
            int attackerId = buf.method_10816();
            int victimId = buf.method_10816();
            String attackerAnimation = buf.method_19772();
            String victimAnimation = buf.method_19772();
            int durationTicks = buf.method_10816();
            class_243 attackerPos = new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble());
            class_243 attackerTargetPos = new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble());
            float attackerYaw = buf.readFloat();
            String styleId = buf.method_19772();

            // Java evaluates constructor arguments left to right, which is what makes these inline
            // reads match the wire order: six booleans, five ints, two doubles, two ints, then one
            // double. Swapping two arguments of the same type would silently change their meaning.
            ClientCutscene.Options options = new ClientCutscene.Options(
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.readDouble()
            );

            // Every list below starts with a count read by method_10816, which also serves as the
            // initial capacity. A count of zero gives an empty list and skips the loop. Each step
            // here reads an actor name, an animation, a start tick, an offset tick and a speed.
            int stepCount = buf.method_10816();
            List<ClientCutscene.AnimationStep> animationSteps = new java.util.ArrayList<>(stepCount);
            for (int i = 0; i < stepCount; i++) {
                // Turning the name into an actor is left to fromName, so unknown names behave
                // however that method decides.
                ClientCutscene.AnimationActor actor = ClientCutscene.AnimationActor.fromName(buf.method_19772());
                String animation = buf.method_19772();
                int startTick = buf.method_10816();
                int offsetTick = buf.method_10816();
                double speed = buf.readDouble();
                animationSteps.add(new ClientCutscene.AnimationStep(actor, animation, startTick, offsetTick, speed));
            }

            // Each movement keyframe is one int, two doubles and one string, in that order.
            int movementKeyframeCount = buf.method_10816();
            List<ClientCutscene.MovementKeyframe> movementKeyframes = new java.util.ArrayList<>(movementKeyframeCount);
            for (int i = 0; i < movementKeyframeCount; i++) {
                movementKeyframes.add(new ClientCutscene.MovementKeyframe(
                        buf.method_10816(),
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.method_19772()
                ));
            }

            // Each camera keyframe is one int, five doubles and three strings.
            int cameraKeyframeCount = buf.method_10816();
            List<ClientCutscene.CameraKeyframe> cameraKeyframes = new java.util.ArrayList<>(cameraKeyframeCount);
            for (int i = 0; i < cameraKeyframeCount; i++) {
                cameraKeyframes.add(new ClientCutscene.CameraKeyframe(
                        buf.method_10816(),
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.method_19772(),
                        buf.method_19772(),
                        buf.method_19772()
                ));
            }

            // Each sound cue is one int, two strings and two floats.
            int soundCueCount = buf.method_10816();
            List<ClientCutscene.SoundCue> soundCues = new java.util.ArrayList<>(soundCueCount);
            for (int i = 0; i < soundCueCount; i++) {
                soundCues.add(new ClientCutscene.SoundCue(
                        buf.method_10816(),
                        buf.method_19772(),
                        buf.method_19772(),
                        buf.readFloat(),
                        buf.readFloat()
                ));
            }

            // Each stop-sound cue is just one int followed by one string.
            int stopSoundCueCount = buf.method_10816();
            List<ClientCutscene.StopSoundCue> stopSoundCues = new java.util.ArrayList<>(stopSoundCueCount);
            for (int i = 0; i < stopSoundCueCount; i++) {
                stopSoundCues.add(new ClientCutscene.StopSoundCue(
                        buf.method_10816(),
                        buf.method_19772()
                ));
            }

            // Each particle cue is one int, two strings, one int and three doubles.
            int particleCueCount = buf.method_10816();
            List<ClientCutscene.ParticleCue> particleCues = new java.util.ArrayList<>(particleCueCount);
            for (int i = 0; i < particleCueCount; i++) {
                particleCues.add(new ClientCutscene.ParticleCue(
                        buf.method_10816(),
                        buf.method_19772(),
                        buf.method_19772(),
                        buf.method_10816(),
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.readDouble()
                ));
            }

            // Each camera shake is two ints followed by two doubles.
            int cameraShakeCount = buf.method_10816();
            List<ClientCutscene.CameraShake> cameraShakes = new java.util.ArrayList<>(cameraShakeCount);
            for (int i = 0; i < cameraShakeCount; i++) {
                cameraShakes.add(new ClientCutscene.CameraShake(
                        buf.method_10816(),
                        buf.method_10816(),
                        buf.readDouble(),
                        buf.readDouble()
                ));
            }

            // Each screen tint is three ints, one double and one string.
            int screenTintCount = buf.method_10816();
            List<ClientCutscene.ScreenTint> screenTints = new java.util.ArrayList<>(screenTintCount);
            for (int i = 0; i < screenTintCount; i++) {
                screenTints.add(new ClientCutscene.ScreenTint(
                        buf.method_10816(),
                        buf.method_10816(),
                        buf.method_10816(),
                        buf.readDouble(),
                        buf.method_19772()
                ));
            }

            // Each VFX cue is two ints, two strings, one int, three doubles and one int.
            int vfxCueCount = buf.method_10816();
            List<ClientCutscene.VfxCue> vfxCues = new java.util.ArrayList<>(vfxCueCount);
            for (int i = 0; i < vfxCueCount; i++) {
                vfxCues.add(new ClientCutscene.VfxCue(
                        buf.method_10816(),
                        buf.method_10816(),
                        buf.method_19772(),
                        buf.method_19772(),
                        buf.method_10816(),
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.readDouble(),
                        buf.method_10816()
                ));
            }

            // The enabled flag is read into a local first, but the rest of the QTE block is read
            // unconditionally. The server must therefore write every QTE field even when the QTE
            // is disabled, or the read fails or goes out of step.
            boolean qteEnabled = buf.readBoolean();
            ClientCutscene.Qte qte = new ClientCutscene.Qte(
                    qteEnabled,
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_19772(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_19772(),
                    buf.method_10816(),
                    buf.readDouble(),
                    buf.method_10816()
            );

            // The lambda refers only to the decoded locals and never to buf, so all buffer access
            // is done before the work moves to the client thread.
            client.execute(() -> ClientCutscene.start(styleId, attackerId, victimId, attackerAnimation, victimAnimation, durationTicks, attackerPos, attackerTargetPos, attackerYaw, options, animationSteps, movementKeyframes, cameraKeyframes, soundCues, stopSoundCues, particleCues, cameraShakes, screenTints, vfxCues, qte));
        });


        // The stop packet carries only the attacker and victim ids, which are passed straight to
        // ClientCutscene.stop.
        ClientPlayNetworking.registerGlobalReceiver(FinishersMod.STOP_FINISHER_PACKET, (client, handler, buf, responseSender) -> {
            int attackerId = buf.method_10816();
            int victimId = buf.method_10816();
            client.execute(() -> ClientCutscene.stop(attackerId, victimId));
        });

        // The QTE result carries both ids, a success flag and a flash tick count, read in that
        // order.
        ClientPlayNetworking.registerGlobalReceiver(FinishersMod.FINISHER_QTE_RESULT_PACKET, (client, handler, buf, responseSender) -> {
            int attackerId = buf.method_10816();
            int victimId = buf.method_10816();
            boolean success = buf.readBoolean();
            int flashTicks = buf.method_10816();
            client.execute(() -> ClientCutscene.handleQteResult(attackerId, victimId, success, flashTicks));
        });

        // The ultimate-attack start carries an attacker id, an origin of three doubles, a float
        // yaw, a duration and the tick at which damage starts.
        ClientPlayNetworking.registerGlobalReceiver(FinishersMod.ULTIMATE_ATTACK_START_PACKET, (client, handler, buf, responseSender) -> {
            int attackerId = buf.method_10816();
            class_243 origin = new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble());
            float yaw = buf.readFloat();
            int durationTicks = buf.method_10816();
            int damageStartTick = buf.method_10816();
            client.execute(() -> ClientUltimateAttack.start(attackerId, origin, yaw, durationTicks, damageStartTick));
        });

        // The order matters: key input is checked against the cutscene and ultimate state before
        // those advance this tick, and the editor countdown runs last.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            handleUltimateInput(client);
            ClientCutscene.tick();
            ClientUltimateAttack.tick();
            EntityAnimationPlayer.tick();
            MobAnimationPlayer.tick();
            openPendingEditor(client);
        });

        // Two AFTER_ENTITIES listeners are added in this order, so the victim renderer runs before
        // the cutscene environment for the same context.
        WorldRenderEvents.AFTER_ENTITIES.register(context -> CutsceneVictimRenderer.render(context));
        WorldRenderEvents.AFTER_ENTITIES.register(context -> ClientCutscene.renderEnvironment(context));

        // tickDelta is unused, and the client instance is fetched through method_1551 on every HUD
        // frame.
        HudRenderCallback.EVENT.register((drawContext, tickDelta) -> {
            class_310 client = class_310.method_1551();
            ClientCutscene.renderHud(drawContext, client);
        });

        // Outside debug builds none of the commands below are registered.
        if (FinishersBuild.isDebugBuild()) {
            ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
                dispatcher.register(ClientCommandManager.literal("finishers_animtest")
                        .executes(context -> {
                            class_310 client = class_310.method_1551();
                            // Each command that needs field_1724 returns 0 with feedback when it
                            // is null, and 1 on success, as its Brigadier result.
                            if (client.field_1724 == null) {
                                context.getSource().sendFeedback(class_2561.method_43470("No client player found."));
                                return 0;
                            }

                            // Uses the shorter start overload with victim id -1 and a duration of
                            // 100 ticks, and sends no packet, so only this client plays it.
                            ClientCutscene.start(client.field_1724.method_5628(), -1, "misc.finisher", "misc.stagger", 100);
                            context.getSource().sendFeedback(class_2561.method_43470("Started local finisher animation test."));
                            return 1;
                        }));

                dispatcher.register(ClientCommandManager.literal("finishers_animtest2")
                        .executes(context -> {
                            class_310 client = class_310.method_1551();
                            if (client.field_1724 == null) {
                                context.getSource().sendFeedback(class_2561.method_43470("No client player found."));
                                return 0;
                            }

                            // Same overload as finishers_animtest, with misc.finisher2 as the
                            // attacker animation and a run of 82 ticks.
                            ClientCutscene.start(client.field_1724.method_5628(), -1, "misc.finisher2", "", 82);
                            context.getSource().sendFeedback(class_2561.method_43470("Started local solo finisher animation test."));
                            return 1;
                        }));

                dispatcher.register(ClientCommandManager.literal("finishers_editor")
                        .executes(context -> {
                            // The editor is queued rather than opened here; openPendingEditor
                            // opens it after the tick countdown in queueEditor.
                            queueEditor("dragon_slice");
                            context.getSource().sendFeedback(class_2561.method_43470("Opening finisher editor..."));
                            return 1;
                        }));

                // An alias that does exactly what finishers_editor does, with the same fixed style
                // id.
                dispatcher.register(ClientCommandManager.literal("finisher_editor")
                        .executes(context -> {
                            queueEditor("dragon_slice");
                            context.getSource().sendFeedback(class_2561.method_43470("Opening finisher editor..."));
                            return 1;
                        }));

                // greedyString takes the rest of the input, spaces included, as the animation
                // name.
                dispatcher.register(ClientCommandManager.literal("finishers_playanim")
                        .then(ClientCommandManager.argument("animation", StringArgumentType.greedyString())
                                .executes(context -> {
                                    class_310 client = class_310.method_1551();
                                    if (client.field_1724 == null) {
                                        context.getSource().sendFeedback(class_2561.method_43470("No client player found."));
                                        return 0;
                                    }

                                    String animation = StringArgumentType.getString(context, "animation");
                                    // playOnce is used here, while finishers_holdanim below calls
                                    // playHolding with the same argument.
                                    EntityAnimationPlayer.playOnce(client.field_1724, animation);
                                    context.getSource().sendFeedback(class_2561.method_43470("Playing player animation once: " + animation));
                                    return 1;
                                })));

                dispatcher.register(ClientCommandManager.literal("finishers_holdanim")
                        .then(ClientCommandManager.argument("animation", StringArgumentType.greedyString())
                                .executes(context -> {
                                    class_310 client = class_310.method_1551();
                                    if (client.field_1724 == null) {
                                        context.getSource().sendFeedback(class_2561.method_43470("No client player found."));
                                        return 0;
                                    }

                                    String animation = StringArgumentType.getString(context, "animation");
                                    EntityAnimationPlayer.playHolding(client.field_1724, animation);
                                    context.getSource().sendFeedback(class_2561.method_43470("Holding player animation: " + animation));
                                    return 1;
                                })));

                dispatcher.register(ClientCommandManager.literal("finishers_stopanim")
                        .executes(context -> {
                            class_310 client = class_310.method_1551();
                            if (client.field_1724 == null) {
                                context.getSource().sendFeedback(class_2561.method_43470("No client player found."));
                                return 0;
                            }

                            EntityAnimationPlayer.stop(client.field_1724);
                            context.getSource().sendFeedback(class_2561.method_43470("Stopped client player animation."));
                            return 1;
                        }));

                dispatcher.register(ClientCommandManager.literal("finishers_animreload")
                        .executes(context -> {
                            // This is the same clear that the resource reload listener does, so
                            // later animation loads read the files afresh.
                            EntityAnimationPlayer.clearCache();
                            context.getSource().sendFeedback(class_2561.method_43470("Cleared Blockbench animation cache."));
                            return 1;
                        }));
            });
        }
    }

    private static void registerAnimationCacheReload() {
        // Listens on the class_3264.field_14188 resource type under the id
        // FinishersMod.id("animation_cache").
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return FinishersMod.id("animation_cache");
            }

            @Override
            public void method_14491(class_3300 manager) {
                // The manager is not used; each reload only empties the cache.
                EntityAnimationPlayer.clearCache();
            }
        });
    }

    private static void handleUltimateInput(class_310 client) {
        // Polls method_1436 in a loop. Results that fail a check below are skipped with continue
        // and send nothing.
        while (ultimateAttackKey.method_1436()) {
            if (client.field_1724 == null) {
                continue;
            }
            // No request is sent while field_1755 is non-null, a cutscene is active, or the
            // ultimate attack is locking the player's controls.
            if (client.field_1755 != null || ClientCutscene.isActive() || ClientUltimateAttack.shouldLockPlayerControls()) {
                continue;
            }
            // The payload is empty because the packet itself is the whole request.
            ClientPlayNetworking.send(FinishersMod.ULTIMATE_ATTACK_PACKET, PacketByteBufs.empty());
        }
    }

    /**
     * A later call overwrites the pending style and restarts the countdown, so only the most
     * recent request is opened.
     */
    private static void queueEditor(String styleId) {
        pendingEditorStyle = styleId;
        // Worked example: ticks go from 2 to 1 on the first tick and from 1 to 0 on the second.
        // The screen opens on the third end-of-tick after queueing.
        pendingEditorTicks = 2;
    }

    // Opens the queued editor screen once the tick countdown set by queueEditor has run out.
    private static void openPendingEditor(class_310 client) {
        // Returning early keeps this cheap on the many ticks when nothing is queued.
        if (pendingEditorStyle == null) {
            return;
        }
        if (pendingEditorTicks > 0) {
            pendingEditorTicks--;
            return;
        }
        String styleId = pendingEditorStyle;
        // The field is cleared before method_1507 is called, so each queued request opens at most
        // one screen.
        pendingEditorStyle = null;
        client.method_1507(new FinisherEditorScreen(styleId));
        LOGGER.info("Opened finisher editor for {}", styleId);
    }
}
