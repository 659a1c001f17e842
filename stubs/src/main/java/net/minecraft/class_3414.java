// Stand-in for Minecraft 1.20.1's class_3414 (SoundEvent): a named sound.
package net.minecraft;

public record class_3414(String id) {
    @Override
    public String toString() {
        return id;
    }
}
