// Stand-in for Minecraft 1.20.1's class_1282 (DamageSource): a kind of damage and the entity behind it, if any.
package net.minecraft;

public record class_1282(String name, class_1297 attacker) {
    public class_1297 method_5529() {
        return attacker;
    }
}
