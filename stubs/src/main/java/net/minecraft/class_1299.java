// Stand-in for Minecraft 1.20.1's class_1299 (EntityType): the types the mod names, their size and health; creates entities.
package net.minecraft;

import java.util.function.BiFunction;

public final class class_1299<T extends class_1297> {
    public static final class_1299<class_1657> field_6097 = new class_1299<>("player", 0.6F, 1.8F, 1.62F, 20.0F, null);
    public static final class_1299<class_1308> field_6123 = mob("drowned", 0.6F, 1.95F, 20.0F);
    public static final class_1299<class_1308> field_6091 = mob("enderman", 0.6F, 2.9F, 40.0F);
    public static final class_1299<class_1308> field_6090 = mob("evoker", 0.6F, 1.95F, 24.0F);
    public static final class_1299<class_1308> field_6095 = mob("giant", 3.6F, 12.0F, 100.0F);
    public static final class_1299<class_1308> field_6071 = mob("husk", 0.6F, 1.95F, 20.0F);
    public static final class_1299<class_1308> field_6065 = mob("illusioner", 0.6F, 1.95F, 32.0F);
    public static final class_1299<class_1308> field_22281 = mob("piglin", 0.6F, 1.95F, 16.0F);
    public static final class_1299<class_1308> field_25751 = mob("piglin_brute", 0.6F, 1.95F, 50.0F);
    public static final class_1299<class_1308> field_6105 = mob("pillager", 0.6F, 1.95F, 24.0F);
    public static final class_1299<class_1308> field_6137 = mob("skeleton", 0.6F, 1.99F, 20.0F);
    public static final class_1299<class_1308> field_6098 = mob("stray", 0.6F, 1.99F, 20.0F);
    public static final class_1299<class_1308> field_6059 = mob("vex", 0.4F, 0.8F, 14.0F);
    public static final class_1299<class_1308> field_6117 = mob("vindicator", 0.6F, 1.95F, 24.0F);
    public static final class_1299<class_1308> field_6077 = mob("villager", 0.6F, 1.95F, 20.0F);
    public static final class_1299<class_1308> field_17713 = mob("wandering_trader", 0.6F, 1.95F, 20.0F);
    public static final class_1299<class_1308> field_6145 = mob("witch", 0.6F, 1.95F, 26.0F);
    public static final class_1299<class_1308> field_6076 = mob("wither_skeleton", 0.7F, 2.4F, 20.0F);
    public static final class_1299<class_1308> field_6051 = mob("zombie", 0.6F, 1.95F, 20.0F);
    public static final class_1299<class_1308> field_6054 = mob("zombie_villager", 0.6F, 1.95F, 20.0F);
    public static final class_1299<class_1308> field_6050 = mob("zombified_piglin", 0.6F, 1.95F, 20.0F);
    public static final class_1299<class_1308> field_6099 = mob("blaze", 0.6F, 1.8F, 20.0F);
    public static final class_1299<class_1308> field_6084 = mob("cave_spider", 0.7F, 0.5F, 12.0F);
    public static final class_1299<class_1308> field_6046 = mob("creeper", 0.6F, 1.7F, 20.0F);
    public static final class_1299<class_1308> field_6128 = mob("endermite", 0.4F, 0.3F, 8.0F);
    public static final class_1299<class_1308> field_6102 = mob("magma_cube", 2.04F, 2.04F, 16.0F);
    public static final class_1299<class_1308> field_6125 = mob("silverfish", 0.4F, 0.3F, 8.0F);
    public static final class_1299<class_1308> field_6069 = mob("slime", 2.04F, 2.04F, 16.0F);
    public static final class_1299<class_1308> field_6079 = mob("spider", 1.4F, 0.9F, 16.0F);
    /** A living mob none of the mod's target lists name. */
    public static final class_1299<class_1308> field_6085 = mob("cow", 0.9F, 1.4F, 10.0F);

    private final String name;
    /**
     * Maximum health is held on the type here, while Minecraft keeps it in each mob's attributes.
     */
    private final float width, height, eyeHeight, maxHealth;
    private final BiFunction<class_1299<T>, class_1937, T> factory;

    private class_1299(String name, float width, float height, float eyeHeight, float maxHealth, BiFunction<class_1299<T>, class_1937, T> factory) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        this.maxHealth = maxHealth;
        this.factory = factory;
    }

    private static class_1299<class_1308> mob(String name, float width, float height, float maxHealth) {
        // Every listed mob builds a plain class_1308, not its own entity class, and eye height is
        // always 0.85 of the height (the spider gets 0.9 × 0.85 = 0.765), whereas Minecraft lets
        // mobs such as the spider and enderman set their own.
        return new class_1299<>(name, width, height, height * 0.85F, maxHealth, class_1308::new);
    }

    /** A new entity of this type in the world, not yet added to it (players are made by their own class). */
    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.apply(this, world);
    }

    public class_2561 method_5882() {
        // Literal title-case text is built from the name, so wither_skeleton gives "Wither
        // Skeleton", where Minecraft returns translatable text.
        StringBuilder out = new StringBuilder();
        for (String word : name.split("_")) {
            out.append(out.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return class_2561.method_43470(out.toString());
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public float eyeHeight() {
        return eyeHeight;
    }

    public float maxHealth() {
        return maxHealth;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
