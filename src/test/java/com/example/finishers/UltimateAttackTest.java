/*
 * Drives the ultimate attack through the server's packet receiver and the debug commands, then
 * reads back what changed: the start packets each player got, the world's recorded sounds and
 * particles, the target's health and velocity, the player's action-bar lines and the blocks of the
 * test's stretch of land. Each test joins its own attacker on a stone bed through attackerAt,
 * sends the request, and ticks the shared session. The trailing tick(50) or tick(52) calls let the
 * blast run out, so the session is quiet again for the next test.
 */
package com.example.finishers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import org.junit.jupiter.api.Test;
import standin.Session;

/**
 * The ultimate attack on the server, through the receiver FinisherNetworking registers and the
 * debug commands. Each test blasts in its own stretch of land (x = base), facing +z from (base + 0.5, 64, 0.5).
 * Column (base, z = 2) always lies in the first blast point's rupture, and an entity at z = 4.5 in the reach
 * of the first two points, whatever the random layout.
 */
class UltimateAttackTest extends ServerTestSupport {
    /** A player on 12 layers of stone, deep enough that the blast never digs through. */
    private static class_3222 attackerAt(int base) {
        set(class_2246.field_10340, base - 12, base + 12, Session.GROUND_Y - 12, Session.GROUND_Y - 1, -2, 52);
        // The bed spans x base − 12 to base + 12 and z −2 to 52, and the player stands over its
        // middle column.
        return join(true, base + 0.5, 0.5);
    }

    /**
     * The request body is empty. Every caller ticks the session at least once before reading any
     * result.
     */
    private static void request(class_3222 player) {
        ServerPlayNetworking.deliver(player, FinishersMod.ULTIMATE_ATTACK_PACKET, PacketByteBufs.empty());
    }

    /**
     * Reads the block state at an integer position in the session's world.
     */
    private static class_2680 at(int x, int y, int z) {
        return SESSION.world().method_8320(new class_2338(x, y, z));
    }

    /**
     * Fills the inclusive box with the block's default state. For attackerAt's bed that is 25 × 12
     * × 55 = 16,500 cells.
     */
    private static void set(class_2248 block, int x0, int x1, int y0, int y1, int z0, int z1) {
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    SESSION.setBlock(x, y, z, block.method_9564());
                }
            }
        }
    }

    /** Every non-air block of the stretch by position. */
    private static Map<class_2338, class_2680> blocks(int base) {
        // Scans x base ± 14 and z −4 to 60, which is wider than attackerAt's bed (x ± 12, z −2 to
        // 52), so blocks pushed a little past its edges still show up.
        Map<class_2338, class_2680> found = new HashMap<>();
        for (int x = base - 14; x <= base + 14; x++) {
            for (int y = 50; y < 80; y++) {
                for (int z = -4; z <= 60; z++) {
                    // Air cells are left out, so a block the blast removes disappears from the map
                    // instead of mapping to air.
                    if (!at(x, y, z).method_26215()) {
                        found.put(new class_2338(x, y, z), at(x, y, z));
                    }
                }
            }
        }
        return found;
    }

    /**
     * Counts the map's cells whose state method_27852 accepts for the block, so the tests can
     * compare totals before and after the blast.
     */
    private static long count(Map<class_2338, class_2680> blocks, class_2248 block) {
        return blocks.values().stream().filter(state -> state.method_27852(block)).count();
    }

    private static List<class_2338> cells(Map<class_2338, class_2680> blocks, class_2248 block) {
        // Sorting by the packed long from method_10063 makes two maps with the same cells give
        // equal lists, whatever the HashMap's iteration order.
        return blocks.keySet().stream().filter(pos -> blocks.get(pos).method_27852(block)).sorted((a, b) -> Long.compare(a.method_10063(), b.method_10063())).toList();
    }

    @Test
    void requestFromTheClientStartsTheUltimateForThePlayerAndItsTrackers() {
        // The session's own player makes the request through the client networking path rather
        // than through request().
        class_3222 player = SESSION.player();
        // There are three observers: a mod client and a non-mod client close by, and a mod client
        // 5000 blocks away. Only the first of them may receive the start packet.
        class_3222 tracker = join(true, 0.5, -6.5);
        class_3222 vanillaTracker = join(false, 2.5, -6.5);
        class_3222 farAway = join(true, -5000.5, 0.5);
        // The 30.0F set here is the float the start packet must carry.
        player.method_36456(30.0F);
        class_243 origin = player.method_19538();
        class_1937 world = SESSION.world();
        // These list sizes are recorded first, so only the sounds and particles added after the
        // request are checked.
        int sounds = world.sounds.size();
        int particles = world.particles.size();

        ClientPlayNetworking.send(FinishersMod.ULTIMATE_ATTACK_PACKET, PacketByteBufs.empty());
        SESSION.tick();

        // The requester and the mod tracker must each read, in this order: the player's entity id,
        // the origin's x, y and z as doubles, the float 30, and then the two values 51 and 15 read
        // by method_10816.
        for (class_3222 receiver : List.of(player, tracker)) {
            class_2540 buf = last(receiver, FinishersMod.ULTIMATE_ATTACK_START_PACKET);
            assertEquals(player.method_5628(), buf.method_10816());
            assertEquals(origin, new class_243(buf.readDouble(), buf.readDouble(), buf.readDouble()));
            assertEquals(30.0F, buf.readFloat());
            assertEquals(51, buf.method_10816());
            assertEquals(15, buf.method_10816());
        }
        assertEquals(0, count(vanillaTracker, FinishersMod.ULTIMATE_ATTACK_START_PACKET));
        assertEquals(0, count(farAway, FinishersMod.ULTIMATE_ATTACK_START_PACKET));
        // The first sound after the request must be field_14703, and the new particles must
        // include a burst of 55 field_11215.
        assertEquals(class_3417.field_14703, world.sounds.get(sounds).sound());
        assertTrue(world.particles.subList(particles, world.particles.size()).stream().anyMatch(p -> p.effect() == class_2398.field_11215 && p.count() == 55));

        // The player is moved 4 blocks along x with method_5859. After a tick it is back at the
        // origin, so the blast holds its user in place.
        player.method_5859(origin.field_1352 + 4.0, origin.field_1351, origin.field_1350);
        SESSION.tick();
        assertEquals(origin, player.method_19538());
        SESSION.tick(50);
    }

    @Test
    void spectatorsPlayersInAFinisherAndPlayersAlreadyBlastingAreRefused() {
        class_3222 spectator = attackerAt(1000);
        spectator.setSpectator(true);
        request(spectator);

        class_3222 inFinisher = attackerAt(2000);
        // The zombie 3 blocks ahead gives finishers_test a target. Its result of 1 means this
        // player is in a finisher when it sends its request.
        SESSION.spawn(class_1299.field_6051, 2000.5, Session.GROUND_Y, 3.5);
        assertEquals(1, SESSION.command(inFinisher, "finishers_test"));
        request(inFinisher);

        class_3222 blasting = attackerAt(3000);
        // The same player sends two requests in one tick and a third one 5 ticks into the blast.
        // Only the first may start a blast, and the refusals add no action-bar line.
        request(blasting);
        request(blasting);
        SESSION.tick(5);
        request(blasting);
        SESSION.tick();

        assertEquals(0, count(spectator, FinishersMod.ULTIMATE_ATTACK_START_PACKET));
        assertEquals(0, count(inFinisher, FinishersMod.ULTIMATE_ATTACK_START_PACKET));
        assertEquals(1, count(blasting, FinishersMod.ULTIMATE_ATTACK_START_PACKET));
        assertEquals(List.of(), blasting.actionBar);
        SESSION.tick(50);
        spectator.setSpectator(false);
    }

    @Test
    void cooldownAnswersWithTheSecondsLeftForSixtySeconds() {
        class_3222 player = attackerAt(4000);
        request(player);
        // The second request arrives 52 ticks after the first, leaving about 1148 of the 1200
        // cooldown ticks, which is 57.4 seconds. The expected "58s" shows that the seconds are
        // rounded up.
        SESSION.tick(51);
        request(player);
        SESSION.tick();
        assertEquals(List.of("Ultimate cooldown: 58s"), player.actionBar);

        // This brings the total to 1199 ticks since the first request, one tick short of sixty
        // seconds. The rounding up makes the last tick still read "1s".
        SESSION.tick(1199 - 52);
        request(player);
        SESSION.tick();
        // The answer is at index 1 because the earlier "58s" line stays at index 0.
        assertEquals("Ultimate cooldown: 1s", player.actionBar.get(1));
        assertEquals(1, count(player, FinishersMod.ULTIMATE_ATTACK_START_PACKET));
        // One tick later the cooldown is over, and a second start packet goes out.
        request(player);
        SESSION.tick();
        assertEquals(2, count(player, FinishersMod.ULTIMATE_ATTACK_START_PACKET));
        SESSION.tick(50);
    }

    @Test
    void blastCarvesGroundAndTreesPushesLiquidsAndHurtsWhatItReaches() {
        int base = 5000;
        class_3222 player = attackerAt(base);
        set(class_2246.field_10503, base - 2, base + 2, 67, 69, 10, 14);
        set(class_2246.field_10431, base, base, 64, 68, 12, 12);
        set(class_2246.field_10382, base - 4, base + 4, 63, 63, 18, 21);
        set(class_2246.field_10164, base - 4, base + 4, 63, 63, 25, 28);
        set(class_2246.field_9987, base, base, 63, 63, 2, 2);
        class_1308 zombie = SESSION.spawn(class_1299.field_6051, base + 0.5, Session.GROUND_Y, 4.5);
        // This snapshot is taken before the blast for the comparisons below.
        Map<class_2338, class_2680> before = blocks(base);

        request(player);
        // After 15 ticks the zombie must be hurt (method_6032 below 20) and moving at exactly 0.45
        // on y and 1.15 on z. The 37 further ticks make 52 in all, enough for the blast to finish.
        SESSION.tick(15);
        assertTrue(zombie.method_6032() < 20.0F);
        assertEquals(1.15, zombie.method_18798().field_1350, 1.0E-6);
        assertEquals(0.45, zombie.method_18798().field_1351, 1.0E-6);
        SESSION.tick(37);

        Map<class_2338, class_2680> after = blocks(base);
        // The field_9987 block in column (base, 2), which the rupture always covers, must be
        // unchanged. The stone total and the combined total of the two tree blocks must both drop.
        assertEquals(class_2246.field_9987.method_9564(), after.get(new class_2338(base, 63, 2)));
        assertTrue(count(after, class_2246.field_10340) < count(before, class_2246.field_10340));
        assertTrue(count(after, class_2246.field_10431) + count(after, class_2246.field_10503)
                < count(before, class_2246.field_10431) + count(before, class_2246.field_10503));
        // cells() compares sorted positions, so the liquids count as pushed when any of their
        // cells moved, even if their totals stay the same.
        assertNotEquals(cells(before, class_2246.field_10382), cells(after, class_2246.field_10382));
        assertNotEquals(cells(before, class_2246.field_10164), cells(after, class_2246.field_10164));
    }

    @Test
    void protectedBlocksSurviveTheBlastEvenWhenTheyCouldBeBroken() {
        class_3222 player = attackerAt(6000);
        set(class_2246.field_10442, 6000, 6000, 63, 63, 2, 2);
        request(player);
        SESSION.tick(52);
        // The field_10442 block sits in the column the rupture always covers, yet it must still be
        // in place after the blast.
        assertEquals(class_2246.field_10442.method_9564(), at(6000, 63, 2));
    }

    @Test
    void eachEntityIsHitOnceAlthoughSeveralBlastPointsReachIt() {
        class_3222 player = attackerAt(7000);
        class_1308 zombie = SESSION.spawn(class_1299.field_6051, 7000.5, Session.GROUND_Y, 4.5);
        // The listener stays registered for the rest of the run, but it returns true, and so lets
        // damage through, for every entity other than this zombie.
        AtomicInteger hits = new AtomicInteger();
        // Counts the hits on the zombie and cancels them, so it stays alive in reach of every point.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> entity != zombie || hits.incrementAndGet() == 0);
        request(player);
        SESSION.tick(52);
        // Exactly one hit is recorded, although at least the first two blast points reach an
        // entity at z 4.5.
        assertEquals(1, hits.get());
    }

    @Test
    void pushedLiquidsKeepTheirKindAndLandFartherOutOnTheFirstFreeCell() {
        class_3222 player = attackerAt(8000);
        set(class_2246.field_10382, 8000, 8000, 63, 63, 2, 2);
        set(class_2246.field_10164, 8000, 8000, 65, 65, 2, 2);
        request(player);
        SESSION.tick(52);
        // Both source cells in column (8000, 2) must be empty. The water lands at (8000, 64, 7)
        // and the lava at (8000, 65, 7), 5 blocks farther along z.
        assertTrue(at(8000, 63, 2).method_26215() && at(8000, 65, 2).method_26215());
        assertEquals(class_2246.field_10382.method_9564(), at(8000, 64, 7));
        assertEquals(class_2246.field_10164.method_9564(), at(8000, 65, 7));
    }

    @Test
    void debugCommandsStartWithoutCooldownOrSaySo() {
        class_3222 player = attackerAt(9000);
        // ultimate_test starts a blast and returns 1. finishers_ultimate_test, run right after it,
        // returns 0 while that blast runs, and each command adds its own chat line.
        assertEquals(1, SESSION.command(player, "ultimate_test"));
        assertEquals(0, SESSION.command(player, "finishers_ultimate_test"));
        assertEquals(List.of("Started ultimate attack test without cooldown.", "Could not start ultimate attack right now."), player.chat);
        SESSION.tick(52);
        // After 52 ticks the command's blast is over. Because it set no cooldown, a normal request
        // starts again and no cooldown line appears.
        request(player);
        SESSION.tick();
        assertEquals(2, count(player, FinishersMod.ULTIMATE_ATTACK_START_PACKET));
        assertEquals(List.of(), player.actionBar);
        SESSION.tick(50);
    }
}
