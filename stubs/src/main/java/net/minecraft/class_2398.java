// Stand-in for Minecraft 1.20.1's class_2398 (ParticleTypes): the particle kinds the mod names (named as the
// mod's own particle names map them, else by field name).
package net.minecraft;

/**
 * Particle kinds as bare named objects: none is registered or has the game's codec, so none can be
 * parsed from text or sent over the network.
 */
public final class class_2398 {
    public static final class_2400 field_11204 = new class_2400("cloud");
    public static final class_2400 field_11251 = new class_2400("smoke");
    public static final class_2400 field_17909 = new class_2400("flash");
    public static final class_2400 field_11236 = new class_2400("explosion");
    public static final class_2400 field_11208 = new class_2400("enchanted_hit");
    public static final class_2400 field_11209 = new class_2400("damage_indicator");
    public static final class_2400 field_11203 = new class_2400("poof");
    public static final class_2400 field_11227 = new class_2400("sweep_attack");
    public static final class_2400 field_11205 = new class_2400("field_11205");
    public static final class_2400 field_11215 = new class_2400("field_11215");
    public static final class_2400 field_11207 = new class_2400("field_11207");
    public static final class_2400 field_11239 = new class_2400("field_11239");
    public static final class_2400 field_11202 = new class_2400("field_11202");
    public static final class_2400 field_17430 = new class_2400("field_17430");
    public static final class_2400 field_11237 = new class_2400("field_11237");
    public static final class_2396<class_2388> field_11217 = new class_2396<>("field_11217");

    private class_2398() {
    }
}
