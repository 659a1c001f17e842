/*
 * Runs a timed ground-rupture attack for a player. tryStart checks that the player may start,
 * stores an UltimateSession and a cooldown under the player's UUID, pins the player, plays start
 * effects and sends the timing to clients through FinisherNetworking. Each tick() call counts
 * cooldowns down and advances every session, dropping those that report completion. A session
 * precomputes a seeded, distance-sorted list of BlastPoint records along the player's facing. It
 * shows charge effects first, then carves the points in order: it damages nearby living entities,
 * breaks tree and ground blocks and pushes liquids away from the start position. Per-session sets
 * of position keys and UUIDs stop a block from being broken twice and an entity from being damaged
 * twice within one session.
 */
package com.example.finishers.ultimate;

import com.example.finishers.finisher.FinisherManager;
import com.example.finishers.network.FinisherNetworking;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_3610;
import net.minecraft.class_3612;

public final class UltimateAttackManager {
    /**
     * Written only by a start that goes through the cooldown path; tick() lowers it by one per
     * call and drops the entry at zero or below.
     */
    public static final int COOLDOWN_TICKS = 20 * 60;
    /**
     * Session lifetime: UltimateSession.tick increments age before acting, so ages 1 to 51 run and
     * the session ends on the call where age reaches 51.
     */
    public static final int DURATION_TICKS = 51;
    /**
     * Ages 1 to 14 show charge effects; from age 15 on, blast points are carved, giving 37 carving
     * calls (15 through 51 inclusive).
     */
    public static final int DAMAGE_START_TICKS = 15;

    /**
     * Main points are generated at distances 2 up to 44 along forward; branch and chip points may
     * sit up to 3.5 further. Also the scale for liquid push strength.
     */
    private static final int BLAST_LENGTH_BLOCKS = 44;
    /**
     * Dealt once per entity per session, because damagedEntities blocks repeat hits across points.
     */
    private static final float DAMAGE = 34.0F;
    private static final Map<UUID, Integer> COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * An entry here is one of the checks that refuses a second start for the same UUID.
     */
    private static final Map<UUID, UltimateSession> SESSIONS = new ConcurrentHashMap<>();

    private UltimateAttackManager() {
    }

    public static void tryStart(class_3222 player) {
        tryStart(player, true);
    }

    /**
     * Same start path with no cooldown check and no cooldown written; the other refusal checks
     * still apply and the outcome is returned.
     */
    public static boolean tryStartTest(class_3222 player) {
        return tryStart(player, false);
    }

    private static boolean tryStart(class_3222 player, boolean useCooldown) {
        // Refuses when method_7325 holds, when FinisherManager reports the player in a finisher,
        // or when a session for this UUID already exists.
        if (player.method_7325() || FinisherManager.isInFinisher(player) || SESSIONS.containsKey(player.method_5667())) {
            return false;
        }

        // A missing entry reads as 0, meaning ready.
        int cooldown = COOLDOWNS.getOrDefault(player.method_5667(), 0);
        if (useCooldown && cooldown > 0) {
            // Shows the remaining seconds: e.g. 130 ticks left gives 130 / 20.0 = 6.5, which
            // method_15386 turns into the shown number.
            player.method_7353(class_2561.method_43470("Ultimate cooldown: " + class_3532.method_15386(cooldown / 20.0F) + "s"), true);
            return false;
        }

        // Position and yaw are captured once; the session re-pins the player to these values on
        // every tick, so the blast line is fixed at start.
        class_243 origin = player.method_19538();
        float yaw = player.method_36454();
        UltimateSession session = UltimateSession.create(player, origin, yaw);
        SESSIONS.put(player.method_5667(), session);
        if (useCooldown) {
            // Full 1200 ticks; counting continues while the session plays, so about 1149 remain
            // when it ends after 51 calls.
            COOLDOWNS.put(player.method_5667(), COOLDOWN_TICKS);
        }

        holdPlayer(player, origin, yaw);

        class_3218 world = player.method_51469();
        world.method_8396(null, player.method_24515(), class_3417.field_14703, class_3419.field_15248, 1.3F, 0.55F);
        world.method_14199(class_2398.field_11215, origin.field_1352, origin.field_1351 + 1.0, origin.field_1350, 55, 0.8, 0.8, 0.8, 0.08);

        // Clients receive the same duration and damage-start ticks the server session uses, so
        // both sides share the timing.
        FinisherNetworking.sendUltimateStart(world, player, origin, yaw, DURATION_TICKS, DAMAGE_START_TICKS);
        return true;
    }

    public static void tick() {
        // Decrements every entry, then removes those at or below zero, so a 1200 entry disappears
        // on the 1200th call.
        COOLDOWNS.replaceAll((uuid, ticks) -> ticks - 1);
        COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= 0);

        // An explicit iterator lets finished sessions be removed while walking the map;
        // session.tick() returns true when done.
        Iterator<Map.Entry<UUID, UltimateSession>> iterator = SESSIONS.entrySet().iterator();
        while (iterator.hasNext()) {
            UltimateSession session = iterator.next().getValue();
            if (session.tick()) {
                iterator.remove();
            }
        }
    }

    // Pins the player in place, facing straight along the blast direction.
    private static void holdPlayer(class_3222 player, class_243 origin, float yaw) {
        // Called at start and on every session tick: it sets motion to class_243.field_1353, moves
        // to origin, writes yaw through method_36456, method_5847 and the fields below, and pitch
        // 0 through method_36457 and field_6004, overwriting whatever changed since the last call.
        player.method_18799(class_243.field_1353);
        player.field_6037 = true;
        player.method_5859(origin.field_1352, origin.field_1351, origin.field_1350);
        player.method_36456(yaw);
        player.field_5982 = yaw;
        player.method_36457(0.0F);
        player.field_6004 = 0.0F;
        player.method_5847(yaw);
        player.field_6259 = yaw;
        player.field_6283 = yaw;
        player.field_6220 = yaw;
    }

    /**
     * Per-player state of one attack: fixed geometry, a precomputed point list, and sets that
     * record what has already been touched.
     */
    private static final class UltimateSession {
        private final class_3222 player;
        private final class_243 origin;
        private final float yaw;
        private final class_243 forward;
        /**
         * (-forward.z, 0, forward.x) is perpendicular to forward in the horizontal plane; used for
         * lateral point offsets and the sideways liquid landing fallback.
         */
        private final class_243 side;
        private final List<BlastPoint> blastPoints;
        /**
         * UUIDs already hit; kept for the whole session so overlapping points cannot hit the same
         * entity twice.
         */
        private final Set<UUID> damagedEntities = new HashSet<>();
        /**
         * Packed keys from method_10063 of blocks already attempted, including refused ones, plus
         * sources of displaced liquid; breakSurfaceBlock never retries a key found here.
         */
        private final Set<Long> changedBlocks = new HashSet<>();
        /**
         * Sources already moved plus their landing spots, so moved liquid is not pushed a second
         * time.
         */
        private final Set<Long> displacedLiquids = new HashSet<>();
        /**
         * Separate stream, seeded from seed XOR a constant; only used for sound pitch in
         * carveBlastPoint, so the point layout does not depend on it.
         */
        private final Random random;
        private int age;
        /**
         * Index of the last carved point; -1 means none yet.
         */
        private int processedBlastPoint = -1;

        private UltimateSession(class_3222 player, class_243 origin, float yaw, List<BlastPoint> blastPoints, long seed) {
            this.player = player;
            this.origin = origin;
            this.yaw = yaw;
            this.forward = class_243.method_1030(0.0F, yaw).method_1029();
            this.side = new class_243(-forward.field_1350, 0.0, forward.field_1352);
            this.blastPoints = blastPoints;
            this.random = new Random(seed ^ 0x5A17D00DL);
        }

        private static UltimateSession create(class_3222 player, class_243 origin, float yaw) {
            // One seed drives the layout Random; each point also gets its own nextLong seed, so
            // its carving noise is fixed at creation.
            long seed = player.method_6051().method_43055();
            Random random = new Random(seed);
            List<BlastPoint> points = new ArrayList<>();
            // Lateral offset as a random walk: each main step moves it by up to ±0.625, and
            // method_15350 is given -4.25 and 4.25 as bounds, so the trench wanders near the
            // center line.
            double driftingSide = 0.0;

            // Steps of 2 to 4 blocks (2 + nextInt(3)) give between 11 and 22 main points; starting
            // at 2 guarantees at least one point, which processBlast relies on.
            for (int distance = 2; distance <= BLAST_LENGTH_BLOCKS; distance += 2 + random.nextInt(3)) {
                double progress = distance / (double) BLAST_LENGTH_BLOCKS;
                driftingSide += (random.nextDouble() - 0.5) * 1.25;
                driftingSide = class_3532.method_15350(driftingSide, -4.25, 4.25);

                // Points widen with distance: at distance 22, progress is 0.5, so radius is 1.55 +
                // 1.325 plus up to 1.8, i.e. 2.875 to 4.675.
                double radius = 1.55 + progress * 2.65 + random.nextDouble() * 1.8;
                // Depth multiplier 0.75 to 2.2, plus up to 0.45 at the far end.
                double depthBias = 0.75 + random.nextDouble() * 1.45 + progress * 0.45;
                points.add(new BlastPoint(distance, driftingSide, radius, depthBias, random.nextLong()));

                // 46% chance of a branch 2.6 to 6.6 blocks off the walk on a random side, up to
                // 3.5 further along, with 55 to 83% of the main radius but never below 1.35.
                if (random.nextDouble() < 0.46) {
                    double branchSide = driftingSide + (random.nextBoolean() ? 1.0 : -1.0) * (2.6 + random.nextDouble() * 4.0);
                    double branchDistance = distance + random.nextDouble() * 3.5;
                    double branchRadius = Math.max(1.35, radius * (0.55 + random.nextDouble() * 0.28));
                    points.add(new BlastPoint(branchDistance, class_3532.method_15350(branchSide, -8.0, 8.0), branchRadius, 0.65 + random.nextDouble() * 1.15, random.nextLong()));
                }

                // 28% chance of a small chip point within ±3.75 of the walk, radius 0.9 to 2.25
                // and a shallow depth bias.
                if (random.nextDouble() < 0.28) {
                    double chipSide = driftingSide + (random.nextDouble() - 0.5) * 7.5;
                    points.add(new BlastPoint(distance + random.nextDouble() * 2.0, chipSide, 0.9 + random.nextDouble() * 1.35, 0.45 + random.nextDouble() * 0.80, random.nextLong()));
                }
            }

            // Branches and chips can lie past the next main point, so sorting by distance makes
            // processBlast carve from near to far.
            points.sort((left, right) -> Double.compare(left.distance(), right.distance()));
            return new UltimateSession(player, origin, yaw, points, seed);
        }

        private boolean tick() {
            // Ends the session early when method_31481 or method_29504 holds for the player; the
            // cooldown keeps counting.
            if (player.method_31481() || player.method_29504()) {
                return true;
            }

            // Incremented before the checks below, so the first call runs with age 1.
            age++;
            UltimateAttackManager.holdPlayer(player, origin, yaw);
            class_3218 world = player.method_51469();

            if (age < DAMAGE_START_TICKS) {
                spawnChargeParticles(world);
            } else {
                processBlast(world);
            }

            // True on the call where age reaches DURATION_TICKS, after that call's carving, so the
            // last points are carved before removal.
            return age >= DURATION_TICKS;
        }

        private void spawnChargeParticles(class_3218 world) {
            // Particles circle the origin at 0.42 radians per tick on a radius growing from 0.775
            // at age 1 to 1.1 at age 14, with a bobbing height.
            double orbit = age * 0.42;
            double radius = 0.75 + age * 0.025;
            double x = origin.field_1352 + Math.cos(orbit) * radius;
            double z = origin.field_1350 + Math.sin(orbit) * radius;
            world.method_14199(class_2398.field_11207, x, origin.field_1351 + 0.9 + Math.sin(orbit * 0.7) * 0.45, z, 4, 0.05, 0.05, 0.05, 0.015);
            world.method_14199(class_2398.field_11204, origin.field_1352, origin.field_1351 + 0.08, origin.field_1350, 6, 0.35, 0.04, 0.35, 0.02);
            // One-time cue on the last charge tick, age 14, just before carving begins.
            if (age == DAMAGE_START_TICKS - 1) {
                world.method_8396(null, player.method_24515(), class_3417.field_14588, class_3419.field_15248, 1.5F, 0.65F);
            }
        }

        // Carves the blast points progressively over the remaining duration.
        private void processBlast(class_3218 world) {
            // 36 ticks span age 15 (progress 0) to age 51 (progress 1); the max keeps the divisor
            // at least 1 if the two constants are set equal.
            double span = Math.max(1.0, DURATION_TICKS - DAMAGE_START_TICKS);
            double progress = class_3532.method_15350((age - DAMAGE_START_TICKS) / span, 0.0, 1.0);
            // Maps progress onto indices: with 23 points, age 33 gives progress 0.5 and target
            // floor(0.5 * 22) = 11; age 51 reaches the last index 22.
            int targetPoint = Math.min(blastPoints.size() - 1, (int) Math.floor(progress * (blastPoints.size() - 1)));

            // Carves every point after the last processed one up to the target, so several may be
            // carved in one tick and none is skipped or repeated.
            for (int i = processedBlastPoint + 1; i <= targetPoint; i++) {
                carveBlastPoint(world, blastPoints.get(i), i);
            }
            processedBlastPoint = Math.max(processedBlastPoint, targetPoint);
        }

        private void carveBlastPoint(class_3218 world, BlastPoint point, int index) {
            // Seeded from the point's own seed, so edge jitter and extra-depth rolls are fixed per
            // point for the same world.
            Random nodeRandom = new Random(point.seed());
            // Center = origin + forward * distance + side * sideOffset; e.g. distance 10 and
            // sideOffset -2 put it 10 blocks ahead and 2 toward negative side.
            class_243 center = origin.method_1019(forward.method_1021(point.distance())).method_1019(side.method_1021(point.sideOffset()));
            int cx = class_3532.method_15357(center.field_1352);
            int cz = class_3532.method_15357(center.field_1350);
            int radius = class_3532.method_15384(point.radius() + 1.0);
            // Ground height under the point center, searched around the user's floored y; it
            // anchors depth cuts, the skip rule, particle heights and tree ranges.
            int groundY = findRuptureGroundY(world, cx, cz, class_3532.method_15357(origin.field_1351));

            // Entities are hit once per point, before any block changes.
            damageEntities(world, center, point.radius());

            class_2338.class_2339 mutable = new class_2338.class_2339();
            int treeBlocksRemoved = 0;
            for (int x = cx - radius; x <= cx + radius; x++) {
                for (int z = cz - radius; z <= cz + radius; z++) {
                    double dx = x + 0.5 - center.field_1352;
                    double dz = z + 0.5 - center.field_1350;
                    double distance = Math.sqrt(dx * dx + dz * dz);
                    double localNoise = terrainNoise(x, z, point.seed());
                    // Per-column edge: radius times 0.72 to 1.24 depending on noise, plus up to
                    // 0.75 jitter; e.g. radius 3 and noise 0.5 give 2.94 plus jitter.
                    double edge = point.radius() * (0.72 + localNoise * 0.52) + nodeRandom.nextDouble() * 0.75;

                    boolean inRupture = distance <= edge && !isIsland(dx, dz, point, localNoise);
                    // Tree-shock reaches 2.35 past the radius on columns with noise above 0.2, so
                    // trees beside the trench can fall while the ground there stays.
                    boolean inTreeShock = distance <= point.radius() + 2.35 && localNoise > 0.20;

                    if (inRupture || inTreeShock) {
                        int topY = localColumnTopY(world, x, z, groundY);
                        // Tree scan runs from three below ground, kept at or above method_31607,
                        // to at least 30 above ground or 8 above the local top.
                        treeBlocksRemoved += breakTreeColumn(world, x, z, Math.max(world.method_31607(), groundY - 3), Math.max(topY + 8, groundY + 30), point.seed(), distance, point.radius());
                        if (inRupture) {
                            // Liquid scan runs from 12 below the lower of groundY and the user's
                            // floored y to 28 above the higher, clipped to world bounds; only
                            // rupture columns push liquid.
                            int liquidMinY = Math.max(world.method_31607(), Math.min(groundY, class_3532.method_15357(origin.field_1351)) - 12);
                            int liquidMaxY = Math.min(world.method_31600() - 1, Math.max(groundY, class_3532.method_15357(origin.field_1351)) + 28);
                            displaceLiquidColumn(world, x, z, liquidMinY, liquidMaxY, center, point);
                        }
                    }

                    if (!inRupture) {
                        continue;
                    }

                    // Per-column ground searched near the center ground; tree blocks and liquids
                    // are passed over rather than counted as ground.
                    int y = findRuptureGroundY(world, x, z, groundY);
                    // Columns whose ground lies more than 8 below the center ground are left, so a
                    // point does not dig further into drops.
                    if (y < groundY - 8) {
                        continue;
                    }

                    // inner is 1 at the center and 0 at or beyond the radius; the 0.1 floor avoids
                    // dividing by zero.
                    double inner = 1.0 - class_3532.method_15350(distance / Math.max(0.1, point.radius()), 0.0, 1.0);
                    // E.g. depthBias 1.5 at the center (inner 1) with noise 0.5 gives round(1.5 +
                    // 0.85) = 2; at the edge only noise counts; never below 1.
                    int depth = Math.max(1, (int) Math.round(point.depthBias() * inner + localNoise * 1.70));
                    // Chance of one extra block: 20% at the edge, 42% at the center.
                    if (nodeRandom.nextDouble() < 0.20 + inner * 0.22) {
                        depth++;
                    }

                    // Columns more than 4 above the center ground are cut down to groundY - depth;
                    // others lose depth blocks from their top. E.g. groundY 64, depth 2: y 70
                    // breaks 70 to 62, y 65 breaks 65 and 64.
                    int targetY = y > groundY + 4 ? groundY - depth : y - depth + 1;
                    // Top-down through breakSurfaceBlock, which skips protected or
                    // already-attempted positions.
                    for (int breakY = y; breakY >= targetY; breakY--) {
                        mutable.method_10103(x, breakY, z);
                        breakSurfaceBlock(world, mutable);
                    }
                }
            }

            world.method_14199(class_2398.field_11204, center.field_1352, groundY + 1.0, center.field_1350, 12, point.radius() * 0.40, 0.22, point.radius() * 0.40, 0.08);
            world.method_14199(class_2398.field_11251, center.field_1352, groundY + 0.75, center.field_1350, 9, point.radius() * 0.32, 0.18, point.radius() * 0.32, 0.035);
            if (treeBlocksRemoved > 0) {
                // Count grows with removed tree blocks, 1 + removed / 8 capped at 8; 20 removed
                // gives 3.
                world.method_14199(class_2398.field_17430, center.field_1352, groundY + 2.2, center.field_1350, Math.min(8, 1 + treeBlocksRemoved / 8), point.radius() * 0.25, 0.7, point.radius() * 0.25, 0.035);
            }

            // Every third point by sorted index (0, 3, 6, ...) adds one particle and a sound with
            // pitch 1.25 to 1.45 from the session Random.
            if (index % 3 == 0) {
                world.method_14199(class_2398.field_11236, center.field_1352, groundY + 0.9, center.field_1350, 1, 0.15, 0.1, 0.15, 0.0);
                world.method_8396(null, new class_2338(cx, groundY, cz), class_3417.field_15152, class_3419.field_15248, 0.55F, 1.25F + random.nextFloat() * 0.2F);
            }
        }

        private int breakTreeColumn(class_3218 world, int x, int z, int minY, int maxY, long seed, double distance, double radius) {
            int removed = 0;
            class_2338.class_2339 mutable = new class_2338.class_2339();
            int worldMinY = world.method_31607();
            int worldMaxY = world.method_31600();
            // Starts two below the given minimum and stops one under method_31600, both kept
            // inside world limits.
            int startY = Math.max(worldMinY, minY - 2);
            int endY = Math.min(worldMaxY - 1, maxY);
            // 1 at the point center, falling to 0 at radius + 2.35, the tree-shock reach; e.g.
            // distance 2 with radius 3 gives 1 - 2/5.35 ≈ 0.63.
            double verticalFalloff = class_3532.method_15350(1.0 - distance / Math.max(1.0, radius + 2.35), 0.0, 1.0);

            for (int y = startY; y <= endY; y++) {
                mutable.method_10103(x, y, z);
                class_2680 state = world.method_8320(mutable);
                if (!isTreeBlock(state)) {
                    continue;
                }

                // Noise varies with height through z + y * 17 and a seed mixed with a constant, so
                // a trunk breaks in patches rather than all at once.
                double noise = terrainNoise(x, z + y * 17, seed ^ 0x51B9A3DL);
                boolean isLog = state.method_26164(class_3481.field_15475);
                // A block breaks when noise does not exceed chance: 0.88 for field_15475 states,
                // 0.55 otherwise, plus up to 0.28 near the center; field_15475 at the center
                // reaches 1.16 and always passes.
                double chance = isLog ? 0.88 : 0.55;
                chance += verticalFalloff * 0.28;
                if (noise > chance) {
                    continue;
                }

                // Counts only blocks actually changed, not ones refused as protected or already
                // attempted.
                if (breakSurfaceBlock(world, mutable)) {
                    removed++;
                }
            }

            return removed;
        }

        private int localColumnTopY(class_3218 world, int x, int z, int centerY) {
            class_2338.class_2339 mutable = new class_2338.class_2339();
            // Scans from 30 above to 18 below centerY, top-down; the first state failing
            // method_26215 is the column top, otherwise centerY.
            int startY = Math.min(world.method_31600() - 1, centerY + 30);
            int endY = Math.max(world.method_31607(), centerY - 18);
            for (int y = startY; y >= endY; y--) {
                mutable.method_10103(x, y, z);
                class_2680 state = world.method_8320(mutable);
                if (!state.method_26215()) {
                    return y;
                }
            }
            return centerY;
        }

        private int findRuptureGroundY(class_3218 world, int x, int z, int fallbackY) {
            class_2338.class_2339 mutable = new class_2338.class_2339();
            // Scans from 18 above to 24 below the fallback, top-down, skipping method_26215
            // states, tree blocks and liquids, and returns the first y whose method_26220 shape
            // fails method_1110; otherwise the fallback.
            int startY = Math.min(world.method_31600() - 1, fallbackY + 18);
            int endY = Math.max(world.method_31607(), fallbackY - 24);

            for (int y = startY; y >= endY; y--) {
                mutable.method_10103(x, y, z);
                class_2680 state = world.method_8320(mutable);
                if (state.method_26215() || isTreeBlock(state) || isLiquid(state)) {
                    continue;
                }
                if (!state.method_26220(world, mutable).method_1110()) {
                    return y;
                }
            }

            return fallbackY;
        }

        private void displaceLiquidColumn(class_3218 world, int x, int z, int minY, int maxY, class_243 center, BlastPoint point) {
            class_2338.class_2339 mutable = new class_2338.class_2339();
            // Bottom to top; each liquid goes through displaceLiquidBlock, which skips positions
            // already handled.
            for (int y = minY; y <= maxY; y++) {
                mutable.method_10103(x, y, z);
                class_2680 state = world.method_8320(mutable);
                if (isLiquid(state)) {
                    displaceLiquidBlock(world, mutable, state, center, point);
                }
            }
        }

        // Removes a liquid block and pushes it outward, away from the user.
        private boolean displaceLiquidBlock(class_3218 world, class_2338 pos, class_2680 state, class_243 center, BlastPoint point) {
            long key = pos.method_10063();
            // A position already moved or used as a landing is left alone, so liquid pushed into a
            // later column is not carried again.
            if (!displacedLiquids.add(key)) {
                return false;
            }

            // Fluids other than field_15908 and field_15907 become field_10382's default state,
            // those two become field_10164's, so the placed state is always one of these two.
            class_2680 liquidState = !state.method_26227().method_39360(class_3612.field_15908)
                    && !state.method_26227().method_39360(class_3612.field_15907)
                    ? class_2246.field_10382.method_9564()
                    : class_2246.field_10164.method_9564();

            // Horizontal direction from the user's start to the block center; within 0.1 of the
            // user it falls back to forward instead of normalizing a near-zero vector.
            class_243 push = new class_243(pos.method_10263() + 0.5 - origin.field_1352, 0.0, pos.method_10260() + 0.5 - origin.field_1350);
            if (push.method_1027() < 0.01) {
                push = forward;
            } else {
                push = push.method_1029();
            }

            double distanceFromUser = Math.sqrt(pos.method_40081(origin.field_1352, pos.method_10264() + 0.5, origin.field_1350));
            // Closer liquid travels further: distance 0 gives 1 + 4 = 5, 22 gives 1 + round(2) =
            // 3, 44 or more gives 1; the outer bound keeps 1 to 5.
            int pushBlocks = class_3532.method_15340(1 + (int) Math.round((1.0 - class_3532.method_15350(distanceFromUser / BLAST_LENGTH_BLOCKS, 0.0, 1.0)) * 4.0), 1, 5);

            class_2338 landing = findLiquidLandingPos(world, pos, push, pushBlocks);
            // The source key enters changedBlocks too, so breakSurfaceBlock will not touch this
            // position later in the session.
            changedBlocks.add(key);
            // If no landing is found, the liquid is only removed.
            world.method_8652(pos, class_2246.field_10124.method_9564(), 3);

            if (landing != null) {
                world.method_8652(landing, liquidState, 3);
                // The landing is marked so later column scans do not push this liquid again.
                displacedLiquids.add(landing.method_10063());
            }

            double particleY = pos.method_10264() + 0.45;
            if (liquidState.method_27852(class_2246.field_10164)) {
                world.method_14199(class_2398.field_11239, pos.method_10263() + 0.5, particleY, pos.method_10260() + 0.5, 3, 0.18, 0.1, 0.18, 0.03);
            } else {
                world.method_14199(class_2398.field_11202, pos.method_10263() + 0.5, particleY, pos.method_10260() + 0.5, 6, 0.22, 0.1, 0.22, 0.08);
            }

            return true;
        }

        private class_2338 findLiquidLandingPos(class_3218 world, class_2338 source, class_243 push, int pushBlocks) {
            // Offsets are rounded, so -0.3 becomes 0 and 0.7 or -0.7 becomes 1 or -1. A unit push
            // always moves at least one block off the source.
            int targetX = source.method_10263() + (int) Math.round(push.field_1352 * pushBlocks);
            int targetZ = source.method_10260() + (int) Math.round(push.field_1350 * pushBlocks);
            class_2338.class_2339 mutable = new class_2338.class_2339();

            // Tries the full push first, then shorter ones down to 1; at each, the source height,
            // then +1, -1, +2, -2, +3, -3, so the farthest reach wins before a closer one.
            for (int distance = pushBlocks; distance >= 1; distance--) {
                int baseX = source.method_10263() + (int) Math.round(push.field_1352 * distance);
                int baseZ = source.method_10260() + (int) Math.round(push.field_1350 * distance);
                for (int dy = 0; dy <= 3; dy++) {
                    for (int yOffset : dy == 0 ? new int[]{0} : new int[]{dy, -dy}) {
                        int y = source.method_10264() + yOffset;
                        if (y < world.method_31607() || y >= world.method_31600()) {
                            continue;
                        }

                        mutable.method_10103(baseX, y, baseZ);
                        if (canPlaceDisplacedLiquid(world, mutable)) {
                            return mutable.method_10062();
                        }
                    }
                }
            }

            // Fallback at the full push target: one and two blocks to each side along side, at the
            // source height; null when all are blocked.
            for (int sideOffset = 1; sideOffset <= 2; sideOffset++) {
                for (int sideSign = -1; sideSign <= 1; sideSign += 2) {
                    int x = targetX + class_3532.method_15357(side.field_1352 * sideOffset * sideSign);
                    int z = targetZ + class_3532.method_15357(side.field_1350 * sideOffset * sideSign);
                    mutable.method_10103(x, source.method_10264(), z);
                    if (canPlaceDisplacedLiquid(world, mutable)) {
                        return mutable.method_10062();
                    }
                }
            }

            return null;
        }

        private boolean canPlaceDisplacedLiquid(class_3218 world, class_2338 pos) {
            if (pos.method_10264() < world.method_31607() || pos.method_10264() >= world.method_31600()) {
                return false;
            }

            class_2680 state = world.method_8320(pos);
            // Accepts method_26215 states or liquids, so a landing may overwrite existing liquid;
            // any other state blocks it.
            return state.method_26215() || isLiquid(state);
        }

        // Leaves irregular untouched patches inside the rupture.
        private boolean isIsland(double dx, double dz, BlastPoint point, double localNoise) {
            double distance = Math.sqrt(dx * dx + dz * dz);
            // Inside 0.32 of the radius a column is never an island; islands also need distance
            // beyond 0.48 of the radius and a low combined noise.
            if (distance < point.radius() * 0.32) {
                return false;
            }

            // angleNoise lies in -2 to 2, moving the 0.31 threshold by up to ±0.32; the seed terms
            // shift the ripple pattern per point.
            double angleNoise = Math.sin(dx * 1.7 + point.seed() * 0.00001) + Math.cos(dz * 1.35 - point.seed() * 0.000013);
            return localNoise + angleNoise * 0.16 < 0.31 && distance > point.radius() * 0.48;
        }

        // Deterministic hash noise in the range [0, 1].
        private double terrainNoise(int x, int z, long seed) {
            // Mixes x and z into the seed, runs two xor-shift-multiply rounds and a final
            // xor-shift, then takes 16 bits from bit 11 and divides by 65535; equal inputs give
            // equal values, so repeated calls for a column agree.
            long value = seed;
            value ^= x * 341873128712L;
            value ^= z * 132897987541L;
            value = (value ^ (value >>> 30)) * -4658895280553007687L;
            value = (value ^ (value >>> 27)) * -7723592293110705685L;
            value ^= value >>> 31;
            return (value >>> 11 & 0xFFFFL) / (double) 0xFFFF;
        }

        private void damageEntities(class_3218 world, class_243 center, double radius) {
            // Vertical range follows the user's start y, one below to four above, not the carved
            // ground; horizontal reach is radius + 1 around the center.
            class_238 box = new class_238(center.field_1352 - radius - 1.0, origin.field_1351 - 1.0, center.field_1350 - radius - 1.0,
                    center.field_1352 + radius + 1.0, origin.field_1351 + 4.0, center.field_1350 + radius + 1.0);
            for (class_1297 entity : world.method_8333(player, box, candidate -> candidate instanceof class_1309)) {
                // UUIDs hit by any earlier point this session are skipped.
                if (!(entity instanceof class_1309 livingEntity) || damagedEntities.contains(livingEntity.method_5667())) {
                    continue;
                }

                class_243 horizontal = new class_243(livingEntity.method_23317() - center.field_1352, 0.0, livingEntity.method_23321() - center.field_1350);
                // Horizontal circle test at radius + 1.25, applied inside the box above.
                if (horizontal.method_1033() > radius + 1.25) {
                    continue;
                }

                damagedEntities.add(livingEntity.method_5667());
                livingEntity.method_5643(player.method_48923().method_48802(player), DAMAGE);
                // Arguments are forward scaled by 1.15 horizontally and 0.45 upward, so hits
                // follow the blast direction rather than pointing away from the center.
                livingEntity.method_5762(forward.field_1352 * 1.15, 0.45, forward.field_1350 * 1.15);
                livingEntity.field_6037 = true;
            }
        }

        private boolean breakSurfaceBlock(class_3218 world, class_2338 pos) {
            long key = pos.method_10063();
            // The key is recorded before the protection checks, so a refused block is never
            // re-examined this session.
            if (!changedBlocks.add(key)) {
                return false;
            }

            class_2680 state = world.method_8320(pos);
            if (shouldProtectBlock(state)) {
                return false;
            }

            // A negative value from method_26214 also leaves the block.
            if (state.method_26214(world, pos) < 0.0F) {
                return false;
            }

            world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
            return true;
        }

        private boolean isLiquid(class_2680 state) {
            class_3610 fluidState = state.method_26227();
            return fluidState.method_39360(class_3612.field_15910)
                    || fluidState.method_39360(class_3612.field_15909)
                    || fluidState.method_39360(class_3612.field_15908)
                    || fluidState.method_39360(class_3612.field_15907);
        }

        private boolean isTreeBlock(class_2680 state) {
            return state.method_26164(class_3481.field_15475)
                    || state.method_26164(class_3481.field_15503)
                    || state.method_26164(class_3481.field_21954);
        }

        private boolean shouldProtectBlock(class_2680 state) {
            // method_26215 states count as protected, as does a fixed list of class_2246 blocks
            // compared by method_27852.
            return state.method_26215()
                    || state.method_27852(class_2246.field_9987)
                    || state.method_27852(class_2246.field_10499)
                    || state.method_27852(class_2246.field_10525)
                    || state.method_27852(class_2246.field_10395)
                    || state.method_27852(class_2246.field_10263)
                    || state.method_27852(class_2246.field_10085)
                    || state.method_27852(class_2246.field_33508)
                    || state.method_27852(class_2246.field_10201)
                    || state.method_27852(class_2246.field_22108)
                    || state.method_27852(class_2246.field_22109)
                    || state.method_27852(class_2246.field_10571)
                    || state.method_27852(class_2246.field_29026)
                    || state.method_27852(class_2246.field_23077)
                    || state.method_27852(class_2246.field_10442)
                    || state.method_27852(class_2246.field_29029)
                    || state.method_27852(class_2246.field_10013)
                    || state.method_27852(class_2246.field_29220);
        }
    }

    /**
     * One carve step: distance along forward, offset along side, nominal radius, depth multiplier,
     * and the seed for that point's noise and Random.
     */
    private record BlastPoint(double distance, double sideOffset, double radius, double depthBias, long seed) {
    }
}
