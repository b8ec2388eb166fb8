/*
 * Keeps two zone corners under the object's lock. Each setter checks the new corner against the
 * other one with Zone.fits before storing it. A rejected corner leaves both stored corners as they
 * were. Every Result reports whether a full zone now exists.
 */
package com.sydetor.core.zone;

import com.sydetor.core.geometry.Vec3i;

import java.util.Optional;

/** Selección de dos esquinas, segura entre hilos; rechaza esquinas que harían la zona demasiado grande. */
public final class ZoneSelection {

    public enum Kind { FIRST_SET, SECOND_SET, ZONE_READY, TOO_LARGE }

    /** Con TOO_LARGE, {@code zone} es la zona que sigue vigente (o null); con FIRST_SET/SECOND_SET es null. */
    public record Result(Kind kind, Zone zone) {
    }

    private Vec3i first;
    private Vec3i second;

    public synchronized Result setFirst(Vec3i corner) {
        // The rejected corner is not stored; the returned zone is the pair from before, or null if
        // the second corner is alone.
        if (second != null && !Zone.fits(corner, second)) {
            return new Result(Kind.TOO_LARGE, zoneOrNull());
        }
        this.first = corner;
        // ZONE_READY also covers replacing a corner when both were already set.
        return second == null ? new Result(Kind.FIRST_SET, null) : new Result(Kind.ZONE_READY, zoneOrNull());
    }

    public synchronized Result setSecond(Vec3i corner) {
        // Mirrors setFirst, with the argument order of fits reversed.
        if (first != null && !Zone.fits(first, corner)) {
            return new Result(Kind.TOO_LARGE, zoneOrNull());
        }
        this.second = corner;
        return first == null ? new Result(Kind.SECOND_SET, null) : new Result(Kind.ZONE_READY, zoneOrNull());
    }

    public synchronized Optional<Zone> zone() {
        return Optional.ofNullable(zoneOrNull());
    }

    public synchronized Optional<Vec3i> first() {
        return Optional.ofNullable(first);
    }

    public synchronized Optional<Vec3i> second() {
        return Optional.ofNullable(second);
    }

    public synchronized void clear() {
        this.first = null;
        this.second = null;
    }

    private Zone zoneOrNull() {
        // A Zone is rebuilt from the two corners on each call and is null until both are set.
        return (first != null && second != null) ? Zone.of(first, second) : null;
    }
}
