// Stand-in for Minecraft 1.20.1's class_2394 (ParticleEffect): what a spawned particle shows.
package net.minecraft;

public interface class_2394 {
}
