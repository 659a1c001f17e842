// Stand-in for Minecraft 1.20.1's class_3218 (ServerWorld): the server's world; ticks its entities, lists its
// players and records the particles it would send to clients.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class class_3218 extends class_1937 {
    public List<class_3222> method_18456() {
        return method_18766(player -> true);
    }

    public List<class_3222> method_18766(Predicate<? super class_3222> predicate) {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 entity : entities()) {
            if (entity instanceof class_3222 player && predicate.test(player)) {
                players.add(player);
            }
        }
        return players;
    }

    public <T extends class_2394> int method_14199(T effect, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(new Particle(effect, x, y, z, count, dx, dy, dz, speed));
        return method_18456().size();
    }

    /** One server tick of the world: every live entity ticks once (host use, called by MinecraftServer). */
    public void tick() {
        for (class_1297 entity : entities()) {
            if (!entity.method_31481()) {
                entity.method_5773();
            }
        }
    }
}
