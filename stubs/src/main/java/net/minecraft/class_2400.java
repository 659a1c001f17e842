// Stand-in for Minecraft 1.20.1's class_2400 (DefaultParticleType): a particle kind that is its own effect.
package net.minecraft;

public final class class_2400 extends class_2396<class_2400> implements class_2394 {
    public class_2400(String name) {
        super(name);
    }
}
