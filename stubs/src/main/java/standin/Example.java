// Stand-in host: the example run. It does the host's part only: starts the singleplayer session with the
// mod loaded, lets the local player land a killing blow on a second player (a player victim always gets a
// finisher), ticks and renders until the finisher ends, and prints what happened. The mod is reached only
// through the loader and, for reading its client state, by name at run time (it is not on this jar's path).
package standin;

import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_332;

/**
 * Hits the victim for 6 damage until the local player has been sent the start_finisher packet,
 * giving up after 20 hits, then ticks and renders at tick delta 0.5 for as long as the mod reports
 * the player in a finisher, at most 400 ticks; it prints every tenth tick and the first tick the
 * cutscene is active, comparing the camera in the last recorded frame with the player's own eye
 * position.
 */
public final class Example {
    private static final String START = "finishers:start_finisher";

    public static void main(String[] args) throws ReflectiveOperationException {
        Session session = Session.start();
        ClientHost host = session.client();
        class_3222 player = session.player();
        class_3222 victim = session.join("Victim", true, 0.5, 3.5);
        session.tick();
        session.frame(0.0F);
        System.out.printf("session: mod loaded, %s (local) at %s, %s (mod client) at %s%n", name(player), pos(player.method_19538()),
                name(victim), pos(victim.method_19538()));
        System.out.println("HUD before: " + hud(host.lastHud));

        int hits = 0;
        while (!ids(player).contains(START) && hits < 20) {
            session.attack(player, victim, 6.0F);
            System.out.printf("hit %d: %s health %.1f%n", ++hits, name(victim), victim.method_6032());
        }
        System.out.println("packets to " + name(player) + ": " + ids(player) + ", to " + name(victim) + ": " + ids(victim));

        Class<?> cutscene = Class.forName("com.example.finishers.client.cutscene.ClientCutscene");
        Class<?> manager = Class.forName("com.example.finishers.finisher.FinisherManager");
        boolean shown = false;
        int ticks = 0;
        for (; ticks < 400 && (Boolean) manager.getMethod("isInFinisher", class_1309.class).invoke(null, player); ticks++) {
            session.tick();
            session.frame(0.5F);
            boolean active = (Boolean) cutscene.getMethod("isActive").invoke(null);
            int age = (int) (float) (Float) cutscene.getMethod("getAnimationTick", float.class).invoke(null, 0.0F);
            ClientHost.Frame frame = host.frames.get(host.frames.size() - 1);
            if (ticks % 10 == 0 || !shown && active) {
                System.out.printf("tick %3d: cutscene active=%s age=%d, %s health %.1f, camera %s yaw %.1f pitch %.1f%n", ticks, active,
                        age, name(victim), victim.method_6032(), pos(frame.cameraPos()), frame.yaw(), frame.pitch());
            }
            if (!shown && active) {
                shown = true;
                var self = host.client().field_1724;
                class_243 eye = self.method_30950(0.5F).method_1031(0, self.method_5751(), 0);
                System.out.printf("  camera set by CameraMixin: %s yaw %.1f pitch %.1f (first person: %s); player's eye: %s yaw %.1f pitch %.1f%n",
                        pos(frame.cameraPos()), frame.yaw(), frame.pitch(), frame.perspective().method_31034(), pos(eye),
                        self.method_36454(), self.method_36455());
                System.out.println("  HUD during: " + hud(host.lastHud));
            }
        }
        session.tick();
        session.frame(0.0F);
        System.out.printf("finisher over after %d ticks: cutscene active=%s, %s alive=%s%n", ticks,
                cutscene.getMethod("isActive").invoke(null), name(victim), victim.method_5805());
        System.out.println("packets to " + name(player) + ": " + ids(player) + ", to " + name(victim) + ": " + ids(victim));
        System.out.println("client sounds played: " + host.client().method_1483().played.stream().map(s -> s.method_4775().toString()).toList()
                + ", particles shown: " + host.client().field_1687.particles.size());
        System.out.println("HUD after: " + hud(host.lastHud));
    }

    private static List<String> ids(class_3222 player) {
        return Session.packets(player).stream().map(class_3244.Sent::id).map(class_2960::toString).toList();
    }

    private static String name(class_3222 player) {
        return player.method_5477().getString();
    }

    private static String pos(class_243 pos) {
        return String.format("(%.2f, %.2f, %.2f)", pos.field_1352, pos.field_1351, pos.field_1350);
    }

    private static String hud(class_332 context) {
        return context.draws.stream().map(d -> d.text() != null ? "text \"" + d.text() + "\""
                : String.format("fill %d,%d-%d,%d #%08X", d.x1(), d.y1(), d.x2(), d.y2(), d.color())).collect(Collectors.joining("; "));
    }
}
