package com.example.finishers;

import com.example.finishers.finisher.FinisherManager;
import com.example.finishers.finisher.FinisherStyle;
import java.util.List;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1299;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import standin.Session;

/** Shared steps of the server-side tests: one stand-in session per test JVM, actors placed apart per test. */
abstract class ServerTestSupport {
    static final Session SESSION = Session.start();
    private static int nextName;

    static class_3222 join(boolean modClient, double x, double z) {
        return SESSION.join("P" + nextName++, modClient, x, z);
    }

    static String lastChat(class_3222 player) {
        return player.chat.get(player.chat.size() - 1);
    }

    static List<class_2960> channels(class_3222 player) {
        return Session.packets(player).stream().map(class_3244.Sent::id).toList();
    }

    static long count(class_3222 player, class_2960 channel) {
        return channels(player).stream().filter(channel::equals).count();
    }

    static class_2540 last(class_3222 player, class_2960 channel) {
        List<class_3244.Sent> sent = Session.packets(player).stream().filter(p -> p.id().equals(channel)).toList();
        return PacketByteBufs.wrap(sent.get(sent.size() - 1).bytes());
    }

    /** The style named by the last start packet the player got (read in the packet's field order). */
    static FinisherStyle startedStyle(class_3222 player) {
        class_2540 buf = last(player, FinishersMod.START_FINISHER_PACKET);
        buf.method_10816();
        buf.method_10816();
        buf.method_19772();
        buf.method_19772();
        buf.method_10816();
        for (int i = 0; i < 6; i++) {
            buf.readDouble();
        }
        buf.readFloat();
        return FinisherStyle.byId(buf.method_19772()).orElseThrow();
    }

    /** The victim's client presses the QTE key: its input packet reaches the server. */
    static void qteInput(class_3222 victim, class_3222 attacker) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10804(attacker.method_5628());
        buf.method_10804(victim.method_5628());
        ServerPlayNetworking.deliver(victim, FinishersMod.FINISHER_QTE_INPUT_PACKET, buf);
    }

    record Kill(class_3222 attacker, class_1308 zombie) {
    }

    /**
     * A fresh attacker (so no earlier fight arms chain combat) kills a fresh zombie, again until the
     * kill plays a finisher (true: a cutscene, or the vanilla fallback's action-bar line) or does not.
     */
    static Kill killZombieUntil(boolean modClient, boolean finisher) {
        for (int i = 0; i < 200; i++) {
            class_3222 attacker = join(modClient, 0.5, -10.5);
            class_1308 zombie = SESSION.spawn(class_1299.field_6051, 0.5, Session.GROUND_Y, -8.5);
            SESSION.attack(attacker, zombie, 100.0F);
            boolean started = modClient ? FinisherManager.isInFinisher(zombie) : !attacker.actionBar.isEmpty();
            if (started == finisher) {
                return new Kill(attacker, zombie);
            }
            untilFree(attacker);
            SESSION.leave(attacker);
            zombie.discard();
        }
        throw new AssertionError("no zombie kill gave finisher=" + finisher);
    }

    /** Ticks until the entity is in no finisher. */
    static void untilFree(class_1309 entity) {
        for (int i = 0; i < 400 && FinisherManager.isInFinisher(entity); i++) {
            SESSION.tick();
        }
    }
}
