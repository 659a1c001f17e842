// Stand-in for Minecraft 1.20.1's class_3481 (BlockTags): the block tags the mod reads.
package net.minecraft;

public final class class_3481 {
    public static final class_6862<class_2248> field_15475 = new class_6862<>("logs");
    public static final class_6862<class_2248> field_15503 = new class_6862<>("leaves");
    public static final class_6862<class_2248> field_21954 = new class_6862<>("wart_blocks");

    private class_3481() {
    }
}
