// Stand-in for Minecraft 1.20.1's class_2388 (BlockStateParticleEffect): a block particle of one block state.
package net.minecraft;

public record class_2388(class_2396<class_2388> type, class_2680 state) implements class_2394 {
    @Override
    public String toString() {
        return type + "[" + state + "]";
    }
}
