// Stand-in for Minecraft 1.20.1's class_1937 (World): stores block states and entities, answers the block and
// entity queries the mod makes, and records the particles and sounds it is asked to show and play.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class class_1937 implements class_1922 {
    public record Particle(class_2394 effect, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
    }

    public record Sound(class_3414 sound, class_3419 category, double x, double y, double z, float volume, float pitch) {
    }

    /** Non-air block states by packed position (see key). */
    protected final Map<Long, class_2680> blocks;
    protected final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    public final List<Particle> particles = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();

    protected class_1937() {
        blocks = new HashMap<>();
    }

    /** A world that sees the same blocks as another (the client's copy of the server's terrain). */
    protected class_1937(class_1937 blocksOf) {
        blocks = blocksOf.blocks;
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (y & 0xFFFL);
    }

    /**
     * These bounds are fixed for every world, where Minecraft takes them from the dimension type
     * (the Nether spans 0 to 256).
     */
    public int method_31607() {
        return -64;
    }

    public int method_31600() {
        return 320;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        // Any unstored position, even outside the height range, reads as field_10124's default
        // state, where Minecraft answers void air beyond the range.
        class_2680 state = blocks.get(key(pos.method_10263(), pos.method_10264(), pos.method_10260()));
        return state == null ? class_2246.field_10124.method_9564() : state;
    }

    /** Sets the state; false outside the height range or when nothing changed. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // The flags are ignored: no neighbour updates, block callbacks or client sync follow a
        // change.
        if (pos.method_10264() < method_31607() || pos.method_10264() >= method_31600()) {
            return false;
        }
        long key = key(pos.method_10263(), pos.method_10264(), pos.method_10260());
        class_2680 old = state.method_26215() ? blocks.remove(key) : blocks.put(key, state);
        return old != (state.method_26215() ? null : state);
    }

    /** True when no block collision shape meets the box. */
    public boolean method_8587(class_1297 entity, class_238 box) {
        // Only block shapes are tested, not the world border or the hard-collision entities that
        // Minecraft's check also counts.
        for (int x = (int) Math.floor(box.field_1323); x <= (int) Math.floor(box.field_1320); x++) {
            for (int y = (int) Math.floor(box.field_1322); y <= (int) Math.floor(box.field_1325); y++) {
                for (int z = (int) Math.floor(box.field_1321); z <= (int) Math.floor(box.field_1324); z++) {
                    class_2338 pos = new class_2338(x, y, z);
                    class_265 shape = method_8320(pos).method_26220(this, pos);
                    if (!shape.method_1110() && shape.at(x, y, z).method_994(box)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean method_8649(class_1297 entity) {
        entity.setWorld(this);
        entities.put(entity.method_5628(), entity);
        return true;
    }

    public class_1297 method_8469(int id) {
        class_1297 entity = entities.get(id);
        return entity == null || entity.method_31481() ? null : entity;
    }

    /** Live entities (host use: ticking, mirroring, reading a run). */
    public Collection<class_1297> entities() {
        entities.values().removeIf(class_1297::method_31481);
        return List.copyOf(entities.values());
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 entity : entities()) {
            if (entity != except && entity.method_5829().method_994(box) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public void method_8406(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) {
        particles.add(new Particle(effect, x, y, z, 1, vx, vy, vz, 0.0));
    }

    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        method_43128(except, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, sound, category, volume, pitch);
    }

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        // The excluded player is ignored, unlike Minecraft's server world, which leaves that
        // player out.
        sounds.add(new Sound(sound, category, x, y, z, volume, pitch));
    }
}
