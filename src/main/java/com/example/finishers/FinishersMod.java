/*
 * Hooks the finisher feature into the server. A damage hook cancels damage to entities already in
 * a finisher and reports shield blocks, incoming hits and player attacks to FinisherManager. A
 * death hook runs when a class_3222 lands a kill: it picks a FinisherStyle, then either plays a
 * vanilla fallback and lets the death happen, or cancels the death and starts a finisher. A
 * per-tick hook drives FinisherManager, UltimateAttackManager and client compatibility. While
 * FinisherManager.isFinalKill() is true, both hooks allow everything. Debug builds also register
 * test commands, and server packet receivers are registered at the end of initialization.
 */
package com.example.finishers;

import com.example.finishers.finisher.FinisherManager;
import com.example.finishers.finisher.FinisherStyle;
import com.example.finishers.network.FinisherNetworking;
import com.example.finishers.ultimate.UltimateAttackManager;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FinishersMod implements ModInitializer {
    public static final String MOD_ID = "finishers";
    /**
     * Each packet id joins MOD_ID with a path through id(), so START_FINISHER_PACKET pairs
     * "finishers" with "start_finisher".
     */
    public static final class_2960 START_FINISHER_PACKET = id("start_finisher");
    public static final class_2960 STOP_FINISHER_PACKET = id("stop_finisher");
    public static final class_2960 FINISHER_QTE_INPUT_PACKET = id("finisher_qte_input");
    public static final class_2960 FINISHER_QTE_RESULT_PACKET = id("finisher_qte_result");
    public static final class_2960 ULTIMATE_ATTACK_PACKET = id("ultimate_attack");
    public static final class_2960 ULTIMATE_ATTACK_START_PACKET = id("ultimate_attack_start");
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * These are passed to the victim's method_6033 when an enhanced finisher starts: 4.0 for the
     * shield_counter style and 2.0 for every other style.
     */
    private static final float TWO_HEARTS = 4.0f;
    private static final float ONE_HEART = 2.0f;

    @Override
    public void onInitialize() {
        LOGGER.info("Finishers mod initialized");

        // In Fabric's ALLOW_DAMAGE, returning false cancels the damage. The final-kill check comes
        // first, so damage dealt during it is never blocked by the in-finisher protection below.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((victim, source, damageAmount) -> {
            if (FinisherManager.isFinalKill()) {
                return true;
            }

            // An entity that is already in a finisher takes no damage from any source, and
            // protectEntityInFinisher runs each time such a hit is blocked.
            if (FinisherManager.isInFinisher(victim)) {
                FinisherManager.protectEntityInFinisher(victim);
                return false;
            }

            // The shield-block case and the incoming-hit case exclude each other, so a hit blocked
            // by a shield is not also registered as an incoming hit. Both cases need a class_1309
            // source and a class_3222 victim, and both skip damage the victim deals to itself.
            class_1297 sourceEntity = source.method_5529();
            if (sourceEntity instanceof class_1309 attackerEntity
                    && victim instanceof class_3222 blockingPlayer
                    && attackerEntity != blockingPlayer
                    && isBlockingWithShield(blockingPlayer)) {
                FinisherManager.registerBlockedAttack(blockingPlayer, attackerEntity);
            } else if (source.method_5529() instanceof class_1309 livingAttacker
                    && victim instanceof class_3222 damagedPlayer
                    && livingAttacker != damagedPlayer) {
                FinisherManager.registerIncomingHit(damagedPlayer, livingAttacker);
            }

            // Outgoing combat is recorded for any victim type whenever the source is a class_3222.
            // This can happen in addition to the block or hit registration above. Every path past
            // the protection check lets the damage through.
            if (source.method_5529() instanceof class_3222 attacker) {
                FinisherManager.recordOutgoingCombat(attacker, victim);
                return true;
            }

            return true;
        });

        // In ALLOW_DEATH, returning false keeps the victim alive. That is how an enhanced finisher
        // takes over a kill.
        ServerLivingEntityEvents.ALLOW_DEATH.register((victim, source, damageAmount) -> {
            if (FinisherManager.isFinalKill()) {
                return true;
            }

            if (FinisherManager.isInFinisher(victim)) {
                FinisherManager.protectEntityInFinisher(victim);
                return false;
            }

            // Only kills whose source entity is a class_3222 can start a finisher. Every other
            // death proceeds normally.
            if (!(source.method_5529() instanceof class_3222 attacker)) {
                return true;
            }

            // When consumeSimpleTargetSkip returns true, the death proceeds with no finisher. This
            // check happens before canStart is consulted.
            if (FinisherManager.consumeSimpleTargetSkip(victim)) {
                return true;
            }

            if (!FinisherManager.canStart(attacker, victim)) {
                LOGGER.info("Finisher skipped for {} killing {}", attacker.method_5477().getString(), victim.method_5864().method_5882().getString());
                return true;
            }

            // Style choice has three steps. A chain-combat style is chosen if a chain kill window
            // is open. If that yields null, the death fallback style is used. If that is also
            // null, the death proceeds unchanged.
            FinisherStyle style = FinisherManager.hasChainCombatKillWindow(attacker, victim)
                ? FinisherManager.selectChainCombatStyle(attacker, victim)
                : null;
            if (style == null) {
                style = FinisherManager.styleForDeathFallback(attacker, victim);
            }
            if (style == null) {
                return true;
            }
            if (!FinisherManager.shouldAttemptStyle(attacker, victim, style)) {
                return true;
            }

            LOGGER.info("Starting finisher for {} killing {}", attacker.method_5477().getString(), victim.method_5864().method_5882().getString());
            // consumeStartedStyle runs before the client check, so it is called on both the
            // vanilla-fallback path and the enhanced path.
            FinisherManager.consumeStartedStyle(attacker, victim, style);
            // An attacker without enhanced client support only gets playVanillaFallback, and the
            // victim still dies because the hook returns true.
            if (!FinisherNetworking.supportsEnhancedFinishers(attacker)) {
                LOGGER.info(
                    "Resolved {} as vanilla fallback because {} does not have the Advanced Finishers client.",
                    style.id(),
                    attacker.method_5477().getString()
                );
                FinisherNetworking.playVanillaFallback(attacker, victim, style);
                return true;
            }
            // On the enhanced path, the victim's method_6033 is called with 4.0 or 2.0 before
            // start. Returning false then cancels the death, so the victim stays in the world for
            // the finisher.
            victim.method_6033("shield_counter".equals(style.id()) ? TWO_HEARTS : ONE_HEART);
            FinisherManager.start(attacker, victim, source, style);
            return false;
        });

        // After every server tick, the finisher state advances first, then ultimate attacks, then
        // client compatibility.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            FinisherManager.tick();
            UltimateAttackManager.tick();
            FinisherNetworking.tickClientCompatibility(server);
        });

        // The test commands exist only when the debug marker resource is present. The callback
        // adds them whenever a command dispatcher is built.
        if (FinishersBuild.isDebugBuild()) {
            CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
                dispatcher.register(class_2170.method_9247("finishers_test")
                    .executes(context -> startTestFinisher(
                        context.getSource().method_44023(),
                        FinisherStyle.PAIRED,
                        "Started first test finisher on ",
                        context
                    )));
                dispatcher.register(class_2170.method_9247("finishers_test2")
                    .executes(context -> startTestFinisher(
                        context.getSource().method_44023(),
                        FinisherStyle.SOLO,
                        "Started second test finisher on ",
                        context
                    )));
                dispatcher.register(class_2170.method_9247("finishers_qte_test")
                    .executes(context -> startQteTestFinisher(context.getSource().method_44023(), context)));
                // When a style id is not loaded, byId falls back to PAIRED. For example, a missing
                // dragon_slice still runs, as PAIRED, while the message still reads "Started
                // Dragon Slice on".
                dispatcher.register(class_2170.method_9247("finishers_test3")
                    .executes(context -> {
                        FinisherStyle style = FinisherStyle.byId("dragon_slice").orElse(FinisherStyle.PAIRED);
                        return startTestFinisher(context.getSource().method_44023(), style, "Started Dragon Slice on ", context);
                    }));
                dispatcher.register(class_2170.method_9247("finishers_test6")
                    .executes(context -> {
                        FinisherStyle style = FinisherStyle.byId("finisher6").orElse(FinisherStyle.PAIRED);
                        return startTestFinisher(context.getSource().method_44023(), style, "Started Finisher 6 on ", context);
                    }));
                // ultimate_test and finishers_ultimate_test are two names for the same handler.
                dispatcher.register(class_2170.method_9247("ultimate_test")
                    .executes(context -> startTestUltimate(context.getSource().method_44023(), context)));
                dispatcher.register(class_2170.method_9247("finishers_ultimate_test")
                    .executes(context -> startTestUltimate(context.getSource().method_44023(), context)));
                // The id argument is a single word. Its suggestions are the ids of the styles
                // loaded when suggestions are requested, so they reflect the latest
                // finishers_reload.
                dispatcher.register(class_2170.method_9247("finishers_test_style")
                    .then(class_2170.method_9244("id", StringArgumentType.word())
                        .suggests((context, builder) -> class_2172.method_9265(
                            FinisherStyle.all().stream().map(FinisherStyle::id).toList(),
                            builder
                        ))
                        .executes(context -> {
                            String id = StringArgumentType.getString(context, "id");
                            class_3222 player = context.getSource().method_44023();
                            FinisherStyle style = FinisherStyle.byId(id).orElse(null);
                            // An unknown id returns 0 and reports it; no target search happens.
                            if (style == null) {
                                context.getSource().method_9226(() -> class_2561.method_43470("Unknown finisher style: " + id), false);
                                return 0;
                            }
                            return startTestFinisher(player, style, "Started " + style.displayName() + " on ", context);
                        })));
                dispatcher.register(class_2170.method_9247("finishers_list")
                    .executes(context -> {
                        String ids = String.join(", ", FinisherStyle.all().stream().map(FinisherStyle::id).toList());
                        context.getSource().method_9226(() -> class_2561.method_43470("Loaded finishers: " + ids), false);
                        return 1;
                    }));
                // The listed ids are read after reload() returns, so the message shows the state
                // after the reload.
                dispatcher.register(class_2170.method_9247("finishers_reload")
                    .executes(context -> {
                        FinisherStyle.reload();
                        String ids = String.join(", ", FinisherStyle.all().stream().map(FinisherStyle::id).toList());
                        context.getSource().method_9226(() -> class_2561.method_43470("Reloaded finishers: " + ids), false);
                        return 1;
                    }));
            });
        }
        // Receivers are registered whether or not the debug commands are.
        FinisherNetworking.registerServerReceivers();
    }

    /**
     * True only when method_6039 returns true and the stack from method_6030 matches
     * class_1802.field_8255 through method_31574.
     */
    private static boolean isBlockingWithShield(class_3222 player) {
        return player.method_6039() && player.method_6030().method_31574(class_1802.field_8255);
    }

    /**
     * As with the other handlers, 1 means the command succeeded and 0 means it failed, after a
     * feedback message.
     */
    private static int startTestUltimate(class_3222 player, CommandContext<class_2168> context) {
        if (!UltimateAttackManager.tryStartTest(player)) {
            context.getSource().method_9226(() -> class_2561.method_43470("Could not start ultimate attack right now."), false);
            return 0;
        }

        context.getSource().method_9226(() -> class_2561.method_43470("Started ultimate attack test without cooldown."), false);
        return 1;
    }

    /**
     * Shared by the finishers_test commands. It finds the nearest target, checks canStart, and
     * raises the target's method_6032 value to at least 1.0. It then starts the finisher with a
     * damage source built from method_48923().method_48802(player).
     */
    private static int startTestFinisher(class_3222 player, FinisherStyle style, String message, CommandContext<class_2168> context) {
        class_1309 target = findNearestLivingTarget(player);
        if (target == null) {
            context.getSource().method_9226(() -> class_2561.method_43470("No living entity found within 8 blocks."), false);
            return 0;
        }

        if (!FinisherManager.canStart(player, target)) {
            context.getSource().method_9226(() -> class_2561.method_43470("Could not start finisher right now."), false);
            return 0;
        }

        // The floor keeps the value passed to method_6033 at 1.0 or more. For example, 0.5 becomes
        // 1.0, while 15.0 stays 15.0.
        target.method_6033(Math.max(1.0f, target.method_6032()));
        FinisherManager.start(player, target, player.method_48923().method_48802(player), style);
        context.getSource().method_9226(() -> class_2561.method_43470(message + target.method_5864().method_5882().getString()), false);
        return 1;
    }

    /**
     * Unlike startTestFinisher, only class_3222 targets count here. The style is first_finisher,
     * falling back to PAIRED, and it is resolved before canStart is checked.
     */
    private static int startQteTestFinisher(class_3222 player, CommandContext<class_2168> context) {
        class_3222 target = findNearestPlayerTarget(player);
        if (target == null) {
            context.getSource().method_9226(() -> class_2561.method_43470("No player victim found within 8 blocks."), false);
            return 0;
        }

        FinisherStyle style = FinisherStyle.byId("first_finisher").orElse(FinisherStyle.PAIRED);
        if (!FinisherManager.canStart(player, target)) {
            context.getSource().method_9226(() -> class_2561.method_43470("Could not start QTE finisher right now."), false);
            return 0;
        }

        target.method_6033(Math.max(1.0f, target.method_6032()));
        FinisherManager.start(player, target, player.method_48923().method_48802(player), style);
        context.getSource().method_9226(() -> class_2561.method_43470("Started QTE test finisher on " + target.method_5477().getString()), false);
        return 1;
    }

    /**
     * The search area is the player's bounding box grown by 8.0 on every side, so it is a box test
     * rather than a radius. The first pass takes living class_1309 entities from method_8333,
     * excluding the player. The second pass takes other class_3222 players whose boxes intersect
     * the area.
     */
    private static class_1309 findNearestLivingTarget(class_3222 player) {
        class_238 box = player.method_5829().method_1014(8.0D);
        class_1309 nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (class_1297 entity : player.method_51469().method_8333(player, box, other -> other instanceof class_1309)) {
            if (entity instanceof class_1309 livingEntity && livingEntity.method_5805()) {
                double distance = player.method_5858(livingEntity);
                // The strict less-than keeps the first entity found when distances tie. A player
                // already picked in the first pass is therefore not replaced by itself in the
                // second.
                if (distance < nearestDistance) {
                    nearest = livingEntity;
                    nearestDistance = distance;
                }
            }
        }

        for (class_3222 otherPlayer : player.method_51469().method_18766(other -> other != player && other.method_5805() && other.method_5829().method_994(box))) {
            double distance = player.method_5858(otherPlayer);
            if (distance < nearestDistance) {
                nearest = otherPlayer;
                nearestDistance = distance;
            }
        }

        return nearest;
    }

    private static class_3222 findNearestPlayerTarget(class_3222 player) {
        class_238 box = player.method_5829().method_1014(8.0D);
        class_3222 nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        // This uses the same box and nearest-by-method_5858 rule as the second pass of
        // findNearestLivingTarget. It returns null when no other living player's box intersects
        // the area.
        for (class_3222 otherPlayer : player.method_51469().method_18766(other -> other != player && other.method_5805() && other.method_5829().method_994(box))) {
            double distance = player.method_5858(otherPlayer);
            if (distance < nearestDistance) {
                nearest = otherPlayer;
                nearestDistance = distance;
            }
        }

        return nearest;
    }

    /**
     * Builds a class_2960 from MOD_ID and the given path. All the packet ids above are made this
     * way.
     */
    public static class_2960 id(String path) {
        return new class_2960(MOD_ID, path);
    }
}
