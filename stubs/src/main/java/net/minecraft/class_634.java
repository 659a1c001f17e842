// Stand-in for Minecraft 1.20.1's class_634 (ClientPlayNetworkHandler): the client's end of the connection.
package net.minecraft;

public final class class_634 {
}
