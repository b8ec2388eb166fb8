package com.sydetor.core.reveal;

import com.sydetor.core.geometry.Vec3i;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The shell wrapped around the already-revealed blocks: every position outside the revealed set
 * that shares a face with one of its blocks.
 */
public final class Shell {
	private static final int[][] SIDES = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};

	private Shell() {}

	/**
	 * The positions accepted by {@code wanted} that are not in {@code revealed} but touch at least one
	 * of its blocks. Returns a fresh, deduplicated list.
	 */
	public static List<Vec3i> around(Collection<Vec3i> revealed, Predicate<Vec3i> wanted) {
		// A Set argument is used as it is, so lookups use that set's own equality; any other
		// collection is copied once for constant-time membership tests.
		Set<Vec3i> inside = revealed instanceof Set<Vec3i> set ? set : new HashSet<>(revealed);
		Set<Vec3i> seen = new HashSet<>();
		List<Vec3i> out = new ArrayList<>();
		for (Vec3i v : revealed)
			for (int[] s : SIDES) {
				Vec3i n = v.plus(s[0], s[1], s[2]);
				// seen is added to before wanted is tested, so a position rejected once is never
				// offered to the predicate again, and the predicate runs at most once per
				// position.
				if (!inside.contains(n) && seen.add(n) && wanted.test(n))
					out.add(n);
			}
		return out;
	}
}
