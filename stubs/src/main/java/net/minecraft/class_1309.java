// Stand-in for Minecraft 1.20.1's class_1309 (LivingEntity): health, damage and death with Fabric's events, item use.
package net.minecraft;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public class class_1309 extends class_1297 {
    /** Ticks a shield must be raised before it blocks. */
    private static final int SHIELD_DELAY_TICKS = 5;
    private float health;
    private float headYaw;
    private class_1799 activeItem = class_1799.field_8037;
    private class_1799 mainHand = class_1799.field_8037;
    private int itemUseTicks;
    private int deathTicks;
    public float field_6259, field_6283, field_6220;

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
        this.health = type.maxHealth();
    }

    @Override
    public void method_5773() {
        super.method_5773();
        field_6259 = headYaw;
        field_6220 = field_6283;
        if (activeItem != class_1799.field_8037) {
            itemUseTicks++;
        }
        // Dead mobs lie for 20 ticks, then leave the world; dead players stay until they respawn.
        if (method_29504() && !(this instanceof class_1657) && ++deathTicks >= 20) {
            discard();
        }
    }

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = Math.max(0.0F, Math.min(health, method_5864().maxHealth()));
    }

    public boolean method_29504() {
        return health <= 0.0F;
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && health > 0.0F;
    }

    protected boolean isInvulnerableTo(class_1282 source) {
        return method_31481() || method_5655();
    }

    /**
     * A hit: refused while invulnerable or dead, then ALLOW_DAMAGE may cancel it; a raised shield
     * facing the attacker takes it whole; otherwise health drops and at 0 ALLOW_DEATH decides
     * (a cancelled death answers false and leaves the health the listeners set).
     */
    public boolean method_5643(class_1282 source, float amount) {
        if (isInvulnerableTo(source) || method_29504()) {
            return false;
        }
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            return false;
        }
        class_1297 attacker = source.method_5529();
        if (attacker != null && method_6039()) {
            class_243 look = class_243.method_1030(0.0F, method_36454());
            class_243 toAttacker = attacker.method_19538().method_1020(method_19538());
            if (look.field_1352 * toAttacker.field_1352 + look.field_1350 * toAttacker.field_1350 > 0.0) {
                return false;
            }
        }
        method_6033(health - amount);
        if (method_29504()) {
            return ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount);
        }
        return true;
    }

    @Override
    public void method_5847(float headYaw) {
        this.headYaw = headYaw;
    }

    public float getHeadYaw() {
        return headYaw;
    }

    /** Starts using (raising) an item; a shield blocks once it has been up for 5 ticks. */
    public void startUsingItem(class_1799 stack) {
        activeItem = stack;
        itemUseTicks = 0;
    }

    public void stopUsingItem() {
        activeItem = class_1799.field_8037;
    }

    /** Main-hand stack (the client draws it in the right hand). */
    public class_1799 method_6047() {
        return mainHand;
    }

    public void setMainHandStack(class_1799 stack) {
        mainHand = stack;
    }

    public class_1799 method_6030() {
        return activeItem;
    }

    public boolean method_6039() {
        return activeItem.method_31574(class_1802.field_8255) && itemUseTicks >= SHIELD_DELAY_TICKS;
    }
}
