// Stand-in for Minecraft 1.20.1's class_1297 (Entity): id, uuid, type, position, rotation, box and removal.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final class_8109 DAMAGE_SOURCES = new class_8109();
    private final class_1299<?> type;
    protected class_1937 world;
    private int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yaw, pitch;
    private class_243 velocity = class_243.field_1353;
    private boolean removed;
    private boolean invulnerable;
    private final class_5819 random = class_5819.method_43047();
    public double field_6014, field_6036, field_5969;
    public float field_5982, field_6004;
    public boolean field_6037;
    public int field_6012;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    /** One game tick: remembers the previous position and rotation, then ages. */
    public void method_5773() {
        // The previous-position copy and the age step, which Minecraft's world performs just
        // before each entity's tick, happen inside this tick, so calling method_5773 alone moves
        // the interpolation start and raises field_6012 by one.
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        field_5982 = yaw;
        field_6004 = pitch;
        field_6012++;
    }

    public int method_5628() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_2561 method_5477() {
        return type.method_5882();
    }

    public class_1937 method_37908() {
        return world;
    }

    public void setWorld(class_1937 world) {
        this.world = world;
    }

    /**
     * One shared instance serves every entity, where Minecraft's entity returns its world's damage
     * sources.
     */
    public class_8109 method_48923() {
        return DAMAGE_SOURCES;
    }

    public class_5819 method_6051() {
        return random;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_2338 method_24515() {
        return class_2338.ofFloored(x, y, z);
    }

    /** Sets the position, also as the previous one (a fresh spawn or a jump that is not interpolated). */
    public void refreshPosition(double x, double y, double z) {
        method_30634(x, y, z);
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
    }

    public void method_30634(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_5859(double x, double y, double z) {
        method_30634(x, y, z);
    }

    public class_243 method_30950(float delta) {
        return new class_243(field_6014 + (x - field_6014) * delta, field_6036 + (y - field_6036) * delta, field_5969 + (z - field_5969) * delta);
    }

    public float method_17681() {
        return type.width();
    }

    public float method_17682() {
        return type.height();
    }

    public double method_23320() {
        return y + method_5751();
    }

    public double method_23323(double heightScale) {
        return y + method_17682() * heightScale;
    }

    public class_238 method_5829() {
        double half = method_17681() / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + method_17682(), z + half);
    }

    public double method_5858(class_1297 other) {
        return method_19538().method_1025(other.method_19538());
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    public float method_5705(float delta) {
        return field_5982 + (yaw - field_5982) * delta;
    }

    public float method_5751() {
        return type.eyeHeight();
    }

    public void method_5847(float headYaw) {
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public void method_5762(double dx, double dy, double dz) {
        velocity = velocity.method_1031(dx, dy, dz);
    }

    public boolean method_5655() {
        return invulnerable;
    }

    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean method_31481() {
        return removed;
    }

    /** Removes the entity from its world for good. */
    public void discard() {
        // Only a flag is set: the world keeps the entity until its entities() call prunes it, and
        // method_8469 hides it meanwhile, while Minecraft's discard removes it from the world at
        // once.
        removed = true;
    }

    public boolean method_5805() {
        return !removed;
    }

    @Override
    public String toString() {
        return type.method_5882().getString() + "#" + id;
    }
}
