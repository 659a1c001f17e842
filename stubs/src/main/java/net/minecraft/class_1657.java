// Stand-in for Minecraft 1.20.1's class_1657 (PlayerEntity): a named living entity that may spectate and is sent messages.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_1657 extends class_1309 {
    private final String name;
    private boolean spectator;
    /** Chat lines and action-bar lines this player was sent, in order (what the player would read). */
    public final List<String> chat = new CopyOnWriteArrayList<>();
    public final List<String> actionBar = new CopyOnWriteArrayList<>();

    public class_1657(class_1937 world, String name) {
        super(class_1299.field_6097, world);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public boolean method_7325() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    @Override
    protected boolean isInvulnerableTo(class_1282 source) {
        return super.isInvulnerableTo(source) || spectator;
    }

    public void method_7353(class_2561 message, boolean actionBar) {
        (actionBar ? this.actionBar : chat).add(message.getString());
    }
}
