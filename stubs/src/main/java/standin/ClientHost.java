// Stand-in host: the client half of the singleplayer session (tick, rendered frame, input, mirror of the server world).
package standin;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_304;
import net.minecraft.class_315;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5498;
import net.minecraft.class_572;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_989;

/**
 * Plays the game client for a singleplayer run, but it fills its world by copying the server's
 * entities each tick instead of receiving packets, and it draws only player entities, all with one
 * shared biped model.
 */
public final class ClientHost {
    private static final class_1921 PLAYER_LAYER = class_1921.method_23576(new class_2960("textures/entity/player/wide/steve.png"));
    private static ClientHost current;
    private final class_310 client = new class_310();
    private final class_4184 camera = new class_4184();
    private final class_572<class_1309> playerModel = new class_572<>(class_572.createPlayerRoot());
    public final class_989 heldItems = new class_989();
    private final Map<Integer, Snapshot> synced = new HashMap<>();
    private final Set<Integer> heldKeys = new HashSet<>();
    private class_1937 serverWorld;
    private class_1657 serverPlayer;
    /** What the client was told (command feedback and errors), what each frame showed, and the attack/use clicks the game took. */
    public final List<String> feedback = new ArrayList<>();
    public final List<Frame> frames = new ArrayList<>();
    public int attacks;
    public int uses;
    public class_332 lastHud;
    public class_332 lastScreen;
    public class_4597.Recording lastWorld;

    /** Camera placement, field of view and perspective after one rendered frame. */
    public record Frame(class_243 cameraPos, float yaw, float pitch, double fov, class_5498 perspective) {
    }

    private record Snapshot(double x, double y, double z, float yaw, float pitch, float headYaw, float bodyYaw, float health) {
        static Snapshot of(class_1297 e) {
            class_1309 living = e instanceof class_1309 l ? l : null;
            return new Snapshot(e.method_23317(), e.method_23318(), e.method_23321(), e.method_36454(), e.method_36455(),
                    living == null ? 0 : living.getHeadYaw(), living == null ? 0 : living.field_6283, living == null ? 0 : living.method_6032());
        }
    }

    public ClientHost() {
        current = this;
    }

    public static ClientHost current() {
        return current;
    }

    public class_310 client() {
        return client;
    }

    public class_4184 camera() {
        return camera;
    }

    /** Joins the server world as the given (server) player: a client world, the local player, client commands. */
    public void join(class_1937 world, class_1657 player) {
        serverWorld = world;
        serverPlayer = player;
        client.field_1687 = new class_638(world);
        synced.clear();
        mirror();
        ClientCommandManager.rebuildDispatcher();
    }

    public void leave() {
        client.field_1687 = null;
        client.field_1724 = null;
        serverWorld = null;
        serverPlayer = null;
    }

    /** One client tick: queued tasks, world mirror, held keys, screen tick or vanilla input, movement keys, END_CLIENT_TICK. */
    public void tick() {
        client.runTasks();
        if (client.field_1687 != null) {
            mirror();
        }
        class_315 options = client.field_1690;
        // Keys still held down repeat, which presses their bindings again.
        heldKeys.forEach(key -> class_304.setKeyPressed(key, client.field_1755 == null));
        if (client.field_1755 != null) {
            client.field_1755.method_25393();
        } else if (client.field_1724 != null) {
            // Presses are only counted here, whereas the game client attacks or uses the held item
            // for each one.
            while (options.field_1886.method_1436()) {
                attacks++;
            }
            while (options.field_1904.method_1436()) {
                uses++;
            }
        }
        if (client.field_1724 != null) {
            // Only the sneak key slows movement here, at a fixed factor of 0.3, whereas the game
            // slows for the sneaking or crawling pose and raises the factor with Swift Sneak.
            client.field_1724.field_3913.method_3129(options.field_1832.method_1434(), 0.3F);
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    /** One rendered frame: mouse look, camera, field of view, entities and world events, HUD, then the open screen. */
    public void frame(float tickDelta) {
        class_746 player = client.field_1724;
        float yaw = player == null ? 0 : player.method_36454();
        float pitch = player == null ? 0 : player.method_36455();
        client.field_1729.method_1606();
        // Turning by mouse reaches the server as the player's move packets would carry it.
        if (player != null && serverPlayer != null && (yaw != player.method_36454() || pitch != player.method_36455())) {
            serverPlayer.method_36456(player.method_36454());
            serverPlayer.method_36457(player.method_36455());
            synced.put(player.method_5628(), Snapshot.of(serverPlayer));
        }
        class_638 world = client.field_1687;
        if (world != null && player != null) {
            class_5498 perspective = client.field_1690.method_31044();
            camera.method_19321(world, player, !perspective.method_31034(), perspective.method_31035(), tickDelta);
            double fov = client.field_1773.method_3196(camera, tickDelta, true);
            class_4587 matrices = new class_4587();
            class_4597.Recording consumers = new class_4597.Recording();
            for (class_1297 entity : world.entities()) {
                // Entities other than players are not drawn at all, unlike in the game, which
                // gives each entity type its own renderer.
                if (entity instanceof class_1657 other && (other != player || !perspective.method_31034())) {
                    class_243 pos = other.method_30950(tickDelta).method_1020(camera.method_19326());
                    matrices.method_22903();
                    matrices.method_22904(pos.field_1352, pos.field_1351, pos.field_1350);
                    renderLivingModel(other, matrices, consumers, tickDelta);
                    matrices.method_22909();
                }
            }
            WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new WorldRenderContext() {
                public class_4587 matrixStack() {
                    return matrices;
                }

                public float tickDelta() {
                    return tickDelta;
                }

                public class_4184 camera() {
                    return camera;
                }

                public class_638 world() {
                    return world;
                }

                public class_4597 consumers() {
                    return consumers;
                }
            });
            lastWorld = consumers;
            frames.add(new Frame(camera.method_19326(), camera.method_19330(), camera.method_19329(), fov, perspective));
            if (!client.field_1690.field_1842 || client.field_1755 != null) {
                lastHud = new class_332();
                client.field_1705.method_1753(lastHud, tickDelta);
            }
        }
        if (client.field_1755 != null) {
            lastScreen = new class_332();
            client.field_1755.method_25394(lastScreen, (int) client.field_1729.getX(), (int) client.field_1729.getY(), tickDelta);
        }
    }

    /** A living entity drawn as the player model: posed by setAngles, rendered, then its held items. */
    public void renderLivingModel(class_1309 entity, class_4587 matrices, class_4597 consumers, float tickDelta) {
        // Yaws blend linearly here, whereas the game's renderer wraps angles: blending from 170 to
        // -170 at tickDelta 0.5 gives 170 + (-340 times 0.5) = 0 here instead of 180.
        float bodyYaw = entity.field_6220 + (entity.field_6283 - entity.field_6220) * tickDelta;
        float headYaw = entity.field_6259 + (entity.getHeadYaw() - entity.field_6259) * tickDelta;
        // Limb angle and distance are zero, so arms and legs never swing, and pitch is not
        // blended; no body-yaw turn, flip or lift is applied to the matrices, all of which the
        // game's renderer does.
        playerModel.method_17087(entity, 0.0F, 0.0F, entity.field_6012 + tickDelta, headYaw - bodyYaw, entity.method_36455());
        playerModel.method_2828(matrices, consumers.getBuffer(PLAYER_LAYER), 15728880, class_4608.field_21444, 1.0F, 1.0F, 1.0F, 1.0F);
        // The off hand is always passed as empty here, whereas the game passes the entity's
        // off-hand stack.
        heldItems.render(entity, entity.method_6047(), class_1799.field_8037, matrices, consumers, 15728880);
    }

    public class_572<class_1309> playerModel() {
        return playerModel;
    }

    /** Copies the server world's entities by id: new ones created, changed ones moved, gone ones removed. */
    private void mirror() {
        class_638 world = client.field_1687;
        Map<Integer, class_1297> live = new HashMap<>();
        for (class_1297 server : serverWorld.entities()) {
            live.put(server.method_5628(), server);
            class_1297 copy = world.method_8469(server.method_5628());
            if (copy == null) {
                copy = server == serverPlayer ? new class_746(world, name(server), client.field_1690)
                        : server instanceof class_1657 ? new class_1657(world, name(server)) : server.method_5864().method_5883(world);
                if (copy == null) {
                    continue;
                }
                copy.setId(server.method_5628());
                copy.refreshPosition(server.method_23317(), server.method_23318(), server.method_23321());
                world.method_8649(copy);
                synced.remove(server.method_5628());
                if (copy instanceof class_746 local) {
                    client.field_1724 = local;
                }
            }
            Snapshot now = Snapshot.of(server);
            Snapshot before = synced.put(server.method_5628(), now);
            copy.method_5773();
            if (!now.equals(before)) {
                copy.method_30634(now.x(), now.y(), now.z());
                copy.method_36456(now.yaw());
                copy.method_36457(now.pitch());
                if (copy instanceof class_1309 living) {
                    living.method_5847(now.headYaw());
                    living.field_6283 = now.bodyYaw();
                    living.method_6033(now.health());
                }
            }
            if (copy instanceof class_1309 living && server instanceof class_1309 serverLiving) {
                living.setMainHandStack(serverLiving.method_6047());
            }
        }
        for (class_1297 copy : world.entities()) {
            if (!live.containsKey(copy.method_5628())) {
                copy.discard();
                if (copy == client.field_1724) {
                    client.field_1724 = null;
                }
            }
        }
    }

    private static String name(class_1297 entity) {
        return entity.method_5477().getString();
    }

    // ---- input and commands a run or test gives the client ----

    /** A key goes down and up: to the open screen if any, else to the key bindings on it. */
    public void pressKey(int key) {
        if (client.field_1755 != null) {
            client.field_1755.method_25404(key, 0, 0);
        } else {
            class_304.onKeyPressed(key);
            class_304.setKeyPressed(key, false);
        }
    }

    /** A key is held down (true) or let go (false), as for movement. */
    public void holdKey(int key, boolean down) {
        if (down && heldKeys.add(key)) {
            class_304.onKeyPressed(key);
        } else if (!down && heldKeys.remove(key)) {
            class_304.setKeyPressed(key, false);
        }
    }

    /** Mouse button 0 (left) or 1 (right) pressed and released at the cursor. */
    public void click(int button) {
        client.field_1729.method_1601(1L, button, 1, 0);
        client.field_1729.method_1601(1L, button, 0, 0);
    }

    public void moveMouse(double x, double y) {
        client.field_1729.onCursorPos(x, y);
    }

    public void scroll(double amount) {
        if (client.field_1755 != null) {
            client.field_1755.method_25401(client.field_1729.getX(), client.field_1729.getY(), amount);
        }
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (client.field_1755 != null) {
                client.field_1755.method_25400(c, 0);
            }
        }
    }

    /** Runs a client command typed without its slash; returns its result, or -1 when it fails to parse or run. */
    public int command(String command) {
        FabricClientCommandSource source = new FabricClientCommandSource() {
            public void sendFeedback(class_2561 message) {
                feedback.add(message.getString());
            }

            public void sendError(class_2561 message) {
                feedback.add(message.getString());
            }

            public class_310 getClient() {
                return client;
            }

            public class_746 getPlayer() {
                return client.field_1724;
            }

            public class_638 getWorld() {
                return client.field_1687;
            }
        };
        if (ClientCommandManager.getActiveDispatcher() == null) {
            ClientCommandManager.rebuildDispatcher();
        }
        try {
            return ClientCommandManager.getActiveDispatcher().execute(command, source);
        } catch (CommandSyntaxException exception) {
            feedback.add(exception.getMessage());
            return -1;
        }
    }

    /** A resource reload (F3+T): every client reload listener runs with the resource manager. */
    public void reloadResources() {
        ResourceManagerHelper.get(class_3264.field_14188).reload(client.method_1478());
    }
}
