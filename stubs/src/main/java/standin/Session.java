// Stand-in host: the singleplayer session (integrated server, its world and players, the client) that the
// example and the tests drive. Client-side input and records are on client() (ClientHost).
package standin;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import java.util.Set;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

public final class Session {
    /** Players stand on a 32 x 32 stone floor whose top is at this height. */
    public static final int GROUND_Y = 64;
    private static Session current;
    private final MinecraftServer server = new MinecraftServer();
    private final ClientHost client = new ClientHost();
    private class_3222 player;

    private Session() {
    }

    /**
     * Starts the session once per JVM (mods, their events and state are global): loads the mod
     * (main, then client entrypoints), starts the server (command registration), lays the floor and
     * joins the local player "Player" with the mod's client channels. Later calls return it again.
     */
    public static synchronized Session start() {
        if (current != null) {
            return current;
        }
        current = new Session();
        Loader.load();
        MinecraftServer server = current.server;
        CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().method_9235(), new class_7157(), null);
        for (int x = -16; x < 16; x++) {
            for (int z = -16; z < 16; z++) {
                current.setBlock(x, GROUND_Y - 1, z, class_2246.field_10340.method_9564());
            }
        }
        current.player = current.join("Player", ClientPlayNetworking.registeredChannels(), true, 0.5, 0.5);
        current.client.join(current.world(), current.player);
        return current;
    }

    public static Session current() {
        return current;
    }

    public MinecraftServer server() {
        return server;
    }

    public class_3218 world() {
        return server.method_30002();
    }

    /** The local player (server side); its client is client(). */
    public class_3222 player() {
        return player;
    }

    public ClientHost client() {
        return client;
    }

    /** One server tick, then one client tick. */
    public void tick() {
        server.tick();
        client.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    public void frame(float tickDelta) {
        client.frame(tickDelta);
    }

    public void setBlock(int x, int y, int z, class_2680 state) {
        world().method_8652(new class_2338(x, y, z), state, 3);
    }

    /** A new entity of the type at the position, added to the world. */
    public <T extends class_1297> T spawn(class_1299<T> type, double x, double y, double z) {
        T entity = type.method_5883(world());
        entity.refreshPosition(x, y, z);
        world().method_8649(entity);
        return entity;
    }

    /** Another player joins at ground level, with the mod's client (its channels) or a vanilla one (none). */
    public class_3222 join(String name, boolean withModClient, double x, double z) {
        return join(name, withModClient ? ClientPlayNetworking.registeredChannels() : Set.of(), false, x, z);
    }

    private class_3222 join(String name, Set<class_2960> channels, boolean local, double x, double z) {
        class_3222 joined = new class_3222(server, world(), name);
        joined.refreshPosition(x, GROUND_Y, z);
        server.method_3760().connect(joined, channels, local);
        return joined;
    }

    public void leave(class_3222 player) {
        server.method_3760().disconnect(player);
    }

    /** The attacker hits the target for the given damage (a player attack damage source). */
    public boolean attack(class_3222 attacker, class_1309 target, float damage) {
        return target.method_5643(attacker.method_48923().method_48802(attacker), damage);
    }

    /** Raises (true) or lowers a shield; it blocks hits from the front once raised for 5 ticks. */
    public void shield(class_1309 entity, boolean raised) {
        if (raised) {
            entity.startUsingItem(new class_1799(class_1802.field_8255));
        } else {
            entity.stopUsingItem();
        }
    }

    /** Runs server command text as the player; the feedback lands in the player's chat. */
    public int command(class_3222 player, String command) {
        return server.method_3734().method_44252(new class_2168(server, player), command);
    }

    /** Completions the server offers for partly typed command text. */
    public List<String> suggest(class_3222 player, String command) throws CommandSyntaxException {
        return server.method_3734().method_9235().getCompletionSuggestions(command, new class_2168(server, player)).join().getList();
    }

    /** The packets sent to a player's client so far, in order. */
    public static List<class_3244.Sent> packets(class_3222 player) {
        return player.networkHandler.sent;
    }
}
