/*
 * Checks the ultimate attack from the client side. Presses of the registered ultimate key become
 * request packets, counted in ClientPlayNetworking.SENT. A start packet from the server turns on
 * the animation, camera, perspective, FOV and control lock for the local player. The first test
 * walks the key through a rebinding and through each state that drops a press. The second follows
 * the visuals until they end, then shows that another player's ultimate leaves the local view
 * alone.
 */
package com.example.finishers.client;

import static com.example.finishers.client.ClientTestSupport.HOST;
import static com.example.finishers.client.ClientTestSupport.MC;
import static com.example.finishers.client.ClientTestSupport.SESSION;
import static com.example.finishers.client.ClientTestSupport.onClient;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.finishers.FinishersMod;
import com.example.finishers.client.animation.EntityAnimationPlayer;
import com.example.finishers.client.cutscene.ClientCutscene;
import com.example.finishers.client.ultimate.ClientUltimateAttack;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_3222;
import net.minecraft.class_437;
import net.minecraft.class_5498;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.ClientHost;

/** The ultimate attack on the client: the ultimate key sends the request; the start packet drives ClientUltimateAttack. */
class UltimateClientTest {
    private static long requests() {
        return ClientPlayNetworking.SENT.stream().filter(FinishersMod.ULTIMATE_ATTACK_PACKET::equals).count();
    }

    /**
     * The key is read on the tick, so a press always gets one tick here; the running total is
     * returned, so a dropped press shows as an unchanged count.
     */
    private static long press(int key) {
        HOST.pressKey(key);
        SESSION.tick();
        return requests();
    }

    @Test
    void theKeyFollowsItsBindingAndPressesAreDroppedWithoutPlayerInScreensCutscenesAndTheLock() {
        assertEquals(1, press(GLFW.GLFW_KEY_K));
        class_304 key = KeyBindingHelper.registered().stream()
                .filter(binding -> binding.getTranslationKey().equals("key.finishers.ultimate_attack")).findFirst().orElseThrow();
        assertEquals(GLFW.GLFW_KEY_K, key.getBoundKey());
        // One tick after the request the lock is on and a press sends nothing; the 60 ticks after
        // it let the lock end before the key is rebound.
        SESSION.tick();
        assertTrue(ClientUltimateAttack.shouldLockPlayerControls());
        assertEquals(1, press(GLFW.GLFW_KEY_K));
        SESSION.tick(60);
        key.setBoundKey(GLFW.GLFW_KEY_J);
        try {
            // After rebinding to J, K no longer sends a request and J does.
            assertEquals(1, press(GLFW.GLFW_KEY_K));
            assertEquals(2, press(GLFW.GLFW_KEY_J));

            // This press is queued before the screen opens, but the tick runs with the screen
            // open, so it is dropped; the count is checked only afterwards.
            HOST.pressKey(GLFW.GLFW_KEY_J);
            MC.method_1507(new class_437(class_2561.method_43470("Any screen")) { });
            SESSION.tick();
            MC.method_1507(null);
            ClientCutscene.start(MC.field_1724.method_5628(), -1, "test.pose", "", 40);
            // The count stays 2 during a cutscene and with no player after leave. It is still 2
            // after rejoining and a tick, so dropped presses are not held and sent later.
            assertEquals(2, press(GLFW.GLFW_KEY_J));
            ClientCutscene.stop(MC.field_1724.method_5628(), -1);
            HOST.leave();
            assertEquals(2, press(GLFW.GLFW_KEY_J));
            HOST.join(SESSION.world(), SESSION.player());
            SESSION.tick();
            assertEquals(2, requests());
        } finally {
            // Puts K back so other tests find the default binding.
            key.setBoundKey(GLFW.GLFW_KEY_K);
        }
    }

    @Test
    void theStartPacketDrivesAnimationCameraFovAndLockUntilTheVisualEnds() {
        // W held the whole time makes the lock visible: the input field_3905 reads 0 while the
        // lock is on and 1 once it ends.
        HOST.holdKey(GLFW.GLFW_KEY_W, true);
        try {
            assertEquals(1, SESSION.command(SESSION.player(), "ultimate_test"));
            SESSION.tick();
            assertTrue(EntityAnimationPlayer.isPlaying(MC.field_1724, ClientUltimateAttack.ANIMATION));
            assertEquals(class_5498.field_26665, MC.field_1690.method_31044());
            assertEquals(0.0F, MC.field_1724.field_3913.field_3905);
            SESSION.tick(20);
            SESSION.frame(0.5F);
            ClientHost.Frame frame = HOST.frames.get(HOST.frames.size() - 1);
            // Twenty ticks in, the frame's camera position and FOV match ClientUltimateAttack for
            // the same partial tick. With 70 as the base, an FOV above 80 means a multiplier above
            // 80/70.
            assertEquals(ClientUltimateAttack.getCameraPose(0.5F).position(), frame.cameraPos());
            assertEquals(70.0 * ClientUltimateAttack.getFovMultiplier(0.5F), frame.fov(), 1e-9);
            assertTrue(frame.fov() > 80.0);
            // After 30 more ticks the perspective is back to field_26664, one tick before the
            // input returns, and the FOV falls back to 70.
            SESSION.tick(30);
            assertEquals(class_5498.field_26664, MC.field_1690.method_31044());
            SESSION.tick();
            assertEquals(1.0F, MC.field_1724.field_3913.field_3905);
            SESSION.frame(0.5F);
            assertEquals(70.0, HOST.frames.get(HOST.frames.size() - 1).fov());

            // Another player's ultimate animates that player only: no camera, perspective or lock here.
            class_3222 other = SESSION.join("Blaster", true, 4.5, 0.5);
            SESSION.tick();
            assertEquals(1, SESSION.command(other, "ultimate_test"));
            SESSION.tick();
            assertTrue(EntityAnimationPlayer.isPlaying(onClient(other), ClientUltimateAttack.ANIMATION));
            assertEquals(class_5498.field_26664, MC.field_1690.method_31044());
            assertFalse(ClientUltimateAttack.shouldLockPlayerControls());
            assertEquals(null, ClientUltimateAttack.getCameraPose(0.5F));
        } finally {
            // Releases W even when an assertion fails, so later tests don't find it held.
            HOST.holdKey(GLFW.GLFW_KEY_W, false);
        }
    }
}
