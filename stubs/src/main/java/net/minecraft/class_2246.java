// Stand-in for Minecraft 1.20.1's class_2246 (Blocks): the blocks the mod names, plus plain ground and tree
// blocks a stand-in world is built from. Blocks the mod only names are kept under their field name.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248("air", 0.0F, class_265.EMPTY, class_3612.field_15906);
    public static final class_2248 field_10382 = new class_2248("water", 100.0F, class_265.EMPTY, class_3612.field_15910);
    public static final class_2248 field_10164 = new class_2248("lava", 100.0F, class_265.EMPTY, class_3612.field_15907);
    public static final class_2248 field_9987 = new class_2248("bedrock", -1.0F, class_265.FULL, class_3612.field_15906);
    public static final class_2248 field_10340 = solid("stone", 1.5F);
    public static final class_2248 field_10431 = new class_2248("oak_log", 2.0F, class_265.FULL, class_3612.field_15906, class_3481.field_15475);
    public static final class_2248 field_10503 = new class_2248("oak_leaves", 0.2F, class_265.FULL, class_3612.field_15906, class_3481.field_15503);
    public static final class_2248 field_10499 = solid("field_10499", 3.0F);
    public static final class_2248 field_10525 = solid("field_10525", 3.0F);
    public static final class_2248 field_10395 = solid("field_10395", 3.0F);
    public static final class_2248 field_10263 = solid("field_10263", 3.0F);
    public static final class_2248 field_10085 = solid("field_10085", 3.0F);
    public static final class_2248 field_33508 = solid("field_33508", 3.0F);
    public static final class_2248 field_10201 = solid("field_10201", 3.0F);
    public static final class_2248 field_22108 = solid("field_22108", 3.0F);
    public static final class_2248 field_22109 = solid("field_22109", 3.0F);
    public static final class_2248 field_10571 = solid("field_10571", 3.0F);
    public static final class_2248 field_29026 = solid("field_29026", 3.0F);
    public static final class_2248 field_23077 = solid("field_23077", 3.0F);
    public static final class_2248 field_10442 = solid("field_10442", 3.0F);
    public static final class_2248 field_29029 = solid("field_29029", 3.0F);
    public static final class_2248 field_10013 = solid("field_10013", 3.0F);
    public static final class_2248 field_29220 = solid("field_29220", 3.0F);
    public static final class_2248 field_10458 = solid("field_10458", 0.6F);
    public static final class_2248 field_10439 = solid("field_10439", 0.6F);

    private class_2246() {
    }

    /**
     * Blocks made by this helper carry no tags, whereas the game puts stone and most other solid
     * blocks in tags such as the pickaxe-mineable one.
     */
    private static class_2248 solid(String name, float hardness) {
        return new class_2248(name, hardness, class_265.FULL, class_3612.field_15906);
    }
}
