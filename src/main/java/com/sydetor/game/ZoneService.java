package com.sydetor.game;

import com.sydetor.core.geometry.Vec3i;
import com.sydetor.core.zone.Zone;
import com.sydetor.core.zone.ZoneSelection;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;

/**
 * Thread-safe zone selection. Publishes a volatile {@link Zone} snapshot; change listeners carry no
 * payload and trigger a re-read.
 */
public final class ZoneService {
    private final ZoneSelection selection = new ZoneSelection();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so other threads can read the zone without locking and see the latest snapshot.
     */
    private volatile Optional<Zone> current = Optional.empty();
    private volatile String dimension;

    public Optional<Zone> zone() {
        return current;
    }

    /** Sets corner 1 in {@code dimension}. Corners never span two dimensions. */
    public synchronized ZoneSelection.Result setFirst(BlockPos pos, String dimension) {
        restartIfElsewhere(dimension);
        ZoneSelection.Result r = selection.setFirst(vec(pos));
        // The dimension is recorded after the restart check, so that check still compares against
        // the previous corner's dimension.
        this.dimension = dimension;
        changed();
        return r;
    }

    public synchronized ZoneSelection.Result setSecond(BlockPos pos, String dimension) {
        restartIfElsewhere(dimension);
        ZoneSelection.Result r = selection.setSecond(vec(pos));
        this.dimension = dimension;
        changed();
        return r;
    }

    /** A corner set in another dimension clears the previous selection. */
    private void restartIfElsewhere(String dim) {
        if (dimension != null && !dimension.equals(dim)) {
            selection.clear();
        }
    }

    /** The dimension the corners were set in, or {@code null} when nothing is selected. */
    public String dimension() {
        return dimension;
    }

    public synchronized void clear() {
        selection.clear();
        dimension = null;
        changed();
    }

    /** The first corner, if set. */
    public synchronized java.util.Optional<Vec3i> firstCorner() {
        // Read under the lock, straight from the selection rather than from the volatile
        // snapshot.
        return selection.first();
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    private void changed() {
        // The snapshot is republished before listeners run, so a listener that re-reads zone()
        // sees the new value.
        current = selection.zone();
        for (Runnable r : listeners) {
            r.run();
        }
    }

    private static Vec3i vec(BlockPos pos) {
        return new Vec3i(pos.getX(), pos.getY(), pos.getZ());
    }
}
