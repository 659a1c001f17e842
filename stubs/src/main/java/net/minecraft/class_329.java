// Stand-in for Minecraft 1.20.1's class_329 (InGameHud): records the vanilla HUD, then Fabric's HUD callback.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_329 {
    private final class_310 client;

    public class_329(class_310 client) {
        this.client = client;
    }

    public void method_1753(class_332 context, float tickDelta) {
        if (!client.field_1690.field_1842) {
            int width = client.method_22683().method_4486();
            int height = client.method_22683().method_4502();
            // Hotbar and crosshair: enough to see whether the vanilla HUD was drawn.
            context.method_25294(width / 2 - 91, height - 22, width / 2 + 91, height, 0x80000000);
            context.method_25294(width / 2 - 1, height / 2 - 4, width / 2 + 1, height / 2 + 4, 0xFFFFFFFF);
        }
        HudRenderCallback.EVENT.invoker().onHudRender(context, tickDelta);
    }
}
