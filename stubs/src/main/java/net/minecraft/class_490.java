// Stand-in for Minecraft 1.20.1's class_490 (InventoryScreen): only drawEntity, which poses and records the entity.
package net.minecraft;

public class class_490 {
    public static void method_2486(class_332 context, int x, int y, int size, float mouseX, float mouseY, class_1309 entity) {
        context.draws.add(new class_332.Draw("entity", x - size / 2, y - size * 2, x + size / 2, y, 0, "entity " + entity.method_5628()));
        standin.ClientHost.current().renderLivingModel(entity, new class_4587(), new class_4597.Recording(), 0.0F);
    }
}
