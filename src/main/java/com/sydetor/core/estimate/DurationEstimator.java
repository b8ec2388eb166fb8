/*
 * Computes a low/high bracket in seconds for a request before it runs. estimate keeps past
 * durations between 20 seconds and four hours; with two or more it brackets their median,
 * otherwise it scales a per-detail base bracket by a model factor and a zone-volume factor. Both
 * paths end in ordered, so low is at least 1 and high always exceeds low.
 */
package com.sydetor.core.estimate;

import com.sydetor.core.settings.Detail;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The indicative duration shown before a request runs. Either a bracket around the median of past
 * durations, or, without enough history, a bracket per detail level scaled by the model and the
 * zone volume.
 */
public final class DurationEstimator {
    public static final int MIN_RECORDED_SECONDS = 20;
    public static final int MAX_KEPT = 5;
    private static final int MAX_PLAUSIBLE_SECONDS = 4 * 60 * 60;

    public record Range(int lowSec, int highSec) {
    }

    private DurationEstimator() {
    }

    public static Range estimate(Detail detail, String modelId, List<Integer> pastSeconds, long zoneVolume) {
        List<Integer> valid = new ArrayList<>();
        if (pastSeconds != null) {
            pastSeconds.stream()
                    .filter(Objects::nonNull)
                    .filter(s -> s >= MIN_RECORDED_SECONDS && s <= MAX_PLAUSIBLE_SECONDS)
                    .forEach(valid::add);
        }
        // Example: past 100, 200, 300 gives median 200, so the bracket is 150 to 270.
        if (valid.size() >= 2) {
            double median = median(valid);
            return ordered((int) Math.round(median * 0.75), (int) Math.round(median * 1.35));
        }
        int[] base = switch (detail) {
            case RAPIDE -> new int[]{60, 180};
            case DETAILLE -> new int[]{180, 360};
            case CHEF_D_OEUVRE -> new int[]{360, 960};
        };
        // Example: DETAILLE with an opus model and volume 10000 gives 1.5 * 0.8 = 1.2, so 216 to
        // 432.
        double factor = modelFactor(modelId) * zoneFactor(zoneVolume);
        return ordered((int) Math.round(base[0] * factor), (int) Math.round(base[1] * factor));
    }

    private static double modelFactor(String modelId) {
        String id = modelId == null ? "" : modelId.toLowerCase(Locale.ROOT);
        if (id.contains("haiku")) {
            return 0.6;
        }
        return id.contains("opus") ? 1.5 : 1.0;
    }

    private static double zoneFactor(long volume) {
        // A volume of zero or below leaves the bracket unscaled.
        if (volume <= 0) {
            return 1.0;
        }
        if (volume < 8000) {
            return 0.6;
        }
        return volume < 40000 ? 0.8 : 1.0;
    }

    private static double median(List<Integer> values) {
        List<Integer> sorted = new ArrayList<>(values);
        sorted.sort(Integer::compare);
        int n = sorted.size();
        // An even count averages the two middle values: 100 and 300 give 200.0.
        return n % 2 == 1 ? sorted.get(n / 2)
                : (sorted.get(n / 2 - 1) + sorted.get(n / 2)) / 2.0;
    }

    private static Range ordered(int low, int high) {
        // Example: low 0 and high 0 become 1 and 2.
        int lo = Math.max(1, low);
        return new Range(lo, Math.max(high, lo + 1));
    }
}
