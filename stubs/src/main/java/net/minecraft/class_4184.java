// Stand-in for Minecraft 1.20.1's class_4184 (Camera): placed each frame at the focused entity's eyes.
package net.minecraft;

public class class_4184 {
    private class_243 pos = class_243.field_1353;
    private float yaw;
    private float pitch;

    /** First person at the eyes; third person 4 blocks back along the view (turned round when inverse). */
    public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        float entityYaw = focusedEntity.method_5705(tickDelta);
        float entityPitch = focusedEntity.field_6004 + (focusedEntity.method_36455() - focusedEntity.field_6004) * tickDelta;
        method_19325(inverseView ? entityYaw + 180.0F : entityYaw, inverseView ? -entityPitch : entityPitch);
        class_243 feet = focusedEntity.method_30950(tickDelta);
        method_19322(feet.method_1031(0.0, focusedEntity.method_23320() - focusedEntity.method_23318(), 0.0));
        if (thirdPerson) {
            class_243 look = class_243.method_1030(pitch, yaw);
            method_19322(pos.method_1020(look.method_1021(4.0)));
        }
    }

    protected void method_19325(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    protected void method_19322(class_243 pos) {
        this.pos = pos;
    }

    public class_243 method_19326() {
        return pos;
    }

    public float method_19330() {
        return yaw;
    }

    public float method_19329() {
        return pitch;
    }
}
