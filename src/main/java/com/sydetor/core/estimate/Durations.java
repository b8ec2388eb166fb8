package com.sydetor.core.estimate;

import com.sydetor.core.i18n.I18n;

/** Formats durations read by the user. */
public final class Durations {
    private Durations() {
    }

    /** Minutes and seconds: {@code m:ss}. */
    public static String clock(long seconds) {
        long s = Math.max(0, seconds);
        // Minutes are not wrapped into hours: 3725 s reads "62:05".
        return (s / 60) + ":" + String.format("%02d", s % 60);
    }

    /**
     * Duration bracket: short requests in seconds, longer ones in minutes.
     * No more "3-3 min" for a 3-minute build.
     */
    public static String range(DurationEstimator.Range r) {
        // Brackets of 90 s or less are shown in 5 s steps, and the upper bound is always at least
        // one step above the lower, so 12..14 s shows 10..15.
        if (r.highSec() <= 90) {
            int lo = round5(r.lowSec());
            int hi = Math.max(round5(r.highSec()), lo + 5);
            return I18n.t("estimate.seconds", lo, hi);
        }
        int lo = Math.max(1, (int) Math.round(r.lowSec() / 60.0));
        int hi = Math.max(1, (int) Math.round(r.highSec() / 60.0));
        // Both ends round to whole minutes; when they meet, a single value is shown, so 150..210 s
        // shows 3 min rather than "3-3".
        return lo == hi ? I18n.t("estimate.single", lo) : I18n.t("estimate.range", lo, hi);
    }

    /** Exact elapsed time of a finished request, down to seconds when under a minute. */
    public static String spent(int seconds) {
        int s = Math.max(0, seconds);
        if (s < 60) {
            return I18n.t("estimate.spentSec", s);
        }
        return s % 60 == 0
                ? I18n.t("estimate.spentMinOnly", s / 60)
                : I18n.t("estimate.spentMin", s / 60, s % 60);
    }

    /** Rounded to 5s, never below one full step. */
    private static int round5(int seconds) {
        // Ties round upward, so 12.5 s rounds to 15; 0..2 s rounds to 0 and is raised to 5.
        return Math.max(5, (int) Math.round(seconds / 5.0) * 5);
    }
}
