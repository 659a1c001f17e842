// Stand-in for Minecraft 1.20.1's class_744 (Input): the movement the player's keys ask for.
package net.minecraft;

public class class_744 {
    public float field_3907;
    public float field_3905;
    public boolean field_3910;
    public boolean field_3909;
    public boolean field_3908;
    public boolean field_3906;
    public boolean field_3904;
    public boolean field_3903;
}
