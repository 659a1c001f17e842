// Stand-in for Fabric API's HudRenderCallback: fired at the end of InGameHud.render.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(listeners -> (context, tickDelta) -> listeners.forEach(l -> l.onHudRender(context, tickDelta)));

    void onHudRender(class_332 drawContext, float tickDelta);
}
