// Stand-in for Fabric API's WorldRenderContext: what a world render event sees of the frame.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;

public interface WorldRenderContext {
    class_4587 matrixStack();

    float tickDelta();

    class_4184 camera();

    class_638 world();

    class_4597 consumers();
}
