// Stand-in for Minecraft 1.20.1's class_1308 (MobEntity): a living entity whose AI can be switched off.
package net.minecraft;

public class class_1308 extends class_1309 {
    private boolean aiDisabled;

    public class_1308(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public void method_5977(boolean aiDisabled) {
        this.aiDisabled = aiDisabled;
    }

    public boolean method_5987() {
        return aiDisabled;
    }
}
