// Stand-in for Minecraft 1.20.1's class_638 (ClientWorld): the client's copy of the world; particles are recorded.
package net.minecraft;

public class class_638 extends class_1937 {
    /** Sees the server world's blocks; its entities are the host's mirrored copies. */
    public class_638(class_1937 serverWorld) {
        super(serverWorld);
    }

}
