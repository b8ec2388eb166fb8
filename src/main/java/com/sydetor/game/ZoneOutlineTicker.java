package com.sydetor.game;

import com.sydetor.core.zone.Zone;
import com.sydetor.core.zone.ZoneOutline;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Draws the selected zone's outline with dust particles for players near it in the zone's
 * dimension.
 */
public final class ZoneOutlineTicker {
    /** Draw every this many ticks. */
    private static final int PERIOD_TICKS = 10;
    /** Most outline points sampled per zone. */
    private static final int MAX_POINTS = 400;
    /** Players farther than this from the zone's centre get no outline. */
    private static final double RANGE = 160.0;

    private static final DustParticleOptions EDGE = new DustParticleOptions(0x8A5CF6, 0.9f);
    private static final DustParticleOptions CORNER = new DustParticleOptions(0xFFFFFF, 1.6f);

    /** Total particle points sent so far. */
    private static final AtomicLong SENT = new AtomicLong();

    public static long sentPoints() {
        return SENT.get();
    }

    private static Zone cachedZone;
    private static List<double[]> cachedPoints = List.of();

    private ZoneOutlineTicker() {
    }

    public static void tick(MinecraftServer server, WorldSession session) {
        // Draws only on ticks that are multiples of 10, so about twice a second at 20 ticks per
        // second.
        if (server.getTickCount() % PERIOD_TICKS != 0) {
            return;
        }
        try {
            Optional<Zone> current = session.zone();
            if (current.isEmpty()) {
                return;
            }
            Zone zone = current.get();
            // Outline points are recomputed only when the zone changes. The cache is static, so it
            // is shared by every session.
            if (!zone.equals(cachedZone)) {
                cachedZone = zone;
                cachedPoints = ZoneOutline.points(zone, MAX_POINTS);
            }
            // The +1 counts the far block's full width: a zone from x=0 to x=9 has its centre at
            // 5.0.
            double cx = (zone.min().x() + zone.max().x() + 1) / 2.0;
            double cy = (zone.min().y() + zone.max().y() + 1) / 2.0;
            double cz = (zone.min().z() + zone.max().z() + 1) / 2.0;
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                // Squared distances are compared, which avoids a square root per player.
                if (p.distanceToSqr(cx, cy, cz) > RANGE * RANGE) {
                    continue;
                }
                // Only draw for players in the zone's dimension.
                ServerLevel level = p.level();
                if (!level.dimension().identifier().toString().equals(session.zones().dimension())) {
                    continue;
                }
                // The first 8 points are the corners.
                for (int i = 0; i < cachedPoints.size(); i++) {
                    double[] pt = cachedPoints.get(i);
                    level.sendParticles(p, i < 8 ? CORNER : EDGE,
                            true, true, pt[0], pt[1], pt[2], 1, 0, 0, 0, 0);
                    SENT.incrementAndGet();
                }
            }
        } catch (RuntimeException e) {
            SydeTorRuntime.LOGGER.warn("CRAFT AI: could not draw the zone outline: {}", e.toString());
        }
    }
}
